/*
 * Handles a data table window closing: in demo mode the whole JVM exits, otherwise only that table
 * is destroyed.
 */
package welnovio.dataview;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class myWindowAdapter extends WindowAdapter
{
  private DataTable _dt;
  private boolean _isDemo;

  myWindowAdapter(DataTable dt, boolean isDemo)
  {
    _dt = dt;
    _isDemo = isDemo;
  }

  public void windowClosing(WindowEvent e) 
  {
    if(_isDemo)
    {
      System.exit(0);
    } else {
      _dt.destroy();
    }
  }  

}
