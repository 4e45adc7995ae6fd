/*
 * Builds a menu bar with a File menu and a Help menu; callers add labelled items to either one,
 * and each item calls the listener they pass.
 */
package spyconsole;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The console window's menus: File and Help.
 */
public class ConsoleMenubar extends JMenuBar
{
  protected SPyConsole _console;
  protected JMenu _file = new JMenu("File");
  protected JMenu _help = new JMenu("Help");

  public ConsoleMenubar(SPyConsole console)
  {
    _console = console;
    add(_file);
    add(_help);
  }

  public void addFileMenuItem(String label, ActionListener l)
  {
    // JMenu.add returns the item it added, so the listener goes on that new item; adding the same
    // label twice gives two items.
    _file.add(new JMenuItem(label)).addActionListener(l);
  }

  public void addHelpMenuItem(String label, ActionListener l)
  {
    _help.add(new JMenuItem(label)).addActionListener(l);
  }
}
