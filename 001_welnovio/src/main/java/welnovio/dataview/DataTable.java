package welnovio.dataview;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListDataEvent;
import javax.swing.event.TableModelListener;

import welnovio.util.DataSet;
import welnovio.util.DisposableListDataListener;

/**
 * A spreadsheet of a DataSet's selected entry: a row for each row of the grid, headed by its
 * number, and a column for each column. It selects each new entry as it arrives.
 */
public class DataTable implements DisposableListDataListener {

	protected DataSet _dataSet;
	protected DataTableModel _model;
	protected JFrame _frame;

	DataTable(DataSet d, boolean isDemo, boolean editable) {
		_dataSet = d;
		d.setSelection(d.size() - 1);
		_model = new DataTableModel(this, editable || d.edit());
		JTable table = new JTable(_model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		_frame = new JFrame();
		_frame.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		_frame.addWindowListener(new myWindowAdapter(this, isDemo));
		_frame.setSize(500, 300);
		setTitle();
		d.addEntryDataListener(this);
	}

	/**
	 * @param isDemo whether closing the window ends the program
	 * @param editable whether the cells can be edited; those of an edit-mode DataSet always can
	 * @param show whether to show the window now
	 */
	public static DataTable getTable(DataSet d, boolean isDemo, boolean editable, boolean show) {
		DataTable dt = new DataTable(d, isDemo, editable);
		if (show) dt._frame.setVisible(true);
		return dt;
	}

	void setTitle() {
		_frame.setTitle(_dataSet + ": " + _dataSet.getSelectedEntry());
	}

	/**
	 * The grid position of the first row and of the first data column: the table shows the whole
	 * grid, so both are 0.
	 */
	public int getOffset(int dim) {
		return 0;
	}

	public void addTableModelListener(TableModelListener l) {
		_model.addTableModelListener(l);
	}

	public DataSet getDataSet() {
		return _dataSet;
	}

	public void destroy() {
		_dataSet.removeEntryDataListener(this);
		dispose();
	}

	public void dispose() {
		_frame.dispose();
	}

	public void intervalAdded(ListDataEvent e) {
		_dataSet.setSelection(e.getIndex1());
		setTitle();
		_model.fireTableDataChanged();
	}

	public void intervalRemoved(ListDataEvent e) {
	}

	public void contentsChanged(ListDataEvent e) {
	}

} // class DataTable
