package welnovio.mml;

import java.awt.Container;

import javax.swing.Icon;

import welnovio.util.SimIO;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLException;

import org.xml.sax.Attributes;

/**
 * MML Dynamic element: the equation that updates its Atom on the event (update, init or
 * integrate) named by its "event" attribute. The equation is its "equation" property.
 */
public class Dynamic extends MMLContainer
{
  private static Icon _icon;

  public Dynamic(String id)
  {
    super(id);
  }

  public Dynamic(Attributes atts, XMLContainer parent) throws XMLException
  {
    super(atts, parent);
  }

  public Icon getIcon()
  {
    if (_icon == null) {
      _icon = SimIO.loadIcon("Dynamic.gif");
    }
    return _icon;
  }

  /**
   * Edits the equation.
   */
  public void edit(Container parent, XMLContainer root)
  {
    editProperty("equation");
  }
}
