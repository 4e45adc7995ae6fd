/*
 * Callbacks for reporting applets and frames as they close; AppContainer calls notifyDestroyed
 * from its dispose.
 */
package welnovio.util;

import java.applet.Applet;
import java.awt.Frame;

public interface AppletController 
{
  public abstract int countActiveApps();
  public abstract int destroyAll();
  public abstract void notifyDestroyed(Applet app);
  public abstract void notifyDisposed(Frame frame);
  public abstract void notifyHidden(Frame frame); 
}
