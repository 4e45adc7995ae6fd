package welnovio.xml;

import org.xml.sax.Attributes;

/**
 * A data element: properties and data children, but no tree children.
 */
public class XMLData extends XMLComponent
{
  public XMLData(Attributes atts)
  {
    super(atts);
  }

  public XMLData(String id)
  {
    super(id);
  }
}
