/*
 * Callbacks a display uses to report scroll and scale changes, selections, time changes and typed
 * text; AttributeValuePair fires textInput when Enter is typed.
 */
package welnovio.util;

import java.util.EventListener;

public interface DataDisplayListener extends EventListener 
{
    public void scrollScaleChanged(DataDisplayEvent event);

    public void scaleChanged(DataDisplayEvent event);

    public void pointSelected(DataDisplayEvent event);

    public void regionSelected(DataDisplayEvent event);

    public void timeChanged(DataDisplayEvent event);

    public void textInput(DataDisplayEvent event);

}
