/*
 * Tests that a wizard looked up by name passes its entered values to a script callback only after
 * the dialog is confirmed: a scripted cancel leaves the callback unrun, and a scripted OK fills in
 * name, type and doc.
 */
package welnovio.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import welnovio.DialogAnswers;
import welnovio.xml.ScriptExecutable;
import welnovio.xml.XMLComponent;

class WizardTest {

	@Test
	void handsTheEnteredValuesToTheCallbackOnlyWhenConfirmed() throws Throwable {
		assertNull(Wizard.getWizard("No.such.wizard", null));
		Wizard w = Wizard.getWizard("Dynamic.create", null);
		w.getData("Dynamic.name").addAttribute("value", "grow");
		w.getData("Dynamic.doc").addAttribute("value", "growth");
		// Slots 0 to 2 hold name, type and doc as the callback read them, so a null slot means the
		// callback has not run.
		String[] seen = new String[3];
		ScriptExecutable callback = new ScriptExecutable() {
			public void executionCallback(String stdout, String stderr, XMLComponent executer) {
				seen[0] = (String) executer.getDataProperty("Dynamic.name", "value");
				seen[1] = (String) executer.getDataProperty("Dynamic.type", "value");
				seen[2] = (String) executer.getDataProperty("Dynamic.doc", "value");
			}
		};
		// Each scripted answer is set up before show and finished after it, wrapping the dialog it
		// answers.
		DialogAnswers cancel = DialogAnswers.answer(JOptionPane.CANCEL_OPTION);
		w.show(true, callback);
		cancel.finish();
		assertNull(seen[0]);

		DialogAnswers ok = DialogAnswers.answer(JOptionPane.OK_OPTION);
		w.show(true, callback);
		ok.finish();
		// the first choice is the default
		assertEquals("grow update growth", String.join(" ", seen));
	}
}
