package welnovio.util;

import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A window that shows a text. A disposable one is disposed when closed, the other only hidden;
 * either way the controller is told.
 */
public class TextFrame extends Frame {

	protected TextFrame(String title, String text, AppletController ac, boolean disposable) {
		super(title);
		TextArea area = new TextArea(text, 12, 60, TextArea.SCROLLBARS_VERTICAL_ONLY);
		area.setEditable(false);
		add(area);
		pack();
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (disposable) {
					dispose();
					if (ac != null) ac.notifyDisposed(TextFrame.this);
				} else {
					setVisible(false);
					if (ac != null) ac.notifyHidden(TextFrame.this);
				}
			}
		});
	}

	/**
	 * A window to show later with setVisible, hidden when closed.
	 */
	public static TextFrame New(String title, String text, AppletController ac) {
		return new TextFrame(title, text, ac, false);
	}

	/**
	 * A window shown at once and disposed when closed.
	 */
	public static TextFrame NewDisposable(String title, String text, AppletController ac) {
		TextFrame f = new TextFrame(title, text, ac, true);
		f.setVisible(true);
		return f;
	}

} // class TextFrame
