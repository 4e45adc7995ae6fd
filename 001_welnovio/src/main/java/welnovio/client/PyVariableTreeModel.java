/*
 * Supplies a tree-table model rooted at a Module, with a name column and three flag columns. For
 * each Variable node, getValueAt returns the node itself for the name column and, for the other
 * columns, an icon when the spatial, temporal or displayed flag is set. Other node kinds get null
 * in every column.
 */
package welnovio.client;

import javax.swing.Icon;
import javax.swing.UIManager;

import welnovio.tree.AbstractTreeTableModel;
import welnovio.tree.TreeTableModel;
import welnovio.util.SimIO;

class PyVariableTreeModel extends AbstractTreeTableModel 
    implements TreeTableModel      
{
    
    public PyVariableTreeModel(Module root) {
        super(root);
        getIcons();
    }

    

    protected Icon computerIcon = null;
    protected Icon spatialIcon = null;
    protected Icon temporalIcon = null;



    /**
     * Called from the constructor, so the three icon fields are filled before any cell value is
     * requested.
     */
    public void getIcons() {
        computerIcon = UIManager.getIcon("FileView.computerIcon");
        spatialIcon = SimIO.loadIcon("spatial.gif");
        temporalIcon = SimIO.loadIcon("temporal.gif");
    }

    /**
     * Indexed in parallel with cTypes; getColumnCount reads only cNames, so both arrays must keep
     * the same length.
     */
    protected static String[] cNames = { "Name", "S", "T", "V" };

    protected static Class[]  cTypes = { TreeTableModel.class, Icon.class,
                                       Icon.class, Icon.class };

    public int getColumnCount() { return cNames.length; }

    public String getColumnName(int column) { return cNames[column]; }
    
    public Class getColumnClass(int column) { return cTypes[column]; }


 
    public final static Integer ZERO = new Integer(0);

    public Object getValueAt(Object node, int column) {
        if (node == null) {
            return null;
        }

        Variable v = null;
        try { v = (Variable) node; }
        catch (ClassCastException err) { return null; }

        // For a Variable whose flag is unset, an empty string is returned instead of an icon, so
        // the cell shows blank text.
        switch(column) {
        case 0: return v;
        case 1: return v.isSpatial()?spatialIcon : "";
        case 2: return v.isTemporal()?temporalIcon : "";
        case 3: return v.isDisplayed()?computerIcon : "";
        }
        return null;
    }

} // class PyVariableTreeModel
