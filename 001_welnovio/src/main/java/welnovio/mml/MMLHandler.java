/*
 * Builds the MML object tree during a SAX parse by mapping each element name to a new object tied
 * to its parent. Container elements get the parent through their constructor. Ports and links are
 * registered with the enclosing MMLContainer. Config, argument, lut and array elements are added
 * as the parent's data. On an XMLException the message is printed and the handler's current
 * component is returned in place of a new one.
 */
package welnovio.mml;

import welnovio.xml.XMLComponent;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLException;
import welnovio.xml.XMLHandler;

import org.xml.sax.Attributes;

/**
 * SAX handler that reads an MML file into the MML classes of this package.
 */
public class MMLHandler extends XMLHandler
{
  public MMLHandler()
  {
    super();
  }

  public XMLComponent getComponentFromName(String name, Attributes atts, XMLComponent parent,
          boolean create)
  {
    try {
      if (name.equals("compound")) {
        return new Compound(atts, (XMLContainer) parent);
      } else if (name.equals("atom")) {
        return new Atom(atts, (XMLContainer) parent);
      } else if (name.equals("dynamic")) {
        return new Dynamic(atts, (XMLContainer) parent);
      } else if (name.equals("model")) {
        return new Model(atts, (XMLContainer) parent);
      } else if (name.equals("scenario")) {
        return new Scenario(atts, (XMLContainer) parent);
      } else if (name.equals("port")) {
        // A port is built without its parent and attached by addPort, so the enclosing element
        // must be an MMLContainer or the cast throws.
        Port p = new Port(atts);
        ((MMLContainer) parent).addPort(p);
        return p;
      } else if (name.equals("link")) {
        Link link = new Link(atts);
        ((MMLContainer) parent).addLink(link);
        return link;
      } else if (name.equals("config")) {
        MMLConfigCommand c = new MMLConfigCommand(atts);
        parent.addData(c);
        return c;
      } else if (name.equals("arg") || name.equals("config-arg")) {
        MMLConfigArg a = new MMLConfigArg(atts);
        parent.addData(a);
        return a;
      } else if (name.equals("lut") || name.equals("array")) {
        // The element name goes to Data so both "lut" and "array" share one class.
        Data d = new Data(atts, name);
        parent.addData(d);
        return d;
      }
    } catch (XMLException err) {
      System.out.println(err.getMessage());
      // The handler's current component is returned, so parsing continues past the failed element.
      return _current_Component;
    }
    // Any other element name yields null.
    return null;
  }
}
