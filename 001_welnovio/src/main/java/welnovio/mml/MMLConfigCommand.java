/*
 * Represents a config element whose arguments are stored as its data entries, in order. Arguments
 * are added either by id and value or as ready-made objects, and fetched by index or by id.
 */
package welnovio.mml;

import welnovio.xml.XMLData;
import welnovio.xml.XMLException;

import org.xml.sax.Attributes;

public class MMLConfigCommand extends XMLData
{
  String _class;

  public MMLConfigCommand(Attributes atts)
  {
    super(atts);
  }

  public MMLConfigCommand(String id)
  {
    super(id);
  }

  public MMLConfigCommand(String id, Attributes atts)
  {
    super(id);
    importAttributes(atts, false);
  }

  public int getArgCount()
  {
    return getDataCount();
  }

  public MMLConfigArg getArg(int index)
  {
    // The cast assumes every data entry is an MMLConfigArg, which is the only type the addArg
    // methods add.
    return (MMLConfigArg)getData(index);
  }

  public MMLConfigArg getArg(String id)
  {
    return (MMLConfigArg)getData(id);
  }

  public void addArg(String arg_id, String arg_value) throws XMLException
  {
    addData(new MMLConfigArg(arg_id, arg_value));
  }

  public void addArg(MMLConfigArg a) throws XMLException
  {
    addData(a);
  }

  public String getElementType(int format)
  {
    return "config";
  }

  /**
   * The command's name followed by its arguments' values.
   */
  public String toString()
  {
    // A base string "run" with argument values "1" and "2" gives "run 1 2".
    StringBuffer s = new StringBuffer(super.toString());
    for (int i = 0; i < getArgCount(); i++) {
      s.append(' ').append(getArg(i).getValue());
    }
    return s.toString();
  }
}
