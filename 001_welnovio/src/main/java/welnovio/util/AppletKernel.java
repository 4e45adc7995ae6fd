/*
 * Lifecycle calls (init, a demo init, start, stop), a frame setter and a content pane, on top of
 * DisposableListDataListener.
 */
package welnovio.util;

import java.awt.Container;

import javax.swing.JFrame;

public interface AppletKernel extends DisposableListDataListener
{
    public void start();
    public void stop();
    public void init();
    public void initDemo();
    public void setFrame(JFrame  f);
    public Container getContentPane();
}
