/*
 * Opens and then closes an AppContainer made without an applet, on the event thread, and checks
 * that the closing event disposes it.
 */
package welnovio.util;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class AppContainerTest {

	@Test
	void aContainerWithoutAnAppletOpensAndCloses() throws Exception {
		AppContainer ac = new AppContainer("test", null, null);
		SwingUtilities.invokeAndWait(() -> {
			ac.dispatchEvent(new WindowEvent(ac, WindowEvent.WINDOW_OPENED));
			ac.dispatchEvent(new WindowEvent(ac, WindowEvent.WINDOW_CLOSING));
		});
		assertFalse(ac.isDisplayable());
	}
}
