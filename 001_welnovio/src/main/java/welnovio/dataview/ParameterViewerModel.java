/*
 * Adapts a DataSet to a Swing table with one row per entry. Column 0 shows the entry's text. The
 * other columns show its numeric values right-aligned, so the last column holds the entry's newest
 * value. The number of value columns is the widest entry seen, capped at a maximum, and
 * resize_table recomputes it when intervals are added or removed. Edited cells are parsed as
 * floats and written back through the same column-to-index mapping.
 */
package welnovio.dataview;

import javax.swing.event.ListDataEvent;
import javax.swing.table.AbstractTableModel;

import welnovio.util.DataEntry;
import welnovio.util.DataSet;
import welnovio.util.FormattedFloat;
import welnovio.util.SimIO;

class ParameterViewerModel extends AbstractTableModel
{
    
    private DataSet _data;
    private int _rows;
    /**
     * Count of value columns, not including the label column; resize_table only ever raises it, up
     * to _maxCols.
     */
    private int _cols = 0;
    private int _maxCols;
    
    ParameterViewerModel(DataSet d, int maxCols) 
    {
         _maxCols = maxCols;
        _data = d; 
        resize_table();
    }
    
    public String getColumnName(int column) 
    {
        if (column == 0) {
            return "";
        }
        return "Data " + column;
    }
    public int getColumnCount() 
    { 
        return _cols + 1; 
    }
    
    public int getRowCount() 
    { 
        return _rows;
    }
    public DataSet getDataSet()
    {
        return _data;
    }
    
    public Object getValueAt(int row, int col) 
    {
        DataEntry de = _data.getEntry(row);
        if (de == null) {
            return null;
        }
        if (col == 0) {
            return de.toString();
        }
        // The entry's latest values are aligned with the last column.
        int index = de.dataSize() - 1 - (_cols - col);
        if (index < 0) {
            return null;
        }
        
        return new FormattedFloat(de.getValue(index));
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex)
    { 
        return columnIndex > 0; 
    }
    
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
    {
        String sval = aValue.toString();
        DataEntry de = _data.getEntry(rowIndex);
        if (de == null) {
            return;
        }
        
        try {
          float fval = Float.valueOf(sval).floatValue();
          de.setValue(de.dataSize() - 1 - (_cols - columnIndex), fval);
          this.fireTableCellUpdated(rowIndex, columnIndex);
        } catch(NumberFormatException err) {
          SimIO.print("Number format exception: " + sval);
        }
        
    }
    
    /**
     * Column 0 renders as String and every other column as FormattedFloat.
     */
    public Class getColumnClass(int columnIndex) 
    {
        if (columnIndex == 0) {
            return String.class;
        }
        return FormattedFloat.class;
    }
    
    public synchronized void intervalAdded(ListDataEvent e) 
    {
        resize_table();
    }
    public void intervalRemoved(ListDataEvent e) 
    {
        resize_table();
    }
    public void contentsChanged(ListDataEvent e)
    { 
        fireTableDataChanged();
    }            
    
    void resize_table() 
    {
        int cols = _cols;
        int rows = _rows;
        
        _rows = _data.size();
        for(int i=0; i<_data.size(); i++) {
            DataEntry de = _data.getEntry(i);
            if(de.dataSize() > _cols) { _cols = de.dataSize(); }
        }
        
        if(_cols > _maxCols ) { _cols = _maxCols; }
        // A structure event rebuilds the table's columns, so it fires only when the row or column
        // count has changed.
        if(cols != _cols || rows != _rows) { 
            fireTableStructureChanged();
        }
    }

    
    
}
