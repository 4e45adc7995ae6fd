package welnovio.visad;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JFrame;

import welnovio.util.AnimationControlPanel;
import welnovio.util.DataEntry;
import welnovio.util.DataSet;
import welnovio.util.SimIO;

/**
 * A window of VisAD 3-D animations of 2-D datasets, one AnimationImage3D per dataset, stepped with
 * the other viewers of its simulation through the simulation's animation control panel.
 */
public class AnimationViewer3DV
{
  public static void create3dViewer(Vector dataSets)
  {
    JFrame frame = new JFrame("Animation3D");
    frame.getContentPane().setLayout(new GridLayout(1, 0));
    try {
      for (int i = 0; i < dataSets.size(); i++) {
        DataSet ds = (DataSet) dataSets.elementAt(i);
        AnimationImage3D image = create(ds);
        frame.getContentPane().add(image);
        AnimationControlPanel control = AnimationControlPanel.GetControlPanel(ds.getSimNodeIndex(),
            DataSet.getCurrentSimulation().toString());
        control.addAnimation(image);
        control.showPanel();
      }
    } catch (Exception err) {
      SimIO.show_error(null, "Can't build the 3-D viewer", err);
      return;
    }
    frame.setSize(500 * Math.max(dataSets.size(), 1), 600);
    frame.setVisible(true);
  }

  /**
   * The animation of the dataset's entries (full grids, row length size(0)), in the dataset's
   * range.
   */
  static AnimationImage3D create(DataSet ds) throws Exception
  {
    AnimationImage3D image = new AnimationImage3D(ds.size(0), ds.size(1), Math.max(ds.size(), 1), false);
    image.SetRange(ds.getDataMin(), ds.getDataMax());
    for (int i = 0; i < ds.size(); i++) image.CreateImage(((DataEntry) ds.elementAt(i)).getValues(), false);
    return image;
  }
}
