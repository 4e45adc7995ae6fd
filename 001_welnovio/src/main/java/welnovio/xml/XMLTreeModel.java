package welnovio.xml;

import javax.swing.tree.DefaultTreeModel;

/**
 * Tree model over a tree of XMLComponents.
 */
public class XMLTreeModel extends DefaultTreeModel
{
  public XMLTreeModel(XMLContainer root)
  {
    super(root);
  }

  /**
   * Adds the child to parent and tells the tree.
   *
   * @return false, after showing why, if it could not be added
   */
  public boolean addChild(XMLContainer parent, XMLComponent child)
  {
    try {
      parent.addChild(child);
    } catch (XMLException err) {
      refused(err);
      return false;
    }
    nodesWereInserted(parent, new int[] {parent.getChildIndex(child)});
    return true;
  }

  /**
   * Shows why a child was not added.
   */
  protected void refused(XMLException err)
  {
    XMLException.show_error(null, err.getMessage());
  }
}
