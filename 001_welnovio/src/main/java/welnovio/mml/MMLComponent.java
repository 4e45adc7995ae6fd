package welnovio.mml;

import welnovio.xml.XMLComponent;

import org.xml.sax.Attributes;

/**
 * An MML element that is no container: the base of Port and Link.
 */
public class MMLComponent extends XMLComponent
{
  public MMLComponent(Attributes atts)
  {
    super(atts);
  }

  public MMLComponent(String id)
  {
    super(id);
  }
}
