package welnovio.mml;

import welnovio.xml.ScriptExecutable;
import welnovio.xml.XMLComponent;

	class ProjectHandler$12 extends ScriptExecutable {
		private final ProjectHandler.AddProjectAction action;

		ProjectHandler$12(ProjectHandler.AddProjectAction action, boolean flag) {
			super(flag);
			this.action = action;
		}

		public void executionCallback(String stdout, String stderr, XMLComponent executer) {
			String name = (String) executer.getDataProperty("Project.name", "value");
			String id = (String) executer.getDataProperty("Project.id", "value");
			String doc = (String) executer.getDataProperty("Project.doc", "value");
			// The project directory is the root's workspace folder plus the id: root "/data" and
			// id "p1" give "/data/workspace/p1".
			String pdir = action.handler._root_directory + "/workspace/" + id;
			// Goes into whichever workspace is current when the script finishes.
			action.handler.addProject(action.handler._current_workspace, id, name, pdir, doc);
			action.handler._changes_made = true;
		}
	}
