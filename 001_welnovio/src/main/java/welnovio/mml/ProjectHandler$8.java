package welnovio.mml;

import javax.swing.Icon;

import welnovio.util.QueuedExecutable;
import welnovio.xml.XMLComponent;
import welnovio.xml.XMLException;

	class ProjectHandler$8 extends QueuedExecutable {
		private final ProjectHandler handler;

		ProjectHandler$8(ProjectHandler handler, String name, Icon icon) {
			super(name, icon);
			this.handler = handler;
		}

		public void execute() {
			// 3 is the model level of the tree
			XMLComponent comp = handler._projDataTree.getSelectedNode(null, 3);
			if(comp != null) {
				System.out.println("Selected node: " + comp.ID());
				// The casts assume a level-3 node is a Model whose parent is a Project; anything
				// else throws ClassCastException.
				handler._selectedModel = (Model)comp;
				handler._selectedProject = (Project) (comp.getParent());
				handler._modelSelected = true;
				// The selection is stored before dispose, so it is in place when the dialog
				// closes.
				handler.dispose();
			} else XMLException.show_error(handler._dialog, "Must select a Model.");
		}
	}
