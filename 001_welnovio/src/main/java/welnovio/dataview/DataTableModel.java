/*
 * Serves a table's cells from the DataSet its DataTable holds, fetching it again on every call, so
 * the grid follows whichever entry is selected at that moment. Column 0 shows row numbers. The
 * other columns wrap the selected entry's values in FormattedFloat. Edits are parsed as floats and
 * written back through the DataSet before the cell update fires.
 */
package welnovio.dataview;

import javax.swing.table.AbstractTableModel;

import welnovio.util.DataEntry;
import welnovio.util.DataSet;
import welnovio.util.FormattedFloat;

/**
 * The cells of a DataTable: column 0 holds the row numbers, column c + 1 the values of grid
 * column c in the DataSet's selected entry.
 */
public class DataTableModel extends AbstractTableModel {

	protected DataTable _dataTable;
	protected boolean _editable;

	DataTableModel(DataTable dt, boolean editable) {
		_dataTable = dt;
		_editable = editable;
	}

	public DataTable getDataTable() {
		return _dataTable;
	}

	public DataSet getDataSet() {
		return _dataTable.getDataSet();
	}

	public int getRowCount() {
		// An empty row dimension still yields one row, so the table never collapses to nothing.
		return Math.max(1, getDataSet().size(1));
	}

	public int getColumnCount() {
		// One extra column for the row numbers: a size(0) of 3 gives 4 columns, named "", "0",
		// "1", "2".
		return getDataSet().size(0) + 1;
	}

	public String getColumnName(int col) {
		return (col == 0) ? "" : Integer.toString(col - 1);
	}

	public Class getColumnClass(int col) {
		return (col == 0) ? String.class : FormattedFloat.class;
	}

	public Object getValueAt(int row, int col) {
		DataEntry de = getDataSet().getSelectedEntry();
		if (col == 0) return Integer.toString(row);
		// With no selected entry every value cell is null and shows blank.
		return (de == null) ? null : new FormattedFloat(getDataSet().getValue(row, col - 1, de));
	}

	public boolean isCellEditable(int row, int col) {
		// The row-number column is never editable, even when the model is.
		return _editable && col > 0;
	}

	public void setValueAt(Object value, int row, int col) {
		DataEntry de = getDataSet().getSelectedEntry();
		// Without a selected entry the edit is dropped and no update fires.
		if (de == null) return;
		// Text that is not a float makes parseFloat throw, so nothing is stored and no event
		// fires.
		getDataSet().setValue(row, col - 1, de, Float.parseFloat(value.toString()));
		fireTableCellUpdated(row, col);
	}

} // class DataTableModel
