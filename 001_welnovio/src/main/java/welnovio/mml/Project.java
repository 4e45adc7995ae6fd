package welnovio.mml;

import welnovio.util.SimIO;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLException;

import org.xml.sax.Attributes;

/**
 * A project of a workspace: its children are Models.
 */
public class Project extends XMLContainer
{
  public Project(String id)
  {
    super(id);
  }

  public Project(Attributes atts, XMLContainer parent) throws XMLException
  {
    super(atts, parent);
  }

  /**
   * The "directory" property, or else the directory named by the id in the workbench
   * directory.
   */
  public String getDirectory()
  {
    Object dir = getProperty("directory");
    return dir != null ? dir.toString() : SimIO.getWorkbenchDirectory() + "/" + ID();
  }
}
