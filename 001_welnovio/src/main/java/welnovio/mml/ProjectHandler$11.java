package welnovio.mml;

import welnovio.xml.ScriptExecutable;
import welnovio.xml.XMLComponent;

	class ProjectHandler$11 extends ScriptExecutable {
		private final ProjectHandler.NewWSAction action;

		ProjectHandler$11(ProjectHandler.NewWSAction action, boolean flag) {
			super(flag);
			this.action = action;
		}

		public void executionCallback(String stdout, String stderr, XMLComponent executer) {
			String name = (String) executer.getDataProperty("WorkSpace.name", "value");
			String id = (String) executer.getDataProperty("WorkSpace.id", "value");
			String doc = (String) executer.getDataProperty("WorkSpace.doc", "value");
			String owner = (String) executer.getDataProperty("WorkSpace.owner", "value");
			String public_mode = (String) executer.getDataProperty("WorkSpace.mode", "value");
			
			if(action.handler._debug) System.out.println("Adding Workspace: " + name + "; " + id + " (" + doc + ") ");
			// The mode is true only for the string "true", ignoring case; anything else, including
			// null, gives false.
			WorkSpace ws = action.handler.addWorkSpace(id, name, doc, owner, Boolean.valueOf(public_mode).booleanValue());
			// Only a workspace actually returned counts as an unsaved change.
			if(ws != null) action.handler._changes_made = true;
		}
	}
