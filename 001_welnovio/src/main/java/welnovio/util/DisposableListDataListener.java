package welnovio.util;

import javax.swing.event.ListDataListener;

/**
 *  This interface allows data listeners to cleanly remove
 *  themselves from listener lists.
 *
 */

public interface DisposableListDataListener extends ListDataListener {

	public DataSet getDataSet();
	public void destroy();
	/**
	 * DataSetNode calls this just before removing the listener from its list.
	 */
	public void dispose();
	
} // interface DisposableListDataListener
