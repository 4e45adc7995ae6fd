package welnovio.mml;

import javax.swing.Icon;

import welnovio.util.SimIO;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLException;

import org.xml.sax.Attributes;

/**
 * MML Compound element: a container of Compounds and Atoms, with ports and links.
 */
public class Compound extends MMLContainer
{
  private static Icon _icon;

  public Compound(String id)
  {
    super(id);
  }

  public Compound(Attributes atts, XMLContainer parent) throws XMLException
  {
    super(atts, parent);
  }

  public Icon getIcon()
  {
    if (_icon == null) {
      _icon = SimIO.loadIcon("Compound.gif");
    }
    return _icon;
  }
}
