package welnovio.mml;

import welnovio.xml.ScriptExecutable;
import welnovio.xml.XMLComponent;

	class ProjectHandler$16 extends ScriptExecutable {
		private final ProjectHandler.CopyProjectAction action;

		ProjectHandler$16(ProjectHandler.CopyProjectAction action, boolean flag) {
			super(flag);
			this.action = action;
		}

		/**
		 * Only the new name, id and doc are read; the copy is registered like a new project in the
		 * current workspace.
		 */
		public void executionCallback(String stdout, String stderr, XMLComponent executer) {
			String name = (String) executer.getDataProperty("Project.name", "value");
			String id = (String) executer.getDataProperty("Project.id", "value");
			String doc = (String) executer.getDataProperty("Project.doc", "value");
			// Same root/workspace/id directory layout as a new project.
			String pdir = action.handler._root_directory + "/workspace/" + id;
			action.handler.addProject(action.handler._current_workspace, id, name, pdir, doc);
			action.handler._changes_made = true;
		}
	}
