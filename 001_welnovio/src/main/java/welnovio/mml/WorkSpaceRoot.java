package welnovio.mml;

import welnovio.xml.XMLContainer;

/**
 * The root of a workbench: its children are the WorkSpaces.
 */
public class WorkSpaceRoot extends XMLContainer
{
  public WorkSpaceRoot(String id)
  {
    super(id);
  }
}
