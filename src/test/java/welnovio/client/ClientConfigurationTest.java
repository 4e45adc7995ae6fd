/*
 * Drives SMEClient against a StandInServer on a loopback port, and control panels built with no
 * server, through the client's tabs, configuration windows and actions. Swing components are
 * touched only inside invokeAndWait, and waitFor polls for effects that arrive on other threads,
 * such as data sent back by the server. One server serves every test while each test starts its
 * own client, which is closed after it if its frame is still displayable.
 */
package welnovio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import welnovio.DialogAnswers;
import welnovio.dataview.ViewserverControlPanel;
import welnovio.util.DataSet;
import welnovio.util.SimIO;
import welnovio.xml.XMLComponent;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLTree;

class ClientConfigurationTest {

	static StandInServer server;
	SMEClient client;

	@BeforeAll
	static void serve() throws Exception {
		server = new StandInServer();
		// The codebase is set to the stubs folder, taken as an absolute path from the working
		// directory.
		SimIO.setCodebase(new File("stubs").getAbsolutePath());
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	@AfterEach
	void closeClient() throws Exception {
		// client stays null in tests that only build a panel, and a frame already disposed is not
		// closed again.
		if (client != null && client._sme_interface._frame.isDisplayable()) SMEClientTest.close(client);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		SMEClientTest.waitFor(condition);
	}

	SMEClient start(int mode) {
		// The port goes in as a string; mode 0 opens the usual tabs, while mode 1 opens the
		// Configure tab alone.
		return client = SMEClient.startupClient(Integer.toString(server.port), "127.0.0.1", "demo.demo", "base",
				false, true, false, mode, 0);
	}

	static String configuration(Variable v) {
		StringBuffer s = new StringBuffer();
		// Joins the data items with ", ", as in "rm prey_start.map, p 1.5".
		for (int i = 0; i < v.getDataCount(); i++) s.append(i == 0 ? "" : ", ").append(v.getData(i));
		return s.toString();
	}

	@Test
	void showsAndChangesTheVariablesConfigurationOnTheServer() throws Exception {
		start(0);
		Variable n = client.getVariable("prey.N");
		Variable growth = client.getVariable("prey.growth");
		// from the scenario's configuration file
		assertEquals("rm prey_start.map", configuration(n));
		assertEquals(5, growth._initMode);
		assertEquals(0.3f, growth.Value());

		VariableConfigPanel window = new VariableConfigPanel(n, client._configPanel);
		window._command.setText("p 1.5");
		// Add appends the typed command to the configuration and applies it, so the value becomes
		// 1.5.
		SwingUtilities.invokeAndWait(() -> DialogAnswers.button(window._frame.getContentPane(), "Add").doClick());
		assertEquals("rm prey_start.map, p 1.5", configuration(n));
		assertEquals(1.5f, n.Value());
		// Row 0 holds the first command, rm prey_start.map, which Delete then removes.
		window._table.setRowSelectionInterval(0, 0);
		SwingUtilities.invokeAndWait(() -> DialogAnswers.button(window._frame.getContentPane(), "Delete").doClick());
		assertEquals("p 1.5", configuration(n));
		window._frame.dispose();

		// Refresh shows the server's state
		client.sme_configure_variable("prey", "growth", VariableConfigPanel.command("p 0.4"));
		client._configPanel.refresh();
		assertEquals("p 0.4", configuration(growth));
		assertEquals(0.4f, growth.Value());
	}

	@Test
	void leavingTheConfigureTabOpensTheModelAndTheViewTabWhoseDataFollowsEditsAndSteps() throws Exception {
		start(0);
		JTabbedPane tabs = client._sme_interface._tabs;
		// Leaving Configure makes the client initialize and add a View tab off the event thread,
		// hence the wait; editing is then turned off.
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab("Control")));
		waitFor(() -> client.initialized() && tabs.indexOfTab("View") >= 0);
		assertFalse(client._configPanel._editingEnabled);
		ViewserverControlPanel view = client.getViewserver();
		assertTrue(view.getPort() > 0);

