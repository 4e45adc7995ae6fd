/*
 * Runs an applet inside a Swing frame: the constructor sizes the frame around the applet and puts
 * it in the centre, opening the window calls init then start, and closing it calls stop and
 * destroy before the frame is disposed. Disposal then reports the applet to the controller, if one
 * was given.
 */
package welnovio.util;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import javax.swing.JFrame;
import javax.swing.UIManager;

public class AppContainer extends JFrame
{
  private static int kFrameSize = 15;
  Applet       _app;
  protected AppletController _appc;
  
  public AppContainer(String title, Applet app, AppletController appc)
  {
    super(title); 
    // The cross-platform look and feel is set before any component is added; a failure is only
    // printed and the frame is still built.
    try { 
      UIManager.setLookAndFeel(
        UIManager.getCrossPlatformLookAndFeelClassName()
      );
    } catch (Exception exc) {
      System.err.println("Error loading L&F: " + exc);
    }
    WindowListener l = 
      new WindowAdapter() {
                            public void windowClosing(WindowEvent e)
                            { 
                              // The applet is stopped and destroyed before dispose, so the
                              // controller is told only after the applet has shut down. A
                              // container built without an applet is only disposed.
                              if (_app != null) {
                                _app.stop();
                                _app.destroy();
                              }
                              dispose(); 
                            }

                            public void windowOpened(WindowEvent e)
                            {
                              if (_app != null) {
                                _app.init();
                                _app.start();
                              }
                              AppContainer.this.paintComponents(getGraphics());
                            }
                          };
	
    addWindowListener(l);
    getContentPane().setLayout(new BorderLayout());

    _app = app;
    if (app != null)
      {
	Dimension d = app.getSize();
	// Adds a kFrameSize border on each side: a 400 by 300 applet gives a 430 by 330 frame.
	setSize(d.width +  2*kFrameSize, d.height + 2*kFrameSize);
	getContentPane().add("Center", app);
      }
    else
      {
	setSize(100, 100);
      }
    _appc = appc;
  }

  public void dispose() {
    // With no controller only the frame is disposed; a null applet is passed on as null.
    if (_appc != null)
      _appc.notifyDestroyed((DisposableListDataListener) _app);
    super.dispose();
  }

  public void dumpThreads ()
  {
    int nthreads = Thread.activeCount();
    Thread[] tl = new Thread[nthreads];
    SimIO.print("Dump threads:");
    // activeCount is only an estimate, so the loop uses the count enumerate actually copied, which
    // the array length caps.
    nthreads = Thread.enumerate(tl);
    for (int i = 0; i < nthreads; i++)
      {
	SimIO.print(" Found thread: " + tl[i] + " isAlive: " + 
		    tl[i].isAlive());//DEBUG
      }
  }
  
  public static void main(String[] args)
  {
    AppContainer ac = new AppContainer("test", null, null);
    ac.setVisible(true);
  }
}
