package welnovio.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JFileChooser;

/**
 * Lets the user pick a directory and hands its path to the listeners as the action command.
 */
public class DirectoryChooser
{
  protected JFileChooser _chooser;
  protected Vector<ActionListener> _listeners = new Vector<ActionListener>();

  protected DirectoryChooser(String directory)
  {
    _chooser = new JFileChooser(directory);
    _chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
  }

  public static DirectoryChooser create(String directory)
  {
    return new DirectoryChooser(directory);
  }

  public void addActionListener(ActionListener l)
  {
    _listeners.add(l);
  }

  /**
   * Shows the chooser (always modal); a chosen directory goes to the listeners before it
   * returns.
   */
  public void show(boolean modal)
  {
    if (_chooser.showDialog(null, "select") != JFileChooser.APPROVE_OPTION) {
      return;
    }
    ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
            _chooser.getSelectedFile().getAbsolutePath());
    for (int i = 0; i < _listeners.size(); i++) {
      _listeners.get(i).actionPerformed(e);
    }
  }
}
