/*
 * Tests that ParameterViewerModel writes an edited cell into the matching value of its entry, for
 * entries of different lengths.
 */
package welnovio.dataview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import welnovio.util.DataEntry;
import welnovio.util.DataSet;

class ParameterViewerTest {

	@Test
	void editsTheValueOfTheEditedCell() {
		DataSet.initSimulation("parameters", "model", "/tmp");
		DataSet d = DataSet.create(0, 3, 1, 1, (byte) 1, (byte) 1, "p", null, null, (byte) 0, (byte) 0);
		d.addEntry(new DataEntry(new short[] {0, 0, 0}, "p(0)", 1, 0, 0, 1));
		d.addEntry(new DataEntry(new short[] {0, 0}, "p(1)", 1, 0, 1, 1));
		ParameterViewerModel model = new ParameterViewerModel(d, 100);
		// The longest entry's three values, plus one other column.
		assertEquals(4, model.getColumnCount());
		// Column 2 holds value 1; value 0 sits in column 1.
		model.setValueAt("7", 0, 2);
		assertEquals(7.0f, d.getEntry(0).getValue(1));
		assertEquals(0.0f, d.getEntry(0).getValue(0));
		// a shorter entry's values line up with the last columns
		model.setValueAt("5", 1, 2);
		assertEquals(5.0f, d.getEntry(1).getValue(0));
		assertEquals("5.0", model.getValueAt(1, 2).toString());
		// Text that is not a number leaves the value at 0.
		model.setValueAt("x", 1, 3);
		assertEquals(0.0f, d.getEntry(1).getValue(1));
	}
}
