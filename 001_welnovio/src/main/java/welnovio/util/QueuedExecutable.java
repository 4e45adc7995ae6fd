package welnovio.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An action whose work, execute(), runs in a thread of its own, away from the event dispatch
 * thread, so that it may wait or ask questions; each event starts its own run.
 */
public abstract class QueuedExecutable extends AbstractAction {

	/**
	 * The event that started the current run.
	 */
	protected Object _event;

	public QueuedExecutable() {
		super();
	}

	public QueuedExecutable(String name, Icon icon) {
		super(name, icon);
	}

	public abstract void execute();

	public void actionPerformed(ActionEvent e) {
		_event = e;
		new Thread(this::execute).start();
	}

} // class QueuedExecutable
