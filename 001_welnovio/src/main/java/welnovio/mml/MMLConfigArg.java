/*
 * An XML element of type config-arg that holds one named argument, kept in its "value" property
 * and read back by getValue.
 */
package welnovio.mml;

import welnovio.xml.XMLData;
import welnovio.xml.XMLException;

import org.xml.sax.Attributes;

public class MMLConfigArg extends XMLData
{
  public MMLConfigArg(Attributes atts)
  {
    super(atts);
  }

  public MMLConfigArg(String id, Attributes atts)
  {
    super(id);
    importAttributes(atts, false);
  }

  public MMLConfigArg(String id, String value) throws XMLException
  {
    super(id);
    setProperty("value", value);
  }

  public String getElementType(int format)
  {
    return "config-arg";
  }

  public String getValue()
  {
    // The cast assumes "value" was stored as a String, as the id-and-value constructor does.
    return (String) getProperty("value");
  }

}
