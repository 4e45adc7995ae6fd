package welnovio.visad;

import java.util.Vector;

import welnovio.util.SimIO;

/**
 * The VisAD features, as the viewserver panel loads them by name.
 */
public class stub_interface
{
  public void create3dViewer(Vector dataSets)
  {
    AnimationViewer3DV.create3dViewer(dataSets);
  }

  /**
   * Shows the script editor with the file, or with a new one when the name is null.
   */
  public void createPythonEditor(String filename)
  {
    try {
      SPythonFrame.getInstance(new SPythonEditor(filename)).setVisible(true);
    } catch (Exception err) {
      SimIO.show_error(null, "Can't open the script editor", err);
    }
  }
}
