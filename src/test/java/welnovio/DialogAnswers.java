package welnovio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.help.JHelp;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the dialogs that the code under test opens, in the order given: a String is typed into
 * (or chosen in) an input dialog and confirmed, or is the button pressed where the dialog has
 * buttons of its own; an Integer is the option pressed; a File is chosen in a file chooser.
 */
public class DialogAnswers extends Thread
{
  private final Object[] _answers;
  private volatile Throwable _failure;

  private DialogAnswers(Object... answers)
  {
    _answers = answers;
    setDaemon(true);
  }

  public static DialogAnswers answer(Object... answers)
  {
    DialogAnswers t = new DialogAnswers(answers);
    t.start();
    return t;
  }

  public void run()
  {
    try {
      for (Object answer : _answers) {
        Component dialog = waitForDialog();
        // an option pane resets its value once it has been shown: answer after that
        Thread.sleep(300);
        for (int i = 0; i < 50 && dialog.isShowing(); i++, Thread.sleep(100)) SwingUtilities.invokeAndWait(() -> {
          if (dialog instanceof JFileChooser) {
            ((JFileChooser) dialog).setSelectedFile((File) answer);
            ((JFileChooser) dialog).approveSelection();
            return;
          }
          JOptionPane pane = (JOptionPane) dialog;
          if (pane.getOptions() != null && Arrays.asList(pane.getOptions()).contains(answer)) {
            pane.setValue(answer);
            return;
          }
          if (pane.getWantsInput()) pane.setInputValue(answer);
          pane.setValue(answer instanceof Integer ? answer : JOptionPane.OK_OPTION);
        });
      }
    } catch (Throwable t) {
      _failure = t;
    }
  }

  /** Waits until every answer was given; fails if a dialog never came. */
  public void finish() throws Throwable
  {
    join(10000);
    if (_failure != null) throw _failure;
    if (isAlive()) throw new AssertionError("a dialog that was to be answered did not open");
  }

  /** The showing window with this title, or null. */
  public static Frame frame(String title)
  {
    for (Frame f : Frame.getFrames())
      if (f.isShowing() && title.equals(f.getTitle())) return f;
    return null;
  }

  /** The button with this text inside c, or null. */
  public static AbstractButton button(Container c, String text)
  {
    return (AbstractButton) component(c, b -> b instanceof AbstractButton && text.equals(((AbstractButton) b).getText()));
  }

  /** The id of the page that a showing help window shows, or null. */
  public static String helpPage()
  {
    for (Window w : Window.getWindows()) {
      Component help = w.isShowing() ? component(w, JHelp.class::isInstance) : null;
      if (help != null) return ((JHelp) help).getModel().getCurrentID().id;
    }
    return null;
  }

  /** The first component inside c, depth first, that matches, or null. */
  static Component component(Container c, Predicate<Component> matches)
  {
    for (Component child : c.getComponents()) {
      if (matches.test(child)) return child;
      Component found = (child instanceof Container) ? component((Container) child, matches) : null;
      if (found != null) return found;
    }
    return null;
  }

  static Component waitForDialog() throws InterruptedException
  {
    for (int i = 0; i < 500; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing()) {
          Component c = find(((JDialog) w).getContentPane());
          if (c != null) return c;
        }
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no dialog opened");
  }

  static Component find(Container c)
  {
    return component(c, child -> child instanceof JOptionPane || child instanceof JFileChooser);
  }
}
