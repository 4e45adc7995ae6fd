/*
 * Supplies the columns of a tree table of Variable nodes: the node itself for the name column,
 * then six icon columns flagging spatial, temporal, array, import, read mode and displayed state.
 * The constructor loads every icon once through getIcons, and getValueAt maps each Variable's
 * properties to those icons. Unset flags give an empty string, and nodes that are not Variables
 * give null.
 */
package welnovio.client;

import javax.swing.Icon;
import javax.swing.UIManager;

import welnovio.tree.AbstractTreeTableModel;
import welnovio.tree.TreeTableModel;
import welnovio.util.SimIO;

//  TREE TABLE MODEL
//------------------------------------------------
class VariableTreeModel extends AbstractTreeTableModel
    implements TreeTableModel
{
    // Icons
  
    protected Icon spatialIcon = null;
    protected Icon temporalIcon = null;
    protected Icon importIcon = null;
    protected Icon arrayIcon = null;
    protected Icon readMapIcon = null;
    protected Icon readTimeseriesIcon = null;
    protected Icon readDBPIcon = null;
    protected Icon readParameterIcon = null;
    protected Icon readInterpTimeseriesIcon = null;
    /**
     * Taken from the current look and feel rather than loaded from a file.
     */
    protected Icon computerIcon = null;
  
    // Names of the columns.
    static protected String[] cNames = { "Name", "S", "T", "A", "I", "R", "D" };

    // Types of the columns.
    static protected Class[]  cTypes = new Class[] 
    {TreeTableModel.class, Icon.class, Icon.class, Icon.class, Icon.class, Icon.class, Icon.class};
  
    public final static Integer ZERO = new Integer(0);

    /**
     * Creates a new instance of VariableTreeModel
     */

    public VariableTreeModel (Module root) {

	super(root);

	getIcons();
    }
    public void getIcons() {
    
	// UIManager.getIcon returns null when the look and feel has no such key, which would leave
	// that column blank.
	computerIcon = UIManager.getIcon("FileView.computerIcon");

	spatialIcon = SimIO.loadIcon("spatial.gif");
	temporalIcon = SimIO.loadIcon("temporal.gif");
	readMapIcon = SimIO.loadIcon("read_map.gif");
	readTimeseriesIcon = SimIO.loadIcon("read_timeseries.gif");
	readInterpTimeseriesIcon = SimIO.loadIcon("read_interp_ts.gif");
	readParameterIcon = SimIO.loadIcon("read_parameter.gif");
        readDBPIcon = SimIO.loadIcon("read_dbp.gif");
	importIcon = SimIO.loadIcon("import.gif");
	arrayIcon = SimIO.loadIcon("array.gif");
        
    }
    // -------------- required methods ---------------------------------

    public int getColumnCount() {

	// cNames and cTypes are parallel arrays read by the same index, so both must keep the same
	// length; getValueAt handles indices 0 to 6.
	return cNames.length;
    }
    public String getColumnName(int column) {

	// A column outside that range throws ArrayIndexOutOfBoundsException.
	return cNames[column];
    }
    public Class getColumnClass(int column) {

	return cTypes[column];
    }
    public Object getValueAt(Object node, int column) {
        
        try {
            // A node that is not a Variable throws ClassCastException here, which is caught so its
            // row shows null in every column.
            Variable v = (Variable)node;

            switch(column) {
                case 0:
                    // The first column is the one typed TreeTableModel, so it returns the node
                    // itself rather than an icon.
                    return v;
                case 1:
                    return (v.isSpatial() ? spatialIcon : "");
                case 2:
                    return (v.isTemporal() ? temporalIcon : "");
                case 3:
                    return ((v.getArrayDimension() > 0) ? arrayIcon : "");
                case 4:
                    return (v.isImport() ? importIcon : "");
                case 5:
                    // Example: _initMode 3 gives the interpolated-timeseries icon; 0 and any value
                    // above 5 give null.
                    switch (v._initMode) {
                        case 0: return null;
                        case 1: return readMapIcon;
                        case 2: return readTimeseriesIcon;
                        case 3: return readInterpTimeseriesIcon;
                        case 4: return readDBPIcon;
                        case 5: return readParameterIcon;
                        default: return null;
                    }
                case 6:
                    return (v.isDisplayed() ? computerIcon : "");
            }
        } catch (ClassCastException err) {
        } catch (NullPointerException err) { }
        return null;
    }
}
