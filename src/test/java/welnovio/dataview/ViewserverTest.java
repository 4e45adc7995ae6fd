/*
 * Drives one ViewserverControlPanel, made once for the class, the way a user and a simulation
 * would. A Sender writes protocol messages to its socket, some data sets are built directly,
 * select picks tree nodes, viewer buttons are clicked, and DialogAnswers answers the dialogs that
 * open. All tests share the panel and the global data tree, so each test finds the nodes it added
 * instead of counting from the start. OrderAnnotation runs the unannotated tests first and the
 * MAX_VALUE test last, since disconnecting ends the socket the others use.
 */
package welnovio.dataview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import welnovio.DialogAnswers;
import welnovio.TGraph.TimeGraph;
import welnovio.mml.MMLException;
import welnovio.util.AppContainer;
import welnovio.util.DataEntry;
import welnovio.util.DataSet;
import welnovio.util.ExternalClassStub;
import welnovio.util.RepairedMutableTreeNode;
import welnovio.util.SimulationData;

/** The Viewserver Control Panel; the panel's data socket is one for the whole program. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ViewserverTest {

	/**
	 * Shared by every test; asked is the port requested, which was busy at that moment.
	 */
	static ViewserverControlPanel panel;
	static int asked;

	@TempDir
	Path dir;

	/**
	 * The asked port stays bound while create runs, so the panel must pick another port, which the
	 * last test checks.
	 */
	@BeforeAll
	static void listen() throws Exception {
		// the asked port is taken: the panel listens on another
		try (ServerSocket taken = new ServerSocket(0)) {
			asked = taken.getLocalPort();
			panel = ViewserverControlPanel.create(asked);
		}
		SwingUtilities.invokeAndWait(panel::showFrame);
	}

	/**
	 * Polls every 20 ms, up to 250 times (about five seconds), then asserts once more so a timeout
	 * fails on the condition's final value.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) Thread.sleep(20);
		assertTrue(condition.getAsBoolean());
	}

	/** The protocol's messages, big-endian with IEEE floats (byte format 2). */
	static class Sender {
		final DataOutputStream out;

		/**
		 * Every stream starts with the byte-format message, code 100 with format 2, so all that
		 * follows is big-endian with IEEE floats.
		 */
		Sender(Socket s) throws IOException {
			out = new DataOutputStream(s.getOutputStream());
			out.writeByte(100);
			out.writeByte(2);
		}

		/**
		 * A one-byte length, then one byte per char; writeByte keeps only the low 8 bits, so texts
		 * must be at most 255 single-byte characters.
		 */
		void text(String s) throws IOException {
			out.writeByte(s.length());
			out.writeBytes(s);
		}

		void simulation(String project, String model, String path) throws IOException {
			// Code 13 carries project, model and path; the simulation then shows as project:
			// model.
			out.writeByte(13);
			text(project);
			text(model);
			text(path);
		}

		void dataset(int code, int index, String name, int dims, int L0, int L1, byte[] map) throws IOException {
			out.writeByte(code);
			out.writeShort(index);
			out.writeShort(name.length());
			// The category text written below is always the four characters cats, hence 4.
			out.writeShort(4);
			out.writeByte(dims);
			out.writeByte(dims);
			out.writeByte(0);
			// A flag byte tells whether a region map of map.length bytes follows the texts; a 3 x
			// 2 map sends 6.
			out.writeByte(map == null ? 0 : 1);
			out.writeInt(L0);
			out.writeInt(L1);
			out.writeInt(1);
			out.writeBytes(name);
			out.writeBytes("cats");
			if (map != null) out.write(map);
		}

		void entry(int index, String info, float max, float min, float time, short... levels) throws IOException {
			// Code 12; the level count goes before the info text, and the short levels come last,
			// after the four floats.
			out.writeByte(12);
			out.writeByte(0);
			out.writeShort(index);
			out.writeShort(info.length());
			out.writeInt(levels.length);
			out.writeBytes(info);
			out.writeFloat(max);
			out.writeFloat(min);
			out.writeFloat(time);
			out.writeFloat(1.0f);
			for (short level : levels) out.writeShort(level);
		}
	}

	/**
	 * The root's last child, which the tests take as the simulation just sent, opened or
	 * initialised.
	 */
	static RepairedMutableTreeNode lastSimulation() {
		RepairedMutableTreeNode root = DataSet.getRoot();
		return (RepairedMutableTreeNode) root.getChildAt(root.getChildCount() - 1);
	}

	static DataSet dataset(RepairedMutableTreeNode simulation, int index) {
		return (DataSet) ((RepairedMutableTreeNode) simulation.getChildAt(index)).getUserObject();
	}

	/**
	 * Looks for a declared field in the class, then in each superclass, and reads it by
	 * reflection; for a name no class declares, the walk passes Object and getDeclaredField then
	 * throws NullPointerException.
	 */
	static Object field(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}

	@Test
	void showsTheDataASimulationSendsAndListensAgainWhenItCloses() throws Exception {
		// The status shows Listening... first, then Connected once the socket is accepted.
		waitFor(() -> "Listening...".equals(panel._status.getValue()));
		try (Socket socket = new Socket("127.0.0.1", panel.getPort())) {
			waitFor(() -> "Connected".equals(panel._status.getValue()));
			assertTrue(panel._inet_addr.getValue().contains("127.0.0.1"));
			Sender s = new Sender(socket);
			s.simulation("proj", "model", dir.toString());
			s.dataset(11, 0, "series", 1, 3, 1, null);
			// Code 10 makes this map a browse-mode data set, whose viewer opens by itself; the 6
			// region-map bytes cover its 3 x 2 cells.
			s.dataset(10, 1, "map", 2, 3, 2, new byte[] {1, 1, 0, 1, 1, 1});
			for (int t = 0; t < 3; t++) {
				// With min 0 and max 10, level -1 is the top and gives 10, as checked below for
				// entry 2.
				s.entry(0, "series(" + t + ")", 10, 0, t, (short) 0, (short) -1, (short) 32768);
				s.entry(1, "map(" + t + ")", 4, 2, t, (short) 0, (short) 65535, (short) 0, (short) 1, (short) 2, (short) 3);
			}
			// a graph with a blue line (component 0 is red by default)
			s.out.writeByte(4);
			s.out.writeInt(0);
			s.out.writeInt(10);
			s.out.writeFloat(1);
			s.out.writeFloat(0);
			s.out.writeFloat(5);
			s.out.writeByte(1);
			s.out.writeByte("levels".length());
			s.out.writeByte(0);
			s.out.writeByte(1);
			s.out.writeBytes("levels");
			s.out.writeByte(5);
			s.out.writeByte("depth".length());
			s.out.writeBytes("blue ");
			s.out.writeByte(0);
			s.out.writeByte(0);
			s.out.writeBytes("depth");
			s.out.writeByte(6);
			s.out.writeByte(0);
			s.out.writeByte(0);
			s.out.writeInt(3);
			s.out.writeInt(2);
			s.out.writeFloat(1.5f);
			s.out.writeFloat(2.5f);
			s.out.flush();

			// Waits until the newest simulation has both data sets and the map has all three
			// entries; the map's third entry is the last entry sent.
			waitFor(() -> lastSimulation().getUserObject().toString().equals("proj: model")
					&& lastSimulation().getChildCount() == 2 && dataset(lastSimulation(), 1).size() == 3);
			DataSet series = dataset(lastSimulation(), 0);
			assertEquals("series", series.toString());
			assertEquals(3, series.size());
			assertEquals(10.0f, series.getEntry(2).getValue(1));
			assertEquals("series(2)", ((RepairedMutableTreeNode) lastSimulation().getChildAt(0).getChildAt(2)).getUserObject().toString());

			// the browse-mode map opened its viewer, which follows the new entries
			DataSet map = dataset(lastSimulation(), 1);
			// Browse-mode viewers are kept in _browsers, apart from the viewers the panel creates.
			AnimationViewer browser = (AnimationViewer) panel._browsers.lastElement();
			assertEquals(map, browser.getDataSet());
			// _loaded counts the entries the viewer has taken in; it reaches 3 as they arrive.
			waitFor(() -> browser._loaded == 3);
			assertTrue(browser._frame.isShowing());

			// the graph window and its line's colour and points
			waitFor(() -> DialogAnswers.frame("levels") != null);
			AppContainer graph = (AppContainer) DialogAnswers.frame("levels");
			TimeGraph tg = (TimeGraph) graph.getContentPane().getComponent(0);
			// The canvas and its fields are read through field, by reflection.
			Object canvas = field(tg, "_canvas");
			waitFor(() -> {
				try {
					return ((Vector[]) field(canvas, "_data"))[0].size() == 5;
				} catch (Exception e) {
					return false;
				}
			});
			// The line message turned component 0 from its default red to blue.
			assertEquals(Color.blue, ((Color[]) field(canvas, "graphColour"))[0]);
			assertEquals(2.5f, ((Vector[]) field(canvas, "_data"))[0].get(4));
			graph.dispose();
			browser.destroy();
		}
		// Once the connection closes, the socket goes back to listening.
		waitFor(() -> "Listening...".equals(panel._status.getValue()));
	}

	/** Selects the tree path from the root down to these nodes' user objects. */
	static void select(Object... userObjects) throws Exception {
		// Children are matched by identity; if none matches, the current node is repeated in the
		// path. The selection is set on the event thread, and it decides which viewer buttons are
		// enabled.
		RepairedMutableTreeNode node = DataSet.getRoot();
		Object[] path = new Object[userObjects.length + 1];
		path[0] = node;
		for (int i = 0; i < userObjects.length; i++) {
			for (int j = 0; j < node.getChildCount(); j++) {
				RepairedMutableTreeNode child = (RepairedMutableTreeNode) node.getChildAt(j);
				if (child.getUserObject() == userObjects[i]) {
					node = child;
					break;
				}
			}
			path[i + 1] = node;
		}
		SwingUtilities.invokeAndWait(() -> DataSet.getTree().setSelectionPath(new TreePath(path)));
	}

	/**
	 * The button labelled with the viewer type, found among the panel's components.
	 */
	static AbstractButton viewer(String type) {
		return DialogAnswers.button(panel, type);
	}

	/**
	 * Clicks the type's button to choose it, runs CreateViewerAction on this thread, requires
	 * exactly one new open viewer and returns it.
	 */
	Object create(String type) throws Exception {
		SwingUtilities.invokeAndWait(() -> viewer(type).doClick());
		int before = panel._open_viewers.size();
		new ViewserverControlPanel.CreateViewerAction(panel, panel).execute();
		assertEquals(before + 1, panel._open_viewers.size());
		return panel._open_viewers.lastElement();
	}

	@Test
	void createsTheViewerTypesThatFitTheSelectedData() throws Throwable {
		DataSet.initSimulation("viewers", "model", dir.toString());
		SimulationData sim = DataSet.getCurrentSimulation();
		DataSet map = DataSet.create(0, 3, 2, 1, (byte) 2, (byte) 2, "map", null, null, (byte) 0, (byte) 0);
		DataSet series = DataSet.create(1, 4, 1, 1, (byte) 1, (byte) 1, "series", null, null, (byte) 0, (byte) 0);
		for (int t = 0; t < 2; t++) {
			map.addEntry(new DataEntry(new short[] {0, 1, 2, 3, 4, 5}, "map(" + t + ")", 5, 0, t, 1));
			series.addEntry(new DataEntry(new short[] {0, 10, 20, 30}, "series(" + t + ")", 1, 0, 4 * t, 1));
		}

		select(sim, map);
		// A two-dimension map enables the image and spreadsheet viewers, but not the series ones.
		assertTrue(viewer("Animation2D").isEnabled());
		assertTrue(viewer("ImageSpreadsheet").isEnabled());
		assertTrue(viewer("DataSpreadsheet").isEnabled());
		assertFalse(viewer("TimeseriesGraph").isEnabled());
		assertFalse(viewer("ParameterViewer").isEnabled());
		assertFalse(viewer("ContourPlot").isEnabled());
		AnimationViewer animation = (AnimationViewer) create("Animation2D");
		// Both entries were added before the viewer opened.
		assertEquals(2, animation._loaded);
		assertInstanceOf(ImageTable.class, create("ImageSpreadsheet"));
		DataTable table = (DataTable) create("DataSpreadsheet");
		// The cell shows a level scaled by the range: 4 × (5 − 0) / 65535 ≈ 0.000305, formatted by
		// FormattedFloat.
		assertEquals(new welnovio.util.FormattedFloat(5.0f / 65535 * 4).toString(),
				table._model.getValueAt(1, 2).toString());

		// Animation3D opens the VisAD viewer for either choice of its dialog
		SwingUtilities.invokeAndWait(() -> viewer("Animation3D").doClick());
		DialogAnswers choice = DialogAnswers.answer("Java3D");
		new ViewserverControlPanel.CreateViewerAction(panel, panel).execute();
		choice.finish();
		Frame viewer3d = DialogAnswers.frame("Animation3D");
		assertNotNull(viewer3d);
		viewer3d.dispose();

		// ImmersaDesk writes the map's entries to the chosen directory
		SwingUtilities.invokeAndWait(() -> viewer("ImmersaDesk").doClick());
		DialogAnswers chooser = DialogAnswers.answer(dir.toFile());
		new ViewserverControlPanel.CreateViewerAction(panel, panel).execute();
		chooser.finish();
		List<String> lines = Files.readAllLines(dir.resolve("map.idesk"));
		assertEquals("3 2 2", lines.get(0));
		assertEquals(1 + 2 * 3, lines.size());

		select(sim, series);
		assertTrue(viewer("TimeseriesGraph").isEnabled());
		assertFalse(viewer("Animation2D").isEnabled());
		TimeGraph graph = (TimeGraph) create("TimeseriesGraph");
		assertEquals(series, graph.getDataSet());
		assertInstanceOf(ParameterViewer.class, create("ParameterViewer"));

		// Close closes the selected data's viewers
		select(sim);
		// With only the simulation selected, Close disposes both the animation and the
		// spreadsheet, whatever type is chosen.
		SwingUtilities.invokeAndWait(() -> viewer("Animation2D").doClick());
		SwingUtilities.invokeAndWait(() -> panel.new CloseViewersAction().actionPerformed(null));
		assertFalse(animation._frame.isDisplayable());
		assertFalse(table._frame.isDisplayable());
	}

	@Test
	void savesTheSelectedDataAndOpensItAgainAndDeletesOnConfirmation() throws Throwable {
		DataSet.initSimulation("saved", "model", dir.toString());
		SimulationData sim = DataSet.getCurrentSimulation();
		DataSet map = DataSet.create(0, 2, 1, 1, (byte) 2, (byte) 0, "map", null, null, (byte) 0, (byte) 0);
		map.addEntry(new DataEntry(new short[] {0, -1}, "map(0)", 8, 2, 0, 1));

		select(sim);
		// OK answers the save dialog; the file lands under dir/model/null with a .serial name.
		DialogAnswers save = DialogAnswers.answer(JOptionPane.OK_OPTION);
		panel.new SaveAction(panel).actionPerformed(null);
		save.finish();
		File[] saved = dir.resolve("model/null").toFile().listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".serial"));

		DialogAnswers open = DialogAnswers.answer(saved[0]);
		panel.new OpenAction(panel).actionPerformed(null);
		open.finish();
		DataSet again = dataset(lastSimulation(), 0);
		assertEquals("map", again.toString());
		assertEquals(8.0f, again.getEntry(0).getValue(1));
		// The reopened simulation's index matches its place under the root.
		assertEquals(lastSimulation().getParent().getIndex(lastSimulation()), again.getSimulationData().simIndex());

		select(again.getSimulationData(), again);
		// NO keeps the data set; after YES, a data set named deleted is at its place.
		DialogAnswers no = DialogAnswers.answer(JOptionPane.NO_OPTION);
		panel.new DeleteDataSetAction(panel).actionPerformed(null);
		no.finish();
		assertEquals("map", dataset(lastSimulation(), 0).toString());
		DialogAnswers yes = DialogAnswers.answer(JOptionPane.YES_OPTION);
		panel.new DeleteDataSetAction(panel).actionPerformed(null);
		yes.finish();
		assertEquals("deleted", dataset(lastSimulation(), 0).toString());
	}

	@Test
	void keepsTheVisADStubApartFromTheJava3DStub() throws Exception {
		// The missing Java3D stub class throws MMLException and does not replace the VisAD stub,
		// which is the same object on both calls.
		ExternalClassStub visad = ViewserverControlPanel.getVisADInterface();
		// the Java3D viewer's stub class is not here
		assertThrows(MMLException.class, ViewserverControlPanel::getJava3DInterface);
		assertSame(visad, ViewserverControlPanel.getVisADInterface());
	}

	@Test
	void tellsWhenAFileCannotBeOpenedOrSaved() throws Throwable {
		File corrupt = Files.writeString(dir.resolve("corrupt.serial"), "no data sets").toFile();
		int simulations = DataSet.getRoot().getChildCount();
		// The file is chosen and the error message is closed with OK; no simulation is added.
		DialogAnswers open = DialogAnswers.answer(corrupt, JOptionPane.OK_OPTION);
		panel.new OpenAction(panel).actionPerformed(null);
		open.finish();
		assertEquals(simulations, DataSet.getRoot().getChildCount());

		// the save dialog's directory is not there
		DialogAnswers save = DialogAnswers.answer(JOptionPane.OK_OPTION);
		// Saving into a directory that does not exist shows an error message, answered with OK.
		panel.saveData(dir.resolve("missing").toString(), "saved", new SimulationData("unsaved", "model", dir.toString()));
		save.finish();
	}

	/** Last, as Disconnect ends the panel's data socket. */
	@Test
	@Order(Integer.MAX_VALUE)
	void showsThePortItListensOnAndKeepsItsViewersAfterDisconnect() throws Throwable {
		// The port was busy when the panel was made, so it listens on another one, which _aport
		// shows.
		assertNotEquals(asked, panel.getPort());
		assertEquals(Integer.toString(panel.getPort()), panel._aport.getValue());

		// a viewer that browse opens shows the entry given
		DataSet.initSimulation("browsed", "model", dir.toString());
		DataSet map = DataSet.create(0, 3, 2, 1, (byte) 2, (byte) 2, "map", null, null, (byte) 0, (byte) 0);
		for (int t = 0; t < 2; t++) map.addEntry(new DataEntry(new short[] {0, 1, 2, 3, 4, 5}, "map(" + t + ")", 5, 0, t, 1));
		// browse opens the map's viewer at the given entry, image 0.
		panel.browse(map, map.getEntry(0));
		AnimationViewer viewer = (AnimationViewer) panel._browsers.lastElement();
		assertEquals(0, field(viewer._animation, "_current_image"));

		SwingUtilities.invokeAndWait(() -> panel.new DisconnectAction().actionPerformed(null));
		waitFor(() -> "Server Shutdown".equals(panel._status.getValue()));
		// A short pause lets any closing that follows the shutdown run before the windows are
		// checked.
		Thread.sleep(300);
		assertTrue(panel.isShowing());
		assertTrue(viewer._frame.isShowing());
	}
}
