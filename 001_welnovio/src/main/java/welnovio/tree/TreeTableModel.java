package welnovio.tree;

import javax.swing.tree.TreeModel;

/**
 * TreeTableModel is the model used by a TreeTable.  It extends TreeModel
 * to add methods for getting inforamtion about the set of columns each
 * node in the TreeTableModel may have.  Each column, like a column in 
 * a TableModel, has a name and a type associated with it.  Each node in
 * the TreeTableModel can return a value for each of the columns and
 * set that value if isCellEditable() returns true.
 */


public interface TreeTableModel extends TreeModel {

    /**
     * Returns the number of available column.
     */
    public int getColumnCount();

    /**
     * Returns the name for a particular column.
     */
    public String getColumnName(int column);

    /**
     * Returns the type for a particular column.
     */
    public Class getColumnClass(int column);

    /**
     * Returns the value to be displayed for node <I>node<I>,
     * at column number <I>column<I>.
     */
    public Object getValueAt(Object node, int column);


    /**
     * Indicates whether the the value for node <I>node<I>,
     * at column number <I>column<I> is editable.
     */
    public boolean isCellEditable(Object node, int column);


    /**
     * Sets the value for node <I>node<I>,
     * at column number <I>column<I>.
     */
    public void setValueAt(Object aValue, Object node, int column);
    
}
