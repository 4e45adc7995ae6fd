/*
 * Tests a project handler against a workbench that, before each test, is a fresh temporary
 * directory holding a copy of the SME.xml resource. One test reads that workbench and adds a
 * workspace, a project, a model and a project copy through the wizard callbacks. It then destroys
 * the handler and checks the result with a second handler that reads the file anew. One test opens
 * the tree view, views a newly added empty model and saves it from the editor's menu. One test
 * parses a project description from a string and answers the model selection dialog from a second
 * thread.
 */
package welnovio.mml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import welnovio.DialogAnswers;
import welnovio.util.SimIO;
import welnovio.xml.XMLComponent;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLData;
import welnovio.xml.XMLException;
import welnovio.xml.XMLParser;
import welnovio.xml.XMLTree;

class ProjectHandlerTest {

	@TempDir
	Path dir;

	@BeforeEach
	void workbench() throws Exception {
		// Pointing the workbench at the temporary directory makes the handler read and write its
		// files there, and the copy below gives it SME.xml to read.
		SimIO.setWorkbenchDirectory(dir.toString());
		Files.copy(getClass().getResourceAsStream("/codebase/workspace/SME.xml"), dir.resolve("SME.xml"));
	}

	@AfterEach
	void reset() {
		// Clears the static workbench directory so that nothing after this test keeps a path JUnit
		// deletes.
		SimIO.setWorkbenchDirectory(null);
	}

