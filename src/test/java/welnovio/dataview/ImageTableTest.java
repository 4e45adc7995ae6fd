/*
 * Tests ImageTable, which shows data set entries as images in a row. The tests cover the demo
 * window and its help item, and adding the data set selected in the data tree and following
 * entries added to it later. They also cover drawing a cell that has no entry.
 */
package welnovio.dataview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Graphics;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;

import javax.swing.CellRendererPane;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import welnovio.DialogAnswers;
import welnovio.util.DataEntry;
import welnovio.util.DataSet;

class ImageTableTest {

	@Test
	void demoShowsItsImagesInARow() throws Exception {
		ImageTable.main(new String[0]);
		// The demo's window is found by its title.
		JFrame frame = (JFrame) DialogAnswers.frame("Image Table");
		assertNotNull(frame);
		ImageTable table = (ImageTable) frame.getContentPane().getComponent(0);
		assertEquals(1, table._dataModel.getRowCount());
		for (int col = 1; col <= 5; col++)
			assertInstanceOf(ImageIcon.class, table._dataModel.getValueAt(0, col));
		// Help opens the ImageTable page
		JMenuBar bar = frame.getJMenuBar();
		// Help is the bar's last menu; its item is clicked on the event thread, and DialogAnswers
		// gives back the help page that was asked for.
		SwingUtilities.invokeAndWait(() -> DialogAnswers.button(bar.getMenu(bar.getMenuCount() - 1).getPopupMenu(), "ImageTable help").doClick());
		assertEquals("VimageTable", DialogAnswers.helpPage());
		// Window listeners come off first, so disposing the demo window runs none of its own
		// handlers.
		for (WindowListener l : frame.getWindowListeners()) frame.removeWindowListener(l);
		frame.dispose();
	}

	@Test
	void addsTheSelectedDataSetsAndFollowsTheirNewEntries() throws Exception {
		DataSet.initSimulation("images", "model", "/tmp");
		DataSet d = DataSet.create(0, 2, 2, 1, (byte) 2, (byte) 2, "d", null, null, (byte) 0, (byte) 0);
		d.addEntry(new DataEntry(new short[] {1, 2, 3, 4}, "d(0)", 1, 0, 0, 2));
		ImageTable table = new ImageTable();
		JFrame frame = table.show("added");
		ViewserverTest.select(d.getSimulationData(), d);
		// The action adds the data set picked by select just above.
		SwingUtilities.invokeAndWait(() -> table.new AddDataSetAction().actionPerformed(null));
		assertEquals(1, table._dataModel.getRowCount());
		// Column 2 has no header until an entry exists for it; the second entry, at time 2, names
		// it 2.0.
		assertEquals("", table._dataModel.getColumnName(2));
		d.addEntry(new DataEntry(new short[] {4, 3, 2, 1}, "d(1)", 1, 0, 2, 2));
		assertEquals("2.0", table._dataModel.getColumnName(2));
		assertInstanceOf(ImageIcon.class, table._dataModel.getValueAt(0, 2));
		frame.dispose();
	}

	@Test
	void anEmptyCellShowsNoImage() throws Exception {
		DataSet.initSimulation("images", "model", "/tmp");
		DataSet d = DataSet.create(0, 2, 2, 1, (byte) 2, (byte) 2, "e", null, null, (byte) 0, (byte) 0);
		d.addEntry(new DataEntry(new short[] {1, 2, 3, 4}, "e(0)", 1, 0, 0, 2));
		ImageTable table = new ImageTable();
		table.addDataSet(d);
		table.init();
		// cells are drawn as the table draws them, through a renderer pane in a window
		JFrame frame = new JFrame("empty cells");
		CellRendererPane pane = new CellRendererPane();
		frame.add(pane);
		frame.pack();
		Graphics g = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB).getGraphics();
		JTable t = table._table;
		// column 2 has no entry while the timestep is unknown: drawn first, then after the image
		// of column 1
		SwingUtilities.invokeAndWait(() -> {
			// Painting the empty column 2 after the filled column 1 shows that the renderer's
			// component does not carry column 1's icon over.
			for (int col : new int[] {2, 1, 2})
				pane.paintComponent(g, t.prepareRenderer(t.getCellRenderer(0, col), 0, col), t, 0, 0, 20, 20);
		});
		assertNull(((JLabel) t.prepareRenderer(t.getCellRenderer(0, 2), 0, 2)).getIcon());
		frame.dispose();
	}
}
