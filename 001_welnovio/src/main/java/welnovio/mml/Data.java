package welnovio.mml;

import welnovio.xml.XMLData;

import org.xml.sax.Attributes;

/**
 * MML Experimental data.  This class is used to represent XML data definitions
 * which represent constant data arrays used for the initialization of model
 * input arrays.
 */

public class Data extends XMLData
{
  String _class;

  public Data(Attributes atts, String data_class)
  {
    super(atts);
    _class = data_class;
  }

  /**
   * Always returns the data class given at construction, whatever format is requested.
   */
  public String getElementType(int format)
  {
    return _class;
  }

}
