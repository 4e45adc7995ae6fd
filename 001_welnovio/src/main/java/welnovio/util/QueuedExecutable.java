package welnovio.util;

import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

/**
 * An action whose work, execute(), runs in a thread of its own, away from the event dispatch
 * thread, so that it may wait or ask questions; each event starts its own run.
 */
public abstract class QueuedExecutable extends AbstractAction implements TreeExpansionListener {

	/**
	 * The event that started the current run.
	 */
	protected Object _event;
	/**
	 * What the action works on, given when it was made.
	 */
	protected Object _source;

	public QueuedExecutable() {
		super();
	}

	public QueuedExecutable(Object source) {
		super();
		_source = source;
	}

	public QueuedExecutable(String name, Icon icon) {
		super(name, icon);
	}

	public abstract void execute();

	public void actionPerformed(ActionEvent e) {
		processEvent(e);
	}

	/**
	 * Runs execute for the event in a thread of its own.
	 */
	public void processEvent(EventObject e) {
		_event = e;
		new Thread(this::execute).start();
	}

	/**
	 * Runs execute on the event dispatch thread, after the events already queued there.
	 */
	public void executeOnEventDispatchTread() {
		SwingUtilities.invokeLater(this::execute);
	}

	public void treeExpanded(TreeExpansionEvent e) {
		processEvent(e);
	}

	public void treeCollapsed(TreeExpansionEvent e) {
	}

} // class QueuedExecutable
