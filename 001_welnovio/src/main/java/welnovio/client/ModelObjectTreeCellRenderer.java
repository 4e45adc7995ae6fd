/*
 * Lets the default renderer set the text, colours and standard icon, then replaces the icon with
 * the node's own when the node is an XMLComponent that supplies one.
 */
package welnovio.client;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import welnovio.xml.XMLComponent;

/**
 * Draws each node of the model tree with its own icon.
 */
public class ModelObjectTreeCellRenderer extends DefaultTreeCellRenderer
{
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
						  boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
	super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	Icon icon = (value instanceof XMLComponent) ? ((XMLComponent) value).getIcon() : null;
	// A null icon keeps the leaf or folder icon that super chose.
	if (icon != null) setIcon(icon);
	return this;
    }
}
