package welnovio.xml;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.tree.TreeNode;

import org.xml.sax.Attributes;

/**
 * An element of an XML document: an id, properties and data children. Properties set as
 * attributes are written as attributes of the element; those added with addProperty are written
 * as child elements holding their text. Subclasses give the element name (getElementType) and
 * may write more content (writeSpecificXML).
 */
public class XMLComponent implements Serializable, TreeNode
{
  protected String _id;
  protected XMLComponent _parent;
  protected LinkedHashMap<String, Object> _attributes = new LinkedHashMap<String, Object>();
  protected LinkedHashMap<String, Object> _elements = new LinkedHashMap<String, Object>();
  protected Vector<XMLData> _data;
  /**
   * The directory that writeXML(fileName, ...) writes into.
   */
  protected String _namespace;
  protected boolean _resolved = false;
  protected transient PropertyChangeSupport _listeners;

  public XMLComponent(String id)
  {
    _id = id;
  }

  /**
   * The id comes from the "id" attribute; the other attributes become properties.
   */
  public XMLComponent(Attributes atts)
  {
    this(atts.getValue("id"));
    importAttributes(atts, false);
  }

  public String ID()
  {
    return _id;
  }

  public void setID(String id)
  {
    _id = id;
  }

  /**
   * The label shown in trees: the "name" property where there is one, else the id.
   */
  public String toString()
  {
    Object name = getProperty("name");
    return name != null ? name.toString() : _id;
  }

  public XMLComponent getParent()
  {
    return _parent;
  }

  public void setParent(XMLComponent parent)
  {
    _parent = parent;
  }

  /**
   * The components from the root down to this one.
   */
  public Object[] getPath()
  {
    Vector<XMLComponent> path = new Vector<XMLComponent>();
    for (XMLComponent c = this; c != null; c = c.getParent()) {
      path.add(0, c);
    }
    return path.toArray();
  }

  /**
   * The icon of this element type in trees; null for the tree's default.
   */
  public Icon getIcon()
  {
    return null;
  }

  /**
   * The element name this component is written under.
   */
  public String getElementType(int format)
  {
    return getClass().getSimpleName().toLowerCase();
  }

  //---------------------------------------------------------------------------
  // properties
  //---------------------------------------------------------------------------

  /**
   * @return the value, or null if there is no such property
   */
  public Object getProperty(String name)
  {
    Object value = _attributes.get(name);
    return value != null ? value : _elements.get(name);
  }

  /**
   * Creates or replaces a property; a new one is written as an attribute.
   */
  public void setProperty(String name, Object value) throws XMLException
  {
    put(_elements.containsKey(name) ? _elements : _attributes, name, value);
  }

  /**
   * Creates or replaces a property written as a child element holding its text.
   */
  public void addProperty(String name, Object value)
  {
    put(_elements, name, value);
  }

  public void addAttribute(String name, String value)
  {
    put(_attributes, name, value);
  }

  private void put(Map<String, Object> map, String name, Object value)
  {
    Object old = getProperty(name);
    _attributes.remove(name);
    _elements.remove(name);
    map.put(name, value);
    if (_listeners != null) {
      _listeners.firePropertyChange(name, old, value);
    }
  }

  /**
   * Takes every attribute but the id as a property; with resetID the id attribute replaces the
   * id too.
   */
  public void importAttributes(Attributes atts, boolean resetID)
  {
    for (int i = 0; i < atts.getLength(); i++) {
      String name = atts.getQName(i);
      if (!name.equals("id")) {
        addAttribute(name, atts.getValue(i));
      } else if (resetID) {
        _id = atts.getValue(i);
      }
    }
  }

  public void addPropertyChangeListener(PropertyChangeListener l)
  {
    if (_listeners == null) {
      _listeners = new PropertyChangeSupport(this);
    }
    _listeners.addPropertyChangeListener(l);
  }

  /**
   * Shows the property's text for editing.
   *
   * @return true if it was changed
   */
  public boolean editProperty(String name)
  {
    Object old = getProperty(name);
    JTextArea text = new JTextArea(old == null ? "" : old.toString(), 8, 40);
    text.setLineWrap(true);
    text.setWrapStyleWord(true);
    int rv = JOptionPane.showConfirmDialog(null, new JScrollPane(text),
            "Edit " + name + " of " + this, JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE);
    if (rv != JOptionPane.OK_OPTION || text.getText().equals(old)) {
      return false;
    }
    put(_attributes.containsKey(name) ? _attributes : _elements, name, text.getText());
    return true;
  }

