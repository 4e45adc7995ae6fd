package welnovio.xml;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import org.xml.sax.Attributes;

/**
 * A component with child components, each with its own id.
 */
public class XMLContainer extends XMLComponent
{
  protected Vector<XMLComponent> _children = new Vector<XMLComponent>();

  public XMLContainer(String id)
  {
    super(id);
  }

  public XMLContainer(Attributes atts)
  {
    super(atts);
  }

  /**
   * Builds the container and adds it to parent, where parent is not null.
   */
  public XMLContainer(Attributes atts, XMLContainer parent) throws XMLException
  {
    super(atts);
    if (parent != null) {
      parent.addChild(this);
    }
  }

  public XMLContainer(String id, XMLContainer parent) throws XMLException
  {
    super(id);
    if (parent != null) {
      parent.addChild(this);
    }
  }

  /**
   * @return the child, or null when the index is out of range
   */
  public XMLComponent getChild(int index)
  {
    return (index >= 0 && index < _children.size()) ? _children.get(index) : null;
  }

  /**
   * @return the child with this id, or null
   */
  public XMLComponent getChild(String id)
  {
    for (int i = 0; i < _children.size(); i++) {
      if (id.equals(_children.get(i).ID())) {
        return _children.get(i);
      }
    }
    return null;
  }

  public int getChildCount()
  {
    return _children.size();
  }

  /**
   * @return the index of the child, or -1
   */
  public int getChildIndex(XMLComponent child)
  {
    return _children.indexOf(child);
  }

  /**
   * @throws XMLException if a child with the same id is already there
   */
  public void addChild(XMLComponent child) throws XMLException
  {
    if (child.ID() != null && getChild(child.ID()) != null) {
      throw new XMLException("There is already a " + child.ID() + " in " + this, this);
    }
    _children.add(child);
    child.setParent(this);
  }

  public void removeChild(XMLComponent child)
  {
    _children.remove(child);
  }

  public void removeChildren()
  {
    _children.clear();
  }

  /**
   * Writes the properties and data, then the children.
   */
  public void writeSpecificXML(BufferedWriter out, int format) throws IOException
  {
    super.writeSpecificXML(out, format);
    for (int i = 0; i < _children.size(); i++) {
      _children.get(i).writeXML(out, format);
    }
  }

  public TreeNode getChildAt(int index)
  {
    return getChild(index);
  }

  public int getIndex(TreeNode node)
  {
    return _children.indexOf(node);
  }

  public boolean getAllowsChildren()
  {
    return true;
  }

  public boolean isLeaf()
  {
    return _children.isEmpty();
  }

  public Enumeration<? extends TreeNode> children()
  {
    return _children.elements();
  }
}