	/** What a wizard hands its callback: a data child with a value for each field. */
	static XMLComponent entered(String... fieldsAndValues) throws XMLException {
		XMLContainer wizard = new XMLContainer("wizard");
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			XMLData field = new XMLData(fieldsAndValues[i]);
			field.addAttribute("value", fieldsAndValues[i + 1]);
			wizard.addData(field);
		}
		return wizard;
	}

	@Test
	void readsTheWorkbenchAndWritesBackWhatItsWizardsAdd() throws Exception {
		ProjectHandler handler = ProjectHandler.create("SME", null);
		handler.readXML();
		Project demo = handler.getWorkSpace("public").getProject("demo");
		assertEquals("Demo project", demo.toString());
		assertEquals("demo", ((XMLContainer) demo).getChild(0).ID());
		// The demo project's directory is resolved under the workbench directory, here the
		// temporary one.
		assertEquals(dir + "/demo", demo.getDirectory());

		new ProjectHandler.NewWSCallback(new ProjectHandler.NewWSAction(handler), true).execute(null, entered(
				"WorkSpace.id", "mine", "WorkSpace.name", "Mine", "WorkSpace.doc", "My work",
				"WorkSpace.owner", "me", "WorkSpace.mode", "false"));
		// The new workspace is made current; the read-back below finds p1 and p2 under mine.
		handler._current_workspace = handler.getWorkSpace("mine");
		new ProjectHandler.AddProjectCallback(new ProjectHandler.AddProjectAction(handler), true).execute(null, entered(
				"Project.id", "p1", "Project.name", "P one", "Project.doc", "first"));
		// The model wizard puts m1 into p1, the project just added, as the later p1.getChild("m1")
		// shows.
		new ProjectHandler.AddModelCallback(new ProjectHandler.AddModelAction(handler), true).execute(null, entered(
				"Model.id", "m1", "Model.name", "M one", "Model.doc", "a model"));
		new ProjectHandler.CopyProjectCallback(new ProjectHandler.CopyProjectAction(handler), true).execute(null, entered(
				"Project.id", "p2", "Project.name", "P two", "Project.doc", "copy"));
		handler.destroy();

		// The second handler starts from the file alone, so whatever it finds was written back by
		// the first.
		ProjectHandler again = ProjectHandler.create("SME", null);
		again.readXML();
		WorkSpace mine = again.getWorkSpace("mine");
		assertEquals("me", mine.getProperty("owner"));
		assertEquals("My work", mine.getProperty("doc"));
		Project p1 = mine.getProject("p1");
		// Unlike demo, p1's directory lies under the codebase's workspace folder, not under the
		// workbench directory.
		assertEquals(SimIO.getCodebase() + "/workspace/p1", p1.getDirectory());
		assertEquals("M one", p1.getChild("m1").toString());
		assertEquals("copy", mine.getProject("p2").getProperty("doc"));
		// The public workspace read at the start survives the rewrite.
		assertNotNull(again.getWorkSpace("public").getProject("demo"));
	}

	@Test
	@Timeout(30) // without a file, View showed a modal error
	void viewsANewModelEmptyAndItsSaveWritesTheModelFile() throws Throwable {
		ProjectHandler handler = ProjectHandler.create("SME", null);
		// Swing work runs on the event dispatch thread; the tree shown here is the one whose
		// selection is set below.
		SwingUtilities.invokeAndWait(() -> handler.showTreeView(false));
		// Project lake gets a model fish, whose saved file is expected at
		// lake/Models/fish_module.xml under the workbench directory.
		Model fish = handler.addModel(handler.addProject(null, "lake", "lake", null, null), "fish", "fish", null);
		SwingUtilities.invokeAndWait(() -> {
			// Selection and view run in one event-thread task, so view_selected_object sees the
			// path just set.
			handler._projDataTree.setSelectionPath(XMLTree.getPath(fish));
			handler.view_selected_object();
		});
		// The editor window is found by its title.
		javax.swing.JFrame editor = (javax.swing.JFrame) DialogAnswers.frame("MML Tree");
		SwingUtilities.invokeAndWait(() -> {
			DialogAnswers.button(editor.getJMenuBar().getMenu(0).getPopupMenu(), "Save").doClick();
			editor.dispose();
			handler.dispose();
		});
		// Parsing the saved file with an MMLHandler proves the save: its root must hold a fish
		// child that is a Compound.
		XMLParser p = XMLParser.getParser(null, new MMLHandler());
		assertTrue(p.parse(dir + "/lake/Models/fish_module.xml"));
		assertTrue(((XMLContainer) p.getRootComponent()).getChild("fish") instanceof Compound);
	}

	@Test
	void parsesProjectDescriptionsAndHandsOnTheModelSelectedInItsWindow() throws Throwable {
		// Built directly, so no workbench file is read; the parse below fills workspace SME with
		// project p and its model m.
		ProjectHandler ps = new ProjectHandler("SME", 0);
		XMLParser.getParser(null, ps).parse(new StringReader(
				"<?xml version=\"1.0\"?><project id=\"p\" name=\"Pred\"><model id=\"m\" name=\"m\"/></project>"));
		// Its acronym becomes PRED, which the later assertion reads as the first child ID of
		// workspace SME.
		ps.overrideCurrentProjectAcro("PRED");
		assertTrue(ps.hasModels());
		// hasModels follows the project added last: Q has none yet, so the result turns false.
		Project other = ps.addProject(null, "Q", "Q", null, "no models yet");
		assertFalse(ps.hasModels());
		Model q1 = ps.addModel(other, "q1", "q1", null);
		assertEquals("PRED", ps.getWorkSpace("SME").getChild(0).ID());

		// The user thread polls every 20 ms until the dialog shows, then selects q1 and clicks
		// Select model on the event thread; any exception fails that thread.
		Thread user = new Thread(() -> {
			try {
				while (ps._dialog == null || !ps._dialog.isShowing()) Thread.sleep(20);
				SwingUtilities.invokeAndWait(() -> {
					ps._projDataTree.setSelectionPath(XMLTree.getPath(q1));
					DialogAnswers.button(((javax.swing.JDialog) ps._dialog).getContentPane(), "Select model").doClick();
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		user.start();
		// showTreeView(true) returns only after the dialog is answered, so the project and model
		// chosen in it can be read straight after.
		assertTrue(ps.showTreeView(true));
		assertEquals("Q", ps.selectedProject().ID());
		assertEquals("q1", ps.selectedModel().ID());
	}
}
