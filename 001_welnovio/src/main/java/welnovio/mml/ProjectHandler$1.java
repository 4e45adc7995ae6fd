package welnovio.mml;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

	/**
	 * Swing action whose name and icon come from the caller; it views the current selection.
	 */
	class ProjectHandler$1 extends AbstractAction {
		private final ProjectHandler handler;

		ProjectHandler$1(ProjectHandler handler, String name, Icon icon) {
			super(name, icon);
			this.handler = handler;
		}

		public void actionPerformed(ActionEvent e) {
			handler.view_selected_object();
		}
	}
