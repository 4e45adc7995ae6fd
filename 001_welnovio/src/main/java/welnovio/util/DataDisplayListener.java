/*
 * Handlers a display's listener gets for each kind of DataDisplayEvent: point and region
 * selection, two kinds of scale change, text input and time changes.
 */
package welnovio.util;

import java.util.EventListener;

//================================================================
// DataDisplayListener.java - GUI Eventlisteners are abstracted.
//================================================================

public interface DataDisplayListener extends EventListener
{
  public void pointSelected(DataDisplayEvent ddp);
  public void regionSelected(DataDisplayEvent ddr);
  public void scrollScaleChanged(DataDisplayEvent ddp);
  public void scaleChanged(DataDisplayEvent ddp);
  public void textInput(DataDisplayEvent ddp);

  public void timeChanged(DataDisplayEvent ddp);
}
