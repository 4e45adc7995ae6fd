package welnovio.mml;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import welnovio.xml.XMLException;

	class ProjectHandler$2 extends AbstractAction {
		private final ProjectHandler handler;

		ProjectHandler$2(ProjectHandler handler) {
			this.handler = handler;
		}

		public void actionPerformed(ActionEvent e) {
			// Teardown runs before exit; declining the prompt does nothing.
			if(XMLException.show_confirm(handler._dialog, "Are you sure you want to close the Workspace Manager?")) {
				handler.destroy();
				System.exit(0);
			}
		}
	}
