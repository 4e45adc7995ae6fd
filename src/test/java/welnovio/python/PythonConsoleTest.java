/*
 * Drives the Python console that SMEClient.startupClient opens against a StandInServer on the
 * loopback address, with the codebase set to a stubs directory. Variables reach the console from
 * the model tree, from the viewserver's data tree or from the script editor. Each time, the naming
 * dialog is answered through DialogAnswers and the console's namespace is polled until the named
 * object appears. All tests share one console and its namespace, and the test that creates the SME
 * demo is ordered last.
 */
package welnovio.python;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyObject;

import visad.python.JPythonFrame;
import welnovio.DialogAnswers;
import welnovio.client.SMEClient;
import welnovio.client.StandInServer;
import welnovio.dataview.ViewserverControlPanel;
import welnovio.util.DataEntry;
import welnovio.util.DataSet;
import welnovio.util.SimIO;
import welnovio.visad.SPythonEditor;

/** The console as "SMEClient -python" starts it, against the stand-in server. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PythonConsoleTest {

	/**
	 * One server for the whole class, opened before the console connects and closed after every
	 * test has run.
	 */
	static StandInServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StandInServer();
		SimIO.setCodebase(new File("stubs").getAbsolutePath());
		SMEClient.startupClient(Integer.toString(server.port), "127.0.0.1", "demo.demo", "base", false, true, false, 0, 1);
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 250 times at 20 ms, about five seconds, then asserts once more so that a
		// condition that never holds fails.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) Thread.sleep(20);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Runs an assignment and returns the value bound to the name before " =": "x = n[3]" returns
	 * x. A line without " =" gives indexOf -1, and substring then throws
	 * StringIndexOutOfBoundsException.
	 */
	static PyObject run(String line) {
		SPyInterface._console.executeCommand(line);
		return SPyInterface._console.get(line.substring(0, line.indexOf(" =")));
	}

	/**
	 * Numbers the chosen variables n0, n1 and so on, so that names stay unique in the shared
	 * namespace.
	 */
	static int chosen = 0;

	/** prey.N chosen in the model tree with the Choose button, as a new Python variable. */
	static SPyObject chooseN() throws Throwable {
		String name = "n" + chosen++;
		// The name the Choose action asks for is answered with this one.
		DialogAnswers answers = DialogAnswers.answer(name);
		// selected and chosen in one go, so that no tree reload clears the selection between them
		SwingUtilities.invokeLater(() -> {
			SPyInterface.getModelObjectTree().getTree().clearSelection();
			SPyInterface.getModelObjectTree().getTreeTable().clearSelection();
			// Clearing both the tree and the tree table first leaves only the variable found by
			// selectNextVariableContaining("N") selected.
			SPyInterface.getModelObjectTree().selectNextVariableContaining("N");
			new SPyInterface.ChooseAction().execute();
		});
		answers.finish();
		waitFor(() -> SPyInterface._console.get(name) instanceof SPyObject);
		// Binding the same object as n lets the scripts below write n whatever the chosen name
		// was.
		SPyInterface._console.set("n", SPyInterface._console.get(name));
		return (SPyObject) SPyInterface._console.get(name);
	}

	@Test
	void opensTheConsoleAndComputesWithTheChosenVariablesData() throws Throwable {
		// open() ran: the model is open on the server and the viewserver is the View tab
		waitFor(() -> SPyInterface._tabbedPanel.getTabCount() == 3);
		assertEquals("View", SPyInterface._tabbedPanel.getTitleAt(2));
		assertTrue(SwingUtilities.getWindowAncestor(SPyInterface._tabbedPanel).isShowing());
		// the status bar's help button opens the console's help page
		javax.swing.JFrame console = (javax.swing.JFrame) SwingUtilities.getWindowAncestor(SPyInterface._tabbedPanel);
		SwingUtilities.invokeAndWait(() -> DialogAnswers.button(console.getContentPane(), "help").doClick());
		assertEquals("SPyConsole", DialogAnswers.helpPage());

		SPyObject n = chooseN();
		assertEquals("prey.N", n.toString());
		// n[3] read through Python; w = n * 2 must then hold twice that at index 3, so 1.5 would
		// give 3.0.
		float n3 = (float) ((PyObject) run("x = n[3]")).asDouble();
		SPyObject twice = (SPyObject) run("w = n * 2");
		assertEquals(2 * n3, twice._de.getValue(3));
		// The product lands in a separate data set named Computations, not in the one n reads
		// from.
		assertEquals("Computations", twice._de.getDataSet().toString());
		assertNotSame(n.getActiveDataEntry(false).getDataSet(), twice._de.getDataSet());
		// The console echoes each command it runs after a ">>>" prompt.
		assertTrue(SPyInterface._console.getText().contains(">>> w = n * 2"));
	}

	@Test
	void readsAndWritesByIndexAndPointAndPassesNoneThrough() throws Throwable {
		SPyObject n = chooseN();
		DataEntry de = n.getActiveDataEntry(true);
		// Importing SPyPoint lets scripts index by grid point as well as by array index.
		SPyInterface._console.executeCommand("from welnovio.python import SPyPoint");
		// n[SPyPoint(1, 2)] must match the data set's value at (1, 2) in the active entry, and
		// n(SPyPoint(5)) the entry's value at index 5.
		assertEquals(de.getDataSet().getValue(1, 2, de), ((PyObject) run("a = n[SPyPoint(1, 2)]")).asDouble(), 1e-6);
		assertEquals(de.getValue(5), ((PyObject) run("b = n(SPyPoint(5))")).asDouble(), 1e-6);
		// None plus a value gives None, whether the value is indexed by number or by point.
		assertSame(Py.None, run("c = None + n[0]"));
		assertSame(Py.None, run("c1 = None + n[SPyPoint(1, 2)]"));

		// a mask of 1 and 0, which can be written
		SPyObject mask = (SPyObject) run("m = n.gt(n[0])");
		// The mask holds 1 where entry 4 is greater than entry 0, else 0.
		assertEquals(de.getValue(4) > de.getValue(0) ? 1f : 0f, mask._de.getValue(4));
		// Assigning 7.0 stores it unchanged; the mask is not limited to 1 and 0.
		SPyInterface._console.executeCommand("m[4] = 7.0");
		assertEquals(7f, mask._de.getValue(4));
	}

	@Test
	void takesTheDataSetChosenInTheViewserversDataTree() throws Throwable {
		DataEntry de = chooseN().getActiveDataEntry(true);
		DialogAnswers answers = DialogAnswers.answer("d");
		// The viewserver's Python interface hands the data set to the console under the answered
		// name d.
		ViewserverControlPanel.getPythonInterface().execMethod("choose", new Object[] { de.getDataSet() });
		answers.finish();
		waitFor(() -> SPyInterface._console.get("d") instanceof SPyObject);
		// d[2] reads from the data set's last entry.
		assertEquals(de.getDataSet().lastEntry().getValue(2) + 1, ((PyObject) run("e = d[2] + 1")).asDouble(), 1e-5);
	}

	@Test
	void runsAndCompilesTheScriptsTheEditorHandsIn() throws Throwable {
		// The script runs in the console under the file name given, and its result only appears
		// later, hence the poll.
		new SPyStubs().exec("y = 6 * 7\n", "six.py");
		waitFor(() -> SPyInterface._console.get("y") != null);
		assertEquals(42, SPyInterface._console.get("y").asInt());
		// text beyond ASCII reaches the interpreter as written
		new SPyStubs().exec("# -*- coding: utf-8 -*-\neuro = u'\u20ac'\n", "euro.py");
		waitFor(() -> SPyInterface._console.get("euro") != null);
		assertEquals("\u20ac", SPyInterface._console.get("euro").__tojava__(String.class));

		DialogAnswers answers = DialogAnswers.answer("code");
		// The code object is bound as code; exec code then runs z = y + 1 with y = 42 from above,
		// giving 43.
		new SPyStubs().compile("z = y + 1\n", "seven.py");
		answers.finish();
		waitFor(() -> SPyInterface._console.get("code") instanceof PyCode);
		SPyInterface._console.executeCommand("exec code");
		assertEquals(43, SPyInterface._console.get("z").asInt());
	}

	/** Last, as its demo becomes the viewserver's current simulation. */
	@Test
	@Order(Integer.MAX_VALUE)
	void theSMEHelpersAndTheScriptEditorWorkWithTheConsole() throws Throwable {
		SPyInterface._console.executeCommand("from welnovio.visad import SME");
		SPyInterface._console.executeCommand("sme = SME()");
		SPyInterface._console.executeCommand("sme.create_demo()");
		SPyInterface._console.executeCommand("sme.list_datasets()");
		DataSet demo = (DataSet) run("demo = sme.get_dataset('demo')").__tojava__(DataSet.class);
		// The demo data set created through SME holds three entries.
		assertEquals(3, demo.size());
		// An unknown name gives None without an error in the console's text.
		assertSame(Py.None, run("none = sme.get_dataset('no such set')"));
		assertFalse(SPyInterface._console.getText().contains("Error"));
		SPyInterface._console.executeCommand("sme.plot(demo)");
		waitFor(() -> DialogAnswers.frame("Animation3D") != null);
		// The Animation3D frame is disposed here, so a later lookup by that title cannot find this
		// one.
		DialogAnswers.frame("Animation3D").dispose();

		// File > Script Editor; its Run executes the script in the console
		new SPyInterface.EditScriptAction().actionPerformed(null);
		waitFor(() -> editor() != null);
		SPythonEditor text = (SPythonEditor) editor().getTextPane();
		SwingUtilities.invokeAndWait(() -> {
			// Text and run share one event-thread task, so run sees the text just set.
			text.getTextComponent().setText("q = len('editor')\n");
			text.run();
		});
		waitFor(() -> SPyInterface._console.get("q") != null);
		assertEquals(6, SPyInterface._console.get("q").asInt());

		// Command > Compile hands the code object to the console
		JPythonFrame window = editor();
		DialogAnswers answers = DialogAnswers.answer("compiled");
		// invokeLater leaves this thread free to finish the answers while the click's dialog runs
		// on the event thread.
		SwingUtilities.invokeLater(() -> window.getMenuItem("Command", "Compile").doClick());
		answers.finish();
		waitFor(() -> SPyInterface._console.get("compiled") instanceof PyCode);

		// File > Exit asks to save the changed script, as closing it does
		answers = DialogAnswers.answer(JOptionPane.NO_OPTION);
		SwingUtilities.invokeLater(() -> window.getMenuItem("File", "Exit").doClick());
		answers.finish();
		waitFor(() -> !window.isShowing());
	}

	/**
	 * Returns the first showing JPythonFrame among the frames of this JVM, or null; editors that
	 * no longer show are skipped.
	 */
	static JPythonFrame editor() {
		for (Frame f : Frame.getFrames()) if (f instanceof JPythonFrame && f.isShowing()) return (JPythonFrame) f;
		return null;
	}
}
