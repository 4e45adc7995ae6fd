package welnovio.visad;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import visad.FlatField;
import welnovio.DialogAnswers;
import welnovio.dataview.ViewserverControlPanel;
import welnovio.util.AnimationControlPanel;
import welnovio.util.DataEntry;
import welnovio.util.DataSet;

class VisADViewerTest {

	@Test
	void theViewserversAnimation3DAnimatesTheDatasetsEntries() throws Exception {
		// the Python helpers find no dataset while there is no simulation
		new SME().list_datasets();
		assertNull(new SME().get_dataset("demo"));
		DataSet ds = DataSet.create2DDemo(3, 20, 30);
		Vector dataSets = new Vector();
		dataSets.add(ds);
		dataSets.add(DataSet.create2DDemo(2, 10, 10));
		// as the viewserver panel's Create > Animation3D reaches it
		ViewserverControlPanel.getVisADInterface().execMethod("3dViewer", new Object[] { dataSets });
		SwingUtilities.invokeAndWait(() -> {});
		AnimationImage3D image = (AnimationImage3D) ((JFrame) DialogAnswers.frame("Animation3D")).getContentPane().getComponent(0);

		// one grid per entry, each in the entry's order: row length size(0)
		assertEquals(3, image._animation_sequence.getLength());
		FlatField grid = (FlatField) image._animation_sequence.getSample(1);
		assertEquals(20 * 30, grid.getLength());
		assertArrayEquals(((DataEntry) ds.elementAt(1)).getValues(), grid.getFloats(false)[0], 1e-4f);
		assertEquals(20, image._domain_set.getLength(0));

		// the simulation's control panel runs it to its last entry
		AnimationControlPanel control = AnimationControlPanel.GetControlPanel(ds.getSimNodeIndex(),
				DataSet.getCurrentSimulation().toString());
		SwingUtilities.invokeAndWait(() -> DialogAnswers.button(control, "run").doClick());
		for (int i = 0; i < 100 && image._anim_controller.getCurrent() != 2; i++) Thread.sleep(50);
		assertEquals(2, image._anim_controller.getCurrent());
		DialogAnswers.frame("Animation3D").dispose();
	}
}
