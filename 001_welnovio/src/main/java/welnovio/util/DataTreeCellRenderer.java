/*
 * Draws each simulation tree node with the tree's text and the selection colour. The icon is
 * chosen from the dims of the node's DataSet user object. Nodes whose user object is not a DataSet
 * land in the ClassCastException handler and get the standard leaf, open or closed icon. Unknown
 * dims values get the same fallback.
 */
package welnovio.util;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * This is a simple cell renderer for the simulation data tree
 */

class DataTreeCellRenderer extends DefaultTreeCellRenderer {
	
	/**
	 * Taken from the look-and-feel and shown for 3-dimensional datasets; the other three icons are
	 * loaded from image files through SimIO.
	 */
	protected Icon hardDriveIcon  = null;
	protected Icon spatialIcon  = null;
	protected Icon temporalIcon  = null;
	protected Icon parameterIcon  = null;
	
	public DataTreeCellRenderer() {
		hardDriveIcon = UIManager.getIcon("FileView.hardDriveIcon");
		spatialIcon = SimIO.loadIcon("spatial.gif");
		temporalIcon = SimIO.loadIcon("temporal.gif");
		parameterIcon = SimIO.loadIcon("parameter.gif");
	}
	
	void setDefaultIcon(boolean leaf, boolean expanded) {
		if (leaf) {
			setIcon(getLeafIcon());
		} else if (expanded) {
			setIcon(getOpenIcon());
		} else {
			setIcon(getClosedIcon());
		}
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
												  boolean expanded, boolean leaf, int row,
												  boolean hasFocus) {
		String stringValue = tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus);
		this.setText(stringValue);

		if (sel) {
			setForeground(getTextSelectionColor());
		} else {
			setForeground(getTextNonSelectionColor());
		}
		
		// The cast doubles as the type test, since simulation and root nodes carry other user
		// objects.
		try {
			DataSet ds = (DataSet) ((DefaultMutableTreeNode) value).getUserObject();
			int dim = ds.dims();
			switch (dim) {
				case 0:
					setIcon(parameterIcon);
					break;
				case 1:
					setIcon(temporalIcon);
					break;
				case 2:
					setIcon(spatialIcon);
					break;
				case 3:
					setIcon(hardDriveIcon);
					break;
				default:
					setDefaultIcon(leaf, expanded);
			}
		} catch (ClassCastException err) {
			setDefaultIcon(leaf, expanded);
		}

		// Sets the inherited selected flag that the default painting reads when it draws the
		// selection background.
		selected = sel;
		return this;
		}
	
} // class DataTreeCellRenderer
