/*
 * A tree-table model over an XMLContainer root. It shows each Variable node in column 0 and the
 * string form of its first five configuration data entries in columns 1 to 5.
 */
package welnovio.client;

import javax.swing.Icon;

import welnovio.tree.AbstractTreeTableModel;
import welnovio.tree.TreeTableModel;
import welnovio.util.SimIO;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLData;

class ConfigurationTreeModel extends AbstractTreeTableModel
{

    public ConfigurationTreeModel(XMLContainer root)
    {
        super(root);
    }

    public int getColumnCount()
    {
        return cNames.length;
    }

    public String getColumnName(int column)
    {
        return cNames[column];
    }

    public Class getColumnClass(int column)
    {
        return cTypes[column];
    }

    public Object getValueAt(Object node, int column)
    {
        try {
            Variable v = (Variable)node;
            if (column == 0)
                return v;

            // Column 1 maps to data index 0, so column 3 shows getData(2). Columns past the
            // variable's data count, or a null data entry, give null. Nodes that are not Variables
            // fail the cast and also give null.
            int config_index = column - 1;
            if (config_index < v.getDataCount()) {
                Object rv = null;
                XMLData cmd_data = v.getData(config_index);
                if (cmd_data != null)
                    rv = cmd_data.toString();
                return rv;
            }
        }
        catch (ClassCastException err) {
        }

        return null;
    }

    protected static Icon config1 = SimIO.loadIcon("config1.gif");
    protected static Icon config2 = SimIO.loadIcon("config2.gif");
    protected static Icon config3 = SimIO.loadIcon("config3.gif");

    /**
     * Five data columns, so configuration data past index 4 is never shown.
     */
    protected static String[] cNames = {"Name", "1", "2", "3", "4", "5"};

    // Types of the columns.
    protected static Class[] cTypes = {TreeTableModel.class, String.class, String.class, String.class, String.class, String.class};

    public static final Integer ZERO = new Integer(0);
}
