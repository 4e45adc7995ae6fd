package welnovio.tree;

import welnovio.util.SimIO;
import welnovio.xml.XMLComponent;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLException;
import welnovio.xml.XMLTreeModel;

/**
 * The base of the tree-table models: a tree of XMLComponents whose columns the subclass gives.
 * The tree's own column is the one the tree edits (expands and collapses); the others are read
 * only.
 */
public abstract class AbstractTreeTableModel extends XMLTreeModel implements TreeTableModel
{
    public AbstractTreeTableModel(XMLContainer root)
    {
	super(root);
    }

    public boolean isCellEditable(Object node, int column)
    {
	return getColumnClass(column) == TreeTableModel.class;
    }

    public void setValueAt(Object aValue, Object node, int column)
    {
    }

    /**
     * Adds the child and tells the tree, whatever the flag, which the callers pass for bulk
     * additions.
     */
    public boolean addChild(XMLContainer parent, XMLComponent child, boolean bulk)
    {
	return addChild(parent, child);
    }

    /**
     * The model tree is given again what the server lists again (a variable's actions, say): a
     * refused duplicate is only printed.
     */
    protected void refused(XMLException err)
    {
	SimIO.print(err.getMessage());
    }
}
