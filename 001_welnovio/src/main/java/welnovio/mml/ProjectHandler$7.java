package welnovio.mml;

import welnovio.util.QueuedExecutable;
import welnovio.xml.XMLException;

	class ProjectHandler$7 extends QueuedExecutable {
		private final ProjectHandler handler;

		ProjectHandler$7(ProjectHandler handler) {
			this.handler = handler;
		}

		public void execute() {
			// Same confirm, destroy, exit sequence as the Swing action, run through the queue.
			if(XMLException.show_confirm(handler._dialog, "Are you sure you want to close the Workspace Manager?")) {
				handler.destroy();
				System.exit(0);
			}
		}
	}
