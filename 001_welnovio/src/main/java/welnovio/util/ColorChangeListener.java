/*
 * Listener called with a ColorChangeEvent when a color changes.
 */
package welnovio.util;

import java.util.EventListener;

public interface ColorChangeListener extends EventListener
{
  public void colorChanged(ColorChangeEvent c);
}
