package welnovio.xml;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a tree of XMLComponents. Subclasses map each element to a component in
 * getComponentFromName and attach it themselves. An element they map to null is no component:
 * its text becomes a property of the enclosing component, named after the element. The
 * document element that nothing maps becomes the root container.
 */
public class XMLHandler extends DefaultHandler
{
  /**
   * The component whose content is being read.
   */
  protected XMLComponent _current_Component;
  /**
   * The root of the tree; a subclass may set it before the parse, and parsed top-level elements
   * then go under it.
   */
  protected XMLContainer _tree_root;

  private Stack<XMLComponent> _enclosing = new Stack<XMLComponent>();
  private Stack<Boolean> _mapped = new Stack<Boolean>();
  private StringBuilder _text = new StringBuilder();

  public XMLHandler()
  {
  }

  /**
   * @return the component for the element, attached to parent, or null if the element is no
   *         component
   */
  public XMLComponent getComponentFromName(String qName, Attributes atts, XMLComponent parent,
          boolean create)
  {
    return null;
  }

  public XMLContainer getTreeRoot()
  {
    return _tree_root;
  }

  public void startElement(String uri, String localName, String qName, Attributes atts)
          throws SAXException
  {
    XMLComponent parent = (_current_Component != null) ? _current_Component : _tree_root;
    XMLComponent c = getComponentFromName(qName, atts, parent, true);
    if (c == null && parent == null) {
      c = new XMLContainer(atts.getValue("id") == null ? qName : atts.getValue("id"));
      c.importAttributes(atts, false);
    }
    if (parent == null) {
      _tree_root = (XMLContainer) c;
    }
    _enclosing.push(_current_Component);
    _mapped.push(c != null);
    if (c != null) {
      _current_Component = c;
    }
    _text.setLength(0);
  }

  public void characters(char[] ch, int start, int length)
  {
    _text.append(ch, start, length);
  }

  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    if (_mapped.pop()) {
      _current_Component.resolve();
    } else {
      String text = _text.toString().trim();
      if (text.length() > 0 && _current_Component != null) {
        _current_Component.addProperty(qName, text);
      }
    }
    _text.setLength(0);
    _current_Component = _enclosing.pop();
  }
}
