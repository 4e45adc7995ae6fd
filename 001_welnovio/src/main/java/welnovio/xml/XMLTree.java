package welnovio.xml;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A JTree over a tree of XMLComponents, each shown with its own icon.
 */
public class XMLTree extends JTree
{
  public XMLTree(XMLContainer root)
  {
    super(new XMLTreeModel(root));
    setCellRenderer(new IconRenderer());
  }

  public XMLComponent getRoot()
  {
    return (XMLComponent) getModel().getRoot();
  }

  public void setRoot(XMLContainer root)
  {
    ((XMLTreeModel) getModel()).setRoot(root);
  }

  public void clear()
  {
    setRoot(null);
  }

  /**
   * @return the selected component, or null
   */
  public XMLComponent getSelectedComponent()
  {
    TreePath path = getSelectionPath();
    return path == null ? null : (XMLComponent) path.getLastPathComponent();
  }

  public XMLComponent getSelectedNode()
  {
    return getSelectedComponent();
  }

  /**
   * The component at depth level (the root is 0) of path, or of the selection when path is null.
   *
   * @return null if the path does not reach that deep
   */
  public XMLComponent getSelectedNode(TreePath path, int level)
  {
    if (path == null) {
      path = getSelectionPath();
    }
    if (path == null || path.getPathCount() <= level) {
      return null;
    }
    return (XMLComponent) path.getPathComponent(level);
  }

  /**
   * Redraws the component's node whenever one of its properties changes.
   */
  public void trackPropertyChanges(XMLComponent c)
  {
    c.addPropertyChangeListener(e -> ((XMLTreeModel) getModel()).nodeChanged(c));
  }

  /**
   * Removes the selected component from its parent.
   */
  public void removeCurrentNode()
  {
    XMLComponent c = getSelectedComponent();
    XMLContainer parent = (XMLContainer) c.getParent();
    int index = parent.getChildIndex(c);
    parent.removeChild(c);
    ((XMLTreeModel) getModel()).nodesWereRemoved(parent, new int[] {index}, new Object[] {c});
  }

  /**
   * The tree in a scroll pane.
   */
  public JPanel getDisplayPanel()
  {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(this), BorderLayout.CENTER);
    return panel;
  }

  public static TreePath getPath(XMLComponent c)
  {
    return new TreePath(c.getPath());
  }

  public void reload()
  {
    ((XMLTreeModel) getModel()).reload();
  }

  class IconRenderer extends DefaultTreeCellRenderer
  {
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
      super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      Icon icon = (value instanceof XMLComponent) ? ((XMLComponent) value).getIcon() : null;
      if (icon != null) {
        setIcon(icon);
      }
      return this;
    }
  }
}
