/*
 * Collects the server's messages and shows them as a Swing tree in a titled panel. Each
 * addMessages call records the batch, builds a branch of one leaf per message, and queues its
 * insertion under the root on the event dispatch thread, then expands it.
 */
package welnovio.util;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Shows the server's messages in a tree: under each step that produced messages, its messages.
 */
public class MessageReader {

	/**
	 * One Message per non-empty batch, in the order added.
	 */
	protected Vector _messages = new Vector();
	protected DefaultMutableTreeNode _root;
	protected DefaultTreeModel _model;
	protected JTree _tree;
	protected JPanel _panel;

	public MessageReader(String title) {
		_root = new DefaultMutableTreeNode(title);
		_model = new DefaultTreeModel(_root);
		_tree = new JTree(_model);
		_panel = new JPanel(new BorderLayout());
		_panel.add(new JLabel(title), BorderLayout.NORTH);
		_panel.add(new JScrollPane(_tree), BorderLayout.CENTER);
	}

	public JPanel getPanel() {
		return _panel;
	}

	/**
	 * Adds the messages under origin; null or no messages add nothing.
	 */
	public void addMessages(String origin, StringVector msgs) {
		if (msgs == null || msgs.isEmpty()) return;
		_messages.add(new Message(origin, msgs));
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(origin);
		for (int i = 0; i < msgs.size(); i++) node.add(new DefaultMutableTreeNode(msgs.get(i)));
		// The branch is built off-tree, so only insertion and expansion need the event dispatch
		// thread.
		SwingUtilities.invokeLater(() -> {
			// Appending at the current child count keeps arrival order: the third batch lands at
			// index 2, before expandPath needs it present.
			_model.insertNodeInto(node, _root, _root.getChildCount());
			_tree.expandPath(new TreePath(node.getPath()));
		});
	}

} // class MessageReader
