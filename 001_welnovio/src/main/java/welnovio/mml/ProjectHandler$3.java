package welnovio.mml;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

	class ProjectHandler$3 extends WindowAdapter {
		private final ProjectHandler handler;

		ProjectHandler$3(ProjectHandler handler) {
			this.handler = handler;
		}

		/**
		 * Closing the window tears down the handler with no confirmation and no exit.
		 */
		public void windowClosing(WindowEvent e) {
			handler.destroy();
		}
	}
