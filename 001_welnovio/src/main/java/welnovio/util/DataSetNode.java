package welnovio.util;

import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Class for storing a dataset node in the simulation JTree
 **/

class DataSetNode extends RepairedMutableTreeNode {

	protected EventListenerList _listenerList = new EventListenerList();
	
	public DataSetNode(DataSet d) {
		super(d);
	}

	/**
	 * Every listener is keyed by the ListDataListener class. That key is what fireEntryAdded and
	 * destroyDataListeners match on.
	 */
	public void addEntryDataListener(DisposableListDataListener l) {
		_listenerList.add(ListDataListener.class, l);
	}

	public void removeEntryDataListener(DisposableListDataListener l) {
		_listenerList.remove(ListDataListener.class, l);
	}

	/**
	 * The listener array holds (class, listener) pairs. Walking backwards keeps the remaining
	 * pairs valid while each one is removed.
	 */
	public void destroyDataListeners() {	
		Object[] listeners = _listenerList.getListenerList();
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==ListDataListener.class) {
				DisposableListDataListener ldl = (DisposableListDataListener) listeners[i+1];
				ldl.dispose();
				// Each listener is disposed before it is removed.
				removeEntryDataListener(ldl);
			}
		}
	}

	/**
	 * One event, created lazily, is shared by all listeners. Its source is the node's DataSet, and
	 * the interval covers the single new index.
	 */
	void fireEntryAdded(int index) {
		// Guaranteed to return a non-null array
		Object[] listeners = _listenerList.getListenerList();
		ListDataEvent e = null;
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==ListDataListener.class) {
				if (e == null) {
					e = new ListDataEvent(getUserObject(), ListDataEvent.INTERVAL_ADDED, index, index);
				}
				((ListDataListener)listeners[i+1]).intervalAdded(e);
			}
		}
	}
	
} // class DataSetNode
