/*
 * Exercises DataSet and DataEntry. It covers decoding short levels into floats over an entry's
 * range, finding entries by time and by index, and mapping grid cells through a region map. It
 * also covers deleting a selected data set from the simulation tree, and serializing a simulation
 * and reading it back. Simulation state is static, so each test that relies on it first calls
 * initSimulation or builds its own SimulationData.
 */
package welnovio.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import welnovio.mml.SimulationRun;

class DataSetTest {

	@Test
	void decodesLevelsAcrossTheRangeAndKeepsEditsApart() {
		// Levels read as unsigned over the range -10 to 10: 0 gives -10, -1 (65535) gives 10, and
		// 32768 gives -10 + 20 * 32768 / 65535, just above 0.
		DataEntry de = new DataEntry(new short[] {0, -1, (short) 32768}, "e", 10, -10, 0, 1);
		assertEquals(-10.0f, de.getValue(0));
		assertEquals(10.0f, de.getValue(1));
		assertEquals(-10 + 20 * 32768 / 65535.0f, de.getValue(2), 1e-5);
		// setValue changes only the value read; the source value stays 10 and the stored level
		// stays -1.
		de.setValue(1, 3.0f);
		assertEquals(3.0f, de.getValue(1));
		assertEquals(10.0f, de.getSourceValue(1));
		assertEquals(-1, de.getData()[1]);
		assertArrayEquals(new float[] {-10.0f, 3.0f, de.getValue(2)}, de.getValues());
	}

	@Test
	void findsEntriesByTimeAndIndexAndCellsThroughTheRegionMap() {
		DataSet.initSimulation("lookups", "model", "/tmp");
		DataSet d = DataSet.create(0, 2, 2, 1, (byte) 2, (byte) 2, "d", null,
				new byte[] {1, 0, 1, 1}, (byte) 1, (byte) 0);
		// Three entries at times 0, 10 and 20, each with levels 0, 32768 and -1 over the range 0
		// to 2.
		for (int t = 0; t < 3; t++)
			d.addEntry(new DataEntry(new short[] {0, (short) 32768, -1}, "d(" + t + ")", 2, 0, 10 * t, 10));
		// Time lookup takes the nearest entry, and a tie goes to the earlier one: 14.9 and 15.0
		// give entry 1 at time 10, 15.1 gives entry 2 at time 20, and times past the end give the
		// last.
		assertSame(d.getEntry(1), d.getEntry(14.9f));
		assertSame(d.getEntry(1), d.getEntry(15.0f));
		assertSame(d.getEntry(2), d.getEntry(15.1f));
		assertSame(d.getEntry(2), d.getEntry(99f));
		assertSame(d.getEntry(0), d.getEntry(0f));
		assertEquals(2, d.getEntryIndex(d.getEntry(2)));
		// An entry outside the set gives index -1, and an index past the end gives null.
		assertEquals(-1, d.getEntryIndex(new DataEntry(new short[1], "x", 1, 0, 0, 1)));
		assertNull(d.getEntry(3));
		assertEquals(10.0f, d.getTimestep());
		// compressed: the active cells only, in order; (1,1) is the third active cell
		assertEquals(2.0f, d.getValue(1, 1, d.getEntry(0)));
		// With region map 1, 0, 1, 1, the active cells are numbered 0, 1 and 2, and the inactive
		// cell gets -1.
		assertArrayEquals(new int[] {0, -1, 1, 2}, d.generateCompressionMap());
		// Array indices count over the full 2 by 2 grid as x + 2 * y, so (1, 1) is 3 although it
		// is only the third active cell.
		assertEquals(1, d.getArrayIndex(1, 0, 0));
		assertEquals(3, d.getArrayIndex(1, 1, 0));
		// a copy keeps the array dimension
		assertEquals(3, DataSet.create(1, d, "copy", (byte) 1).getArrayIndex(1, 1, 0));
	}

	@Test
	void deletingADataSetOfAnAppendedSimulationMarksThatDataSetDeleted() {
		SimulationData sim = new SimulationData("read", "model", "/tmp");
		sim.add(new DataSet(1, 1, 1, (byte) 0, "a", null, null, (byte) 0, (byte) 0));
		sim.add(new DataSet(1, (short) 1, (short) 0, "deleted"));
		DataSet c = new DataSet(1, 1, 1, (byte) 0, "c", null, null, (byte) 0, (byte) 0);
		sim.add(c);
		// The appended node holds the simulation itself as its user object.
		RepairedMutableTreeNode node = SimulationDataTree.get().appendSimulation(sim);
		assertSame(sim, node.getUserObject());
		// c, the second valid one, is the simulation's second node
		DataSet.getTree().setSelectionPath(new TreePath(((RepairedMutableTreeNode) node.getChildAt(1)).getPath()));
		// c stays at index 2 in the simulation's list, but now reads "deleted" and is no longer
		// valid.
		DataSet.deleteTreeSelection();
		assertEquals("deleted", sim.get(2).toString());
		assertFalse(((DataSet) sim.get(2)).isValid());
	}

	@Test
	void savedSimulationsReadBackWithTheirDataSetsAndEntries() throws Exception {
		DataSet.initSimulation("serial", "model", "/tmp");
		SimulationData sim = DataSet.getCurrentSimulation();
		DataSet d = DataSet.create(0, 1, 1, 1, (byte) 0, (byte) 0, "p", null, null, (byte) 0, (byte) 0);
		// Range 2 to 4, so level -1 decodes to 4 before the value is set to 3.5.
		d.addEntry(new DataEntry(new short[] {-1}, "p(0)", 4, 2, 0, 1));
		d.getEntry(0).setValue(0, 3.5f);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(sim);
		}
		// Read back, the edited value 3.5 and the source value 4 both survive, and the entry
		// points at the read-back data set.
		SimulationData again = SimulationRun.readSimulationData(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals("serial: model", again.toString());
		DataEntry de = again.getDataSet(0).getEntry(0);
		assertEquals(3.5f, de.getValue(0));
		assertEquals(4.0f, de.getSourceValue(0));
		assertSame(again.getDataSet(0), de.getDataSet());
	}
}
