package welnovio.mml;

import javax.swing.Icon;

import welnovio.util.SimIO;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLException;

import org.xml.sax.Attributes;

/**
 * MML Atom element: a variable of type aux, flux or state (its "type" attribute), updated by its Dynamics.
 */
public class Atom extends MMLContainer
{
  private static Icon _icon;

  public Atom(String id)
  {
    super(id);
  }

  public Atom(Attributes atts, XMLContainer parent) throws XMLException
  {
    super(atts, parent);
  }

  public Icon getIcon()
  {
    if (_icon == null) {
      _icon = SimIO.loadIcon("Atom.gif");
    }
    return _icon;
  }
}
