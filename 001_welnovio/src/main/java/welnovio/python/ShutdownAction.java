/*
 * Hides and disposes the frame, shuts down the shell methods, then exits the JVM.
 */
package welnovio.python;

import javax.swing.JFrame;

import welnovio.util.QueuedExecutable;

class ShutdownAction extends QueuedExecutable {
  JFrame _frame;
  ShutdownAction(JFrame f) { _frame = f; }
  public void execute() {
    _frame.setVisible(false);
    _frame.dispose();
    SPyMethods.shutdown(false);
    System.exit(0);
  }
}
