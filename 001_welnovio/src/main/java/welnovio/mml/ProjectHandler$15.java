package welnovio.mml;

import welnovio.xml.ScriptExecutable;
import welnovio.xml.XMLComponent;

	class ProjectHandler$15 extends ScriptExecutable {
		private final ProjectHandler.AddModelAction action;

		ProjectHandler$15(ProjectHandler.AddModelAction action, boolean flag) {
			super(flag);
			this.action = action;
		}

		public void executionCallback(String stdout, String stderr, XMLComponent executer) {
			String name = (String) executer.getDataProperty("Model.name", "value");
			String id = (String) executer.getDataProperty("Model.id", "value");
			String doc = (String) executer.getDataProperty("Model.doc", "value");
			// The model joins the project current at callback time, and the change flag is set
			// whatever addModel does.
			action.handler.addModel(action.handler._current_project, id, name, doc);
			action.handler._changes_made = true;
		}
	}
