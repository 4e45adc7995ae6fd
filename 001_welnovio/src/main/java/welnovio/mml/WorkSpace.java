package welnovio.mml;

import welnovio.util.SimIO;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLException;

import org.xml.sax.Attributes;

/**
 * A workspace of a workbench: its children are Projects.
 */
public class WorkSpace extends XMLContainer
{
  public WorkSpace(String id)
  {
    super(id);
  }

  public WorkSpace(Attributes atts, XMLContainer parent) throws XMLException
  {
    super(atts, parent);
  }

  /**
   * The "directory" property, or else the workbench directory.
   */
  public String getDirectory()
  {
    Object dir = getProperty("directory");
    return dir != null ? dir.toString() : SimIO.getWorkbenchDirectory();
  }

  /**
   * @return the project with this id, or null
   */
  public Project getProject(String id)
  {
    return (Project) getChild(id);
  }
}
