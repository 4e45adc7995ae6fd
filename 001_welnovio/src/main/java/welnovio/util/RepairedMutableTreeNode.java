package welnovio.util;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the simulation data tree.
 */
public class RepairedMutableTreeNode extends DefaultMutableTreeNode {

	public RepairedMutableTreeNode(Object userObject) {
		super(userObject);
	}

} // class RepairedMutableTreeNode
