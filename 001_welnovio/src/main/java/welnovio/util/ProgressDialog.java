package welnovio.util;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * A window showing how far a task has come. Closing it tells the task to stop: isShowing is then
 * false.
 */
public class ProgressDialog {

	protected JDialog _dialog;
	protected JProgressBar _bar = new JProgressBar(0, 100);

	public ProgressDialog(String title) {
		_dialog = new JDialog((Frame) null, title);
		_bar.setStringPainted(true);
		_dialog.getContentPane().add(_bar);
		_dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		_dialog.setSize(320, 70);
	}

	/**
	 * Shows the window; a modal one blocks until it is closed.
	 */
	public void show(boolean modal) {
		_dialog.setModal(modal);
		_dialog.setLocationRelativeTo(null);
		_dialog.setVisible(true);
	}

	public boolean isShowing() {
		return _dialog.isShowing();
	}

	/**
	 * @param fraction how much is done, 0 to 1
	 */
	public void setValue(float fraction) {
		_bar.setValue(Math.round(fraction * 100));
	}

	/**
	 * Closes the window.
	 */
	public void finalize() {
		_dialog.dispose();
	}

} // class ProgressDialog
