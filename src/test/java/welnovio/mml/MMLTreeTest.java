/*
 * Edits a copy of the sample model in the MMLTree editor the way a user would. Nodes are selected
 * on the event thread, actions run on the test thread, and DialogAnswers answers each dialog they
 * open, in order. Saved files are parsed again with MMLHandler to check that adds, deletes and
 * links survive. The close, quit and open paths are checked for when they ask to save. Tests that
 * wait on dialogs have a 60 second timeout, and the frame is disposed after each test.
 */
package welnovio.mml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import welnovio.DialogAnswers;
import welnovio.xml.XMLComponent;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLParser;
import welnovio.xml.XMLTree;

class MMLTreeTest {

	@TempDir
	Path dir;

	MMLTree tree;

	@AfterEach
	void close() {
		// tree is null when a test fails before openDemo.
		if (tree != null && tree._frame != null) tree._frame.dispose();
	}

	static XMLContainer parse(Path file) throws Exception {
		XMLParser p = XMLParser.getParser(null, new MMLHandler());
		p.parse(file.toString());
		return (XMLContainer) p.getRootComponent();
	}

	void select(XMLComponent c) throws Exception {
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(XMLTree.getPath(c)));
	}

	/**
	 * Selects the parent, queues answers for the dialogs the add opens (such as id, then type) and
	 * adds an element of the given type under the parent; finish comes after the add returns.
	 */
	void add(XMLComponent parent, int type, Object... answers) throws Throwable {
		select(parent);
		DialogAnswers dialogs = DialogAnswers.answer(answers);
		tree.addElementToSelection(type);
		dialogs.finish();
	}

	/** Opens a copy of the sample model in the editor's window. */
	MMLTree openDemo() throws Exception {
		// The model is copied into the temporary directory, so saving with no directory writes
		// there and never into the resource.
		Path file = dir.resolve("demo_module.xml");
		Files.copy(getClass().getResourceAsStream("/codebase/workspace/demo/Models/demo_module.xml"), file);
		tree = new MMLTree(file.toString(), parse(file));
		SwingUtilities.invokeAndWait(tree::display);
		return tree;
	}

	@Test
	void editsAModelAndSavesAFileThatReadsBackTheSame() throws Throwable {
		openDemo();
		Compound demo = (Compound) ((XMLContainer) tree.getRoot()).getChild("demo");
		MMLContainer prey = (MMLContainer) demo.getChild("prey");
		assertEquals(Arrays.asList("growth", "size"), prey.getPortStrings(true, false));
		// Each port lists the ends linked to it: growth to N.r and demo.rate, size to N.out and
		// P.in.
		assertEquals(Arrays.asList("N.r, demo.rate", "N.out, P.in"), prey.getPortStrings(false, true));

		// The answers give the new atom's id and then its type.
		add(demo, MMLTree.kAtom, "Q", "aux");
		Atom q = (Atom) demo.getChild("Q");
		assertEquals("aux", q.getProperty("type"));
		add(q, MMLTree.kDynamic, "Q_update", "update");
		assertEquals("update", ((Dynamic) q.getChild("Q_update")).getProperty("event"));
		// A compound is asked only for its id.
		add(prey, MMLTree.kCompound, "inner");

		Atom n = (Atom) prey.getChild("N");
		select(n.getChild("N_init"));
		DialogAnswers confirm = DialogAnswers.answer(JOptionPane.YES_OPTION);
		tree.deleteSelection();
		confirm.finish();
		assertNull(n.getChild("N_init"));

		Path saved = Files.createDirectory(dir.resolve("saved"));
		// Saving to another directory clears the change flag.
		tree.save(saved.toString());
		assertFalse(tree._changesMade);
		XMLContainer reread = parse(saved.resolve("demo_module.xml"));
		Compound demo2 = (Compound) reread.getChild("demo");
		assertEquals("update", ((XMLContainer) demo2.getChild("Q")).getChild("Q_update").getProperty("event"));
		MMLContainer prey2 = (MMLContainer) demo2.getChild("prey");
		assertEquals(prey.getPortStrings(false, true), prey2.getPortStrings(false, true));
		assertEquals(demo.getPortStrings(false, true), demo2.getPortStrings(false, true));
		assertEquals("dN/dt = r * N", ((XMLContainer) prey2.getChild("N")).getChild("N_integrate").getProperty("equation"));

		// writing the tree read back gives the same file
		Path again = Files.createDirectory(dir.resolve("again"));
		// The namespace is the directory that writeXML writes into.
		reread.setNamespace(again.toString());
		reread.writeXML("demo_module.xml", "mml", 1);
		// Byte-equal output shows that writing holds steady over a read-and-write round trip.
		assertEquals(Files.readString(saved.resolve("demo_module.xml")), Files.readString(again.resolve("demo_module.xml")));
	}

	@Test
	void deletingAnElementDropsTheLinksThatNameItSoTheSavedModelOpensAgain() throws Throwable {
		openDemo();
		Compound demo = (Compound) ((XMLContainer) tree.getRoot()).getChild("demo");
		select(demo.getChild("P"));
		DialogAnswers confirm = DialogAnswers.answer(JOptionPane.YES_OPTION);
		tree.deleteSelection();
		confirm.finish();
		// Deleting P drops its links, leaving only the one from this.rate to prey.growth.
		assertEquals("[this.rate -> prey.growth]", demo.getLinks().toString());

		// With no directory, the model is saved back to the file it was opened from.
		tree.save(null);
		MMLContainer demo2 = (MMLContainer) parse(dir.resolve("demo_module.xml")).getChild("demo");
		assertEquals("[this.rate -> prey.growth]", demo2.getLinks().toString());
		// The port that was linked to P now lists nothing.
		assertEquals(Arrays.asList("prey.growth", ""), demo2.getPortStrings(false, true));
	}

	@Test
	void addsOnlyTheChildrenEachElementTakes() throws Throwable {
		openDemo();
		Compound demo = (Compound) ((XMLContainer) tree.getRoot()).getChild("demo");
		Atom n = (Atom) ((XMLContainer) demo.getChild("prey")).getChild("N");
		Atom p = (Atom) demo.getChild("P");

		// a state Atom takes init and integrate Dynamics, no update
		add(n, MMLTree.kDynamic, "N_update", "update", JOptionPane.OK_OPTION);
		// The refusal was a message answered with OK, and no Dynamic was added.
		assertNull(n.getChild("N_update"));
		add(n, MMLTree.kDynamic, "N_init2", "init");
		assertEquals("init", n.getChild("N_init2").getProperty("event"));
		// other Atoms take update Dynamics only
		add(p, MMLTree.kDynamic, "P_integrate", "integrate", JOptionPane.OK_OPTION);
		assertNull(p.getChild("P_integrate"));
		// Compounds and Atoms go under Compounds only, Dynamics under Atoms only
		add(p, MMLTree.kCompound, JOptionPane.OK_OPTION);
		add(p, MMLTree.kAtom, JOptionPane.OK_OPTION);
		add(demo, MMLTree.kDynamic, JOptionPane.OK_OPTION);
		// Each wrong placement above showed a message closed with OK; p still has the one child it
		// started with.
		assertEquals(1, p.getChildCount());
		assertNull(demo.getChild("P_integrate"));
		// a cancelled type adds nothing
		add(demo, MMLTree.kAtom, "R", null);
		// A type dialog answered with null adds no atom.
		assertNull(demo.getChild("R"));
	}

	/** Runs action while the dialogs it opens get these answers. */
	static void answering(Runnable action, Object... answers) throws Throwable {
		DialogAnswers dialogs = DialogAnswers.answer(answers);
		action.run();
		dialogs.finish();
	}

	/** Presses the editor window's close button. */
	void closeWindow(Object... answers) throws Throwable {
		// The close event is posted with invokeLater so the test thread can go on to answer the
		// dialog it opens; the empty invokeAndWait then waits until the event thread has handled
		// it.
		answering(() -> SwingUtilities.invokeLater(() -> tree._frame.dispatchEvent(new WindowEvent(tree._frame, WindowEvent.WINDOW_CLOSING))), answers);
		SwingUtilities.invokeAndWait(() -> {});
	}

	void deleteP(Compound demo) throws Throwable {
		select(demo.getChild("P"));
		// Deleting P leaves the model changed, so closing asks to save.
		answering(tree::deleteSelection, JOptionPane.YES_OPTION);
	}

	@Test
	@Timeout(60)
	void editWithNothingSelectedWarns() throws Throwable {
		openDemo();
		SwingUtilities.invokeAndWait(tree::clearSelection);
		// Editing with nothing selected shows a warning, closed with OK.
		answering(tree::editSelection, JOptionPane.OK_OPTION);
	}

	@Test
	@Timeout(60)
	void quitAsksToSaveAnAddedElement() throws Throwable {
		openDemo();
		Compound demo = (Compound) ((XMLContainer) tree.getRoot()).getChild("demo");
		add(demo, MMLTree.kAtom, "Q", "aux");
		// YES saves before quitting, so the file parsed again has Q.
		answering(() -> tree.new QuitAction().actionPerformed(null), JOptionPane.YES_OPTION);
		assertFalse(tree._frame.isDisplayable());
		assertNotNull(((XMLContainer) parse(dir.resolve("demo_module.xml")).getChild("demo")).getChild("Q"));
	}

	@Test
	@Timeout(60)
	void closingTheSaveQuestionCancelsCloseQuitAndTheWindowButton() throws Throwable {
		openDemo();
		deleteP((Compound) ((XMLContainer) tree.getRoot()).getChild("demo"));
		// Closing the save question (CLOSED_OPTION) cancels: the model stays, and below, the
		// window stays up.
		answering(() -> tree.new CloseAction().actionPerformed(null), JOptionPane.CLOSED_OPTION);
		assertNotNull(tree.getRoot());
		answering(() -> tree.new QuitAction().actionPerformed(null), JOptionPane.CLOSED_OPTION);
		assertTrue(tree._frame.isShowing());
		closeWindow(JOptionPane.CLOSED_OPTION);
		assertTrue(tree._frame.isShowing());
		// no closes the model unsaved, and leaves nothing to ask about
		answering(() -> tree.new CloseAction().actionPerformed(null), JOptionPane.NO_OPTION);
		assertNull(tree.getRoot());
		closeWindow();
		assertFalse(tree._frame.isDisplayable());
	}

	@Test
	@Timeout(60)
	void openAsksAboutTheChangesAndKeepsTheTreeWhenTheFileDoesNotParse() throws Throwable {
		openDemo();
		XMLComponent root = tree.getRoot();
		deleteP((Compound) ((XMLContainer) root).getChild("demo"));
		Path broken = Files.writeString(dir.resolve("broken_module.xml"), "<mml>\n<compound id=\"broken\">\n");
		// The answers are the file to open, NO to saving the changes and OK to the parse error;
		// the old tree is kept.
		answering(() -> tree.new OpenAction().actionPerformed(null), broken.toFile(), JOptionPane.NO_OPTION, JOptionPane.OK_OPTION);
		assertEquals(root, tree.getRoot());

		Path other = Files.writeString(dir.resolve("other_module.xml"), "<mml>\n<compound id=\"other\">\n</compound>\n</mml>\n");
		// This file parses, so after NO to the save question the new model replaces the old.
		answering(() -> tree.new OpenAction().actionPerformed(null), other.toFile(), JOptionPane.NO_OPTION);
		assertNotNull(((XMLContainer) tree.getRoot()).getChild("other"));
		// the opened file has no changes: the window closes without asking
		closeWindow();
		assertFalse(tree._frame.isDisplayable());
	}
}
