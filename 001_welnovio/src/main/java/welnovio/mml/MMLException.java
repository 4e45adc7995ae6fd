package welnovio.mml;

import welnovio.xml.XMLException;

/**
 * Indicates an error in an MML file
 */
public class MMLException extends XMLException
{

  public MMLException(String mess)
  {
    // Casting the null selects the XMLException constructor that takes a source component.
    super(mess, (MMLComponent) null);
  }

  public MMLException(String mess, MMLComponent source)
  {
    super(mess, source);
  }
}
