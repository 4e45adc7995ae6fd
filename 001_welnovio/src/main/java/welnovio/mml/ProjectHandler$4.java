package welnovio.mml;

import javax.swing.Icon;

import welnovio.util.QueuedExecutable;

	class ProjectHandler$4 extends QueuedExecutable {
		private final ProjectHandler handler;

		ProjectHandler$4(ProjectHandler handler, String name, Icon icon) {
			super(name, icon);
			this.handler = handler;
		}

		/**
		 * Queued form of the view action; it makes the same call.
		 */
		public void execute() {
			handler.view_selected_object();
		}
	}