		VariableInformationPanel control = client._variableInformationPanel;
		ModelObjectTree tree = control.getModelObjectTree();
		// Find keeps the variable selected when the module's first expansion fetches its data
		SwingUtilities.invokeAndWait(() -> tree.selectNextVariableContaining("eed"));
		waitFor(() -> tree.getModule("predator")._variableInfo);
		// The pause lets late updates from that fetch land before the check.
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("feeding", ((XMLContainer) tree.getSelectionPath().getLastPathComponent()).ID());
			assertEquals(tree.getTree().getRowForPath(tree.getSelectionPath()), tree.getTreeTable().getSelectedRow());
		});
		new VariableInformationPanel.InitAction(control).execute();
		Module prey = tree.getModule("prey");
		// prey's data is fetched before it is expanded, so its variables are there to select.
		assertTrue(prey.getVariableInfo(client, true));
		SwingUtilities.invokeAndWait(() -> tree.expand(prey));
		select(tree, (Variable) tree.getVariable(prey, "N"));

		// Edit: the variable's data in a spreadsheet whose edits reach the server
		new VariableInformationPanel.EditAction(control, control).execute();
		// Edit makes a data set named N holding one entry.
		waitFor(() -> dataset("N") != null && dataset("N").size() == 1);
		DataSet n = dataset("N");
		assertTrue(n.edit());
		waitFor(() -> editTable() != null);
		javax.swing.JTable table = editTable();
		// row 0, column 1 of the grid is table column 2
		String[] dump = new String[1];
		// Setting "9" in the spreadsheet sends the edit to the server, which answers with a second
		// entry; the dumps check that cell 0,1 is 9.0 on the server and cell 1,0 is not, so only
		// the edited cell changed.
		SwingUtilities.invokeAndWait(() -> table.getModel().setValueAt("9", 0, 2));
		// the server sends the changed values at once
		waitFor(() -> n.size() == 2);
		assertEquals(9.0f, n.getValue(0, 1, n.getEntry(1)), 0.01f);
		client.sme_var_dump_data("prey", "N", 0, 1, dump);
		assertEquals("9.0", dump[0]);
		client.sme_var_dump_data("prey", "N", 1, 0, dump);
		assertFalse("9.0".equals(dump[0]));
		// Stepping moves to time 1, and the edited value stays close to 9 there.
		new VariableInformationPanel.StepAction(control).execute();
		waitFor(() -> n.lastEntry().time() == 1.0f);
		assertTrue(n.getValue(0, 1, n.lastEntry()) > 8.9f);

		// Animate: the variable's data follows the steps
		select(tree, (Variable) tree.getVariable(prey, "growth"));
		// With growth selected, this action makes a data set named growth whose last entry reaches
		// time 2 after the next step.
		new VariableInformationPanel.PipeViewServerAction(control).execute();
		waitFor(() -> dataset("growth") != null && dataset("growth").size() == 1);
		new VariableInformationPanel.StepAction(control).execute();
		waitFor(() -> dataset("growth").lastEntry().time() == 2.0f);
	}

	/** Selects the variable's row, once the table shows the rows of the expanded tree. */
	static void select(ModelObjectTree tree, Variable v) throws Exception {
		// The empty invokeAndWait calls drain pending events, so the table has the expanded rows
		// before the selection and has followed it afterwards.
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> tree.getTree().setSelectionPath(ModelObjectTree.getPath(v)));
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** The spreadsheet that Edit opened for prey.N (its dataset is named N). */
	static javax.swing.JTable editTable() {
		// The Edit window is found among all showing frames by its title prefix.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof javax.swing.JFrame && ((javax.swing.JFrame) w).getTitle().startsWith("N: prey.N"))
				return findJTable(((javax.swing.JFrame) w).getContentPane());
		return null;
	}

	static DataSet dataset(String name) {
		DefaultMutableTreeNode root = DataSet.getRoot();
		// Simulations are scanned from the last one back, so the newest data set of that name wins
		// over those left by earlier tests.
		for (int i = root.getChildCount() - 1; i >= 0; i--) {
			DefaultMutableTreeNode sim = (DefaultMutableTreeNode) root.getChildAt(i);
			for (int j = 0; j < sim.getChildCount(); j++) {
				Object d = ((DefaultMutableTreeNode) sim.getChildAt(j)).getUserObject();
				if (d instanceof DataSet && name.equals(d.toString())) return (DataSet) d;
			}
		}
		return null;
	}

	static javax.swing.JTable findJTable(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof javax.swing.JTable) return (javax.swing.JTable) child;
			// A container that holds a table is searched twice, once to test and once to return;
			// the first table depth first is the result.
			if (child instanceof java.awt.Container && findJTable((java.awt.Container) child) != null)
				return findJTable((java.awt.Container) child);
		}
		return null;
	}

	/** A control panel over modules prey (N, growth) and predator (P, feeding), with no server. */
	static VariableInformationPanel panel() throws Exception {
		// The panel is built on the event thread, and the array carries it out of the lambda.
		VariableInformationPanel[] panel = new VariableInformationPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new VariableInformationPanel(null, new Module("demo"), 0);
			ModelObjectTree tree = panel[0].getModelObjectTree();
			for (String[] ids : new String[][] { { "prey", "N", "growth" }, { "predator", "P", "feeding" } }) {
				Module m = tree.addModule(new Module(ids[0]));
				for (int i = 1; i < ids.length; i++) {
					Variable v = new Variable(ids[i], m);
					// Each variable processes its configurations before it is added to its module.
					v.processConfigurations();
					tree.addVariable(m, v);
				}
			}
		});
		return panel[0];
	}

	@Test
	void equationsAndFindWithNoRowOrTheRootRowSelected() throws Exception {
		VariableInformationPanel control = panel();
		ModelObjectTree tree = control.getModelObjectTree();
		// Equations beeps instead of throwing
		new VariableInformationPanel.AddDependenciesAction(control).execute();
		SwingUtilities.invokeAndWait(() -> tree.getTreeTable().setRowSelectionInterval(0, 0));
		new VariableInformationPanel.AddDependenciesAction(control).execute();
		// Find from the root searches from the first module's first variable
		SwingUtilities.invokeAndWait(() -> {
			// From the root row, Find looks from prey's first variable, so "N" selects prey's N.
			assertTrue(tree.selectNextVariableContaining("N") >= 0);
			assertEquals("N", ((XMLContainer) tree.getSelectionPath().getLastPathComponent()).ID());
		});
	}

	@Test
	void parametersHaveOneHeaderEntryAModule() throws Exception {
		ModelObjectTree tree = panel().getModelObjectTree();
		((Variable) tree.getVariable(tree.getModule("prey"), "growth"))._initMode = 5;
		DataSet parameters = tree.getParameters(null, null);
		StringBuffer names = new StringBuffer();
		for (Object entry : parameters) names.append(entry).append('|');
		assertEquals("** Module prey ** |growth|** Module predator ** |", names.toString());
	}

	@Test
	void startsWithTheConfigureTabAloneInConfigurationMode() throws Exception {
		start(1);
		JTabbedPane tabs = client._sme_interface._tabs;
		// Mode 1 shows the Configure tab and no other.
		assertEquals(1, tabs.getTabCount());
		assertEquals("Configure", tabs.getTitleAt(0));
	}

	@Test
	void choosesTheProjectAndModelOnTheServerInTheSNIStart() throws Throwable {
		// The first dialog is answered by pressing its Connect button.
		DialogAnswers connect = DialogAnswers.answer("Connect");
		// The chooser runs on its own thread because startupClient is called on this one; it picks
		// the first model of the first project in the first workspace and presses Select model.
		Thread chooser = new Thread(() -> {
			try {
				JDialog manager = null;
				// Polls every 50 ms, with no limit, for the Workspace Manager dialog.
				while (manager == null) {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().startsWith("Workspace Manager"))
							manager = (JDialog) w;
					Thread.sleep(50);
				}
				JDialog dialog = manager;
				XMLTree tree = findTree(dialog.getContentPane());
				SwingUtilities.invokeAndWait(() -> {
					XMLComponent ws = (XMLComponent) tree.getModel().getChild(tree.getModel().getRoot(), 0);
					XMLComponent project = (XMLComponent) tree.getModel().getChild(ws, 0);
					tree.setSelectionPath(XMLTree.getPath((XMLComponent) tree.getModel().getChild(project, 0)));
					DialogAnswers.button(dialog.getContentPane(), "Select model").doClick();
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		chooser.start();
		client = SMEClient.startupClient(Integer.toString(server.port), "127.0.0.1", null, "base",
				false, true, true, 0, 0);
		// finish waits for the Connect answer and rethrows any failure of the answering thread.
		connect.finish();
		assertEquals("Demo model", client.get_model());
		assertTrue(client.getTreeRoot().getChildCount() == 2);
	}

	static XMLTree findTree(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof XMLTree) return (XMLTree) child;
			// A container that holds an XMLTree is searched twice, once to test and once to
			// return.
			if (child instanceof java.awt.Container && findTree((java.awt.Container) child) != null)
				return findTree((java.awt.Container) child);
		}
		return null;
	}
}
