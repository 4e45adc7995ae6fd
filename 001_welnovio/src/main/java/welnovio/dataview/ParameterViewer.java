/*
 * Shows a DataSet's entries in a table and keeps it current by relaying the DataSet's entry events
 * to a ParameterViewerModel. The constructor registers the listener and showTable opens the
 * window. Closing the window calls destroy, which unregisters and then disposes. A direct call to
 * dispose only closes the frame and leaves the listener registered.
 */
package welnovio.dataview;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListDataEvent;

import welnovio.util.DataSet;
import welnovio.util.DisposableListDataListener;

/**
 * A table of a DataSet's entries, one row each, with their newest values in editable cells. It
 * follows the DataSet's new entries.
 */
public class ParameterViewer implements DisposableListDataListener {

	protected DataSet _dataSet;
	protected ParameterViewerModel _model;
	protected JFrame _frame;

	public ParameterViewer(DataSet d, int maxCols) {
		_dataSet = d;
		_model = new ParameterViewerModel(d, maxCols);
		// Registration happens before any window exists, so the model receives events even if
		// showTable is never called.
		d.addEntryDataListener(this);
	}

	public void showTable() {
		_frame = new JFrame(_dataSet.toString());
		JTable table = new JTable(_model);
		// Columns keep their widths and the scroll pane scrolls sideways when there are many of
		// them.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		_frame.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		_frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window is the path that unregisters the listener.
				destroy();
			}
		});
		_frame.setSize(400, 250);
		_frame.setVisible(true);
	}

	public DataSet getDataSet() {
		return _dataSet;
	}

	public void destroy() {
		_dataSet.removeEntryDataListener(this);
		dispose();
	}

	public void dispose() {
		// _frame is null until showTable runs, so dispose can be called before it.
		if (_frame != null) _frame.dispose();
	}

	public void intervalAdded(ListDataEvent e) {
		// Each list event goes straight to the model, which holds the table state.
		_model.intervalAdded(e);
	}

	public void intervalRemoved(ListDataEvent e) {
		_model.intervalRemoved(e);
	}

	public void contentsChanged(ListDataEvent e) {
		_model.contentsChanged(e);
	}

} // class ParameterViewer