  public boolean editDocumentation()
  {
    return editProperty("doc");
  }

  /**
   * True unless the nearest non-empty "owner" property, on this component or above it, names
   * another user.
   */
  public boolean isOwner()
  {
    for (XMLComponent c = this; c != null; c = c.getParent()) {
      Object owner = c.getProperty("owner");
      if (owner != null && owner.toString().length() > 0) {
        return owner.equals(System.getProperty("user.name"));
      }
    }
    return true;
  }

  //---------------------------------------------------------------------------
  // data children
  //---------------------------------------------------------------------------

  public int getDataCount()
  {
    return _data == null ? 0 : _data.size();
  }

  public XMLData getData(int index)
  {
    return _data.get(index);
  }

  /**
   * @return the data child with this id, or null
   */
  public XMLData getData(String id)
  {
    for (int i = 0; i < getDataCount(); i++) {
      if (id.equals(_data.get(i).ID())) {
        return _data.get(i);
      }
    }
    return null;
  }

  public void addData(XMLData data) throws XMLException
  {
    if (_data == null) {
      _data = new Vector<XMLData>();
    }
    _data.add(data);
    data.setParent(this);
  }

  /**
   * @return property prop of the data child dataId, or null
   */
  public Object getDataProperty(String dataId, String prop)
  {
    XMLData data = getData(dataId);
    return data == null ? null : data.getProperty(prop);
  }

  //---------------------------------------------------------------------------
  // writing
  //---------------------------------------------------------------------------

  public void writeXML(BufferedWriter out, int format) throws IOException
  {
    writeElement(out, getElementType(format), format);
  }

  protected void writeElement(BufferedWriter out, String tag, int format) throws IOException
  {
    out.write("<" + tag);
    if (_id != null) {
      out.write(" id=\"" + escape(_id, true) + "\"");
    }
    for (Map.Entry<String, Object> e : _attributes.entrySet()) {
      out.write(" " + e.getKey() + "=\"" + escape(e.getValue(), true) + "\"");
    }
    out.write(">");
    out.newLine();
    writeSpecificXML(out, format);
    out.write("</" + tag + ">");
    out.newLine();
  }

  /**
   * Writes the element's content: the element properties, then the data children.
   */
  public void writeSpecificXML(BufferedWriter out, int format) throws IOException
  {
    for (Map.Entry<String, Object> e : _elements.entrySet()) {
      out.write("<" + e.getKey() + ">" + escape(e.getValue(), false) + "</" + e.getKey() + ">");
      out.newLine();
    }
    for (int i = 0; i < getDataCount(); i++) {
      _data.get(i).writeXML(out, format);
    }
  }

  /**
   * Writes this component as the document element rootTag of the file fileName in the
   * namespace directory.
   */
  public void writeXML(String fileName, String rootTag, int format)
  {
    try (BufferedWriter out = new BufferedWriter(new FileWriter(new File(_namespace, fileName)))) {
      out.write("<?xml version=\"1.0\"?>");
      out.newLine();
      writeElement(out, rootTag, format);
    } catch (IOException err) {
      XMLException.show_error(null, "Can't write " + fileName + ": " + err.getMessage());
    }
  }

  public void setNamespace(String directory)
  {
    _namespace = directory;
  }

  static String escape(Object value, boolean attribute)
  {
    String s = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    return attribute ? s.replace("\"", "&quot;").replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;") : s;
  }

  //---------------------------------------------------------------------------
  // resolution: a component is resolved once the parser has read all of its content
  //---------------------------------------------------------------------------

  public synchronized void resolve()
  {
    _resolved = true;
    notifyAll();
  }

  public boolean resolved()
  {
    return _resolved;
  }

  public synchronized void unresolve()
  {
    _resolved = false;
  }

  /**
   * Waits until the component is resolved.
   */
  public synchronized void waitUntilResolved()
  {
    while (!_resolved) {
      try {
        wait();
      } catch (InterruptedException err) {
        return;
      }
    }
  }

  //---------------------------------------------------------------------------
  // TreeNode: a plain component is a leaf
  //---------------------------------------------------------------------------

  public TreeNode getChildAt(int index)
  {
    return null;
  }

  public int getChildCount()
  {
    return 0;
  }

  public int getIndex(TreeNode node)
  {
    return -1;
  }

  public boolean getAllowsChildren()
  {
    return false;
  }

  public boolean isLeaf()
  {
    return true;
  }

  public Enumeration<? extends TreeNode> children()
  {
    return Collections.emptyEnumeration();
  }
}
