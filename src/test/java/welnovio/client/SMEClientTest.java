/*
 * Drives a full SMEClient against the server started once for the class, checking the model tree,
 * the Messages tab, the Control actions, Find and closing the window. Each test sets SimIO's
 * codebase through start before it calls startupClient. With stubs as the codebase the tree is
 * read from the model files there. With an empty temporary directory the tree has to come from the
 * server, and equations are loaded only when asked for. The client field keeps the latest client
 * for closeClient, and stop puts the codebase back to the working directory after all tests.
 */
package welnovio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import welnovio.util.SimIO;
import welnovio.xml.XMLContainer;

class SMEClientTest {

	/**
	 * Shared by every test in the class: started in serve and ended in stop.
	 */
	static StandInServer server;

	/**
	 * Used as the codebase in the second test, so that no model file is found locally.
	 */
	@TempDir
	Path empty;

	@BeforeAll
	static void serve() throws Exception {
		server = new StandInServer();
	}

	@AfterAll
	static void stop() {
		server.close();
		// setCodebase is called statically, so without this reset later test classes would keep
		// reading from the last codebase set here.
		SimIO.setCodebase(System.getProperty("user.dir"));
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for at most 250 tries, about 5 seconds; the assertion then fails a
		// condition never met instead of leaving the test hanging.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) Thread.sleep(20);
		assertTrue(condition.getAsBoolean());
	}

	SMEClient client;

	/** A client the test left open is closed, so that the one-client server takes the next. */
	@AfterEach
	void closeClient() throws Exception {
		// isDisplayable is false once the window was closed, so a client the test already closed
		// is not closed twice.
		if (client != null && client._sme_interface._frame.isDisplayable()) close(client);
	}

	SMEClient start(String codebase) {
		SimIO.setCodebase(codebase);
		// Assigning the field here is what lets closeClient find the client if an assertion fails
		// later.
		return client = SMEClient.startupClient(Integer.toString(server.port), "127.0.0.1", "demo.demo", "base",
				false, true, false, 0, 0);
	}

	static String names(XMLContainer c) {
		StringBuffer s = new StringBuffer();
		// Joins child IDs with single spaces, e.g. children prey and predator give "prey
		// predator"; no children give "".
		for (int i = 0; i < c.getChildCount(); i++) s.append(i == 0 ? "" : " ").append(c.getChild(i).ID());
		return s.toString();
	}

	static JTree tree(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTree) return (JTree) child;
			// Depth-first over nested containers, in component order; the first JTree found wins.
			if (child instanceof Container && tree((Container) child) != null) return tree((Container) child);
		}
		return null;
	}

	static void close(SMEClient client) throws Exception {
		// invokeAndWait returns only after the closing handlers ran on the event thread, so the
		// caller's assertions see their effects.
		SwingUtilities.invokeAndWait(() -> client._sme_interface._frame.dispatchEvent(
				new WindowEvent(client._sme_interface._frame, WindowEvent.WINDOW_CLOSING)));
	}

	@Test
	void loadsTheModelTreeFromTheModelFilesAndRunsTheModelFromTheControlTab() throws Exception {
		start(new File("stubs").getAbsolutePath());
		assertTrue(client.gLoggedIn);
		XMLContainer root = client.getTreeRoot();
		assertEquals("prey predator", names(root));
		XMLContainer prey = (XMLContainer) root.getChild(0);
		assertEquals("N growth", names(prey));
		Variable n = (Variable) prey.getChild(0);
		assertTrue(n.isSpatial());
		assertEquals("N = 40", ((Action) n.getChild(0)).getCode());
		assertTrue(client._sme_interface._frame.isShowing());
		assertEquals("Configure", client._sme_interface._tabs.getTitleAt(client._sme_interface._tabs.getSelectedIndex()));

		// the Messages tab shows the server's messages under the step that gave them
		TreeModel messages = tree(client.getMessageReader().getPanel()).getModel();
		// Server messages arrive asynchronously, so the tree is polled until the first step shows
		// up.
		waitFor(() -> messages.getChildCount(messages.getRoot()) > 0);
		Object runModel = messages.getChild(messages.getRoot(), 0);
		assertEquals("run model", runModel.toString());
		assertTrue(messages.getChild(runModel, 0).toString().contains("demo.demo"));

		// Control: init, then a step of the time step field's length, then a run to the stop time
		VariableInformationPanel control = client._variableInformationPanel;
		new VariableInformationPanel.InitAction(control).execute();
		control._timestepAVP.setValue("0.5");
		new VariableInformationPanel.StepAction(control).execute();
		// The step moves time from 0 by the 0.5 just set in the time step field.
		waitFor(() -> "0.5".equals(control._timeAVP.getValue()));
		control._stop_timeAVP.setValue("2.0");
		new VariableInformationPanel.RunAction(control).execute();
		// The run goes on from 0.5 until the stop time of 2.0.
		waitFor(() -> "2.0".equals(control._timeAVP.getValue()));
		assertEquals(2.0f, client.sme_current_time());

		// Find selects the next variable whose name contains the text, the first one included
		// (the selection is read at once, as a later tree reload may clear it)
		ModelObjectTree tree = control.getModelObjectTree();
		String[] found = new String[2];
		// Runs on the event thread because the tree's selection is Swing state.
		SwingUtilities.invokeAndWait(() -> {
			tree.selectNextVariableContaining("N");
			found[0] = ((XMLContainer) tree.getSelectionPath().getLastPathComponent()).ID();
			tree.selectNextVariableContaining("ee");
			found[1] = ((XMLContainer) tree.getSelectionPath().getLastPathComponent()).ID();
		});
		assertEquals("N", found[0]);
		assertEquals("feeding", found[1]);

		// closing the window ends the model on the server
		close(client);
		assertFalse(client._sme_interface._frame.isDisplayable());
		// A null model shows the model was ended on closing.
		assertNull(client.get_model());
	}

	@Test
	void buildsTheTreeFromTheServerWithoutModelFilesAndLoadsEquationsFromIt() throws Exception {
		start(empty.toString());
		XMLContainer root = client.getTreeRoot();
		assertEquals("prey predator", names(root));
		Module prey = (Module) root.getChild(0);
		Variable n = (Variable) prey.getChild(0);
		// No actions yet: they come from the server only on request.
		assertEquals(0, n.nActions());
		// Fetches N's equations from the server, giving the two actions N_init and N_flow.
		client.getModelObjectTree().addDependencies(client, prey, n);
		assertEquals("N_init N_flow", names(n));
		Action flow = (Action) n.getChild(1);
		assertTrue(flow.getCode().contains("growth"));
		// Padding with spaces makes "growth" match a whole dependency name, not part of a longer
		// one.
		assertTrue((" " + names(flow) + " ").contains(" growth "));
		// The first call returns true and a second call returns false, as asserted below.
		assertTrue(prey.getVariableInfo(client, false));
		assertTrue(n.isSpatial());
		assertFalse(prey.getVariableInfo(client, false));
		close(client);
	}
}
