package welnovio.mml;

import welnovio.util.QueuedExecutable;
import welnovio.xml.XMLComponent;
import welnovio.xml.XMLException;

	class ProjectHandler$6 extends QueuedExecutable {
		private final ProjectHandler handler;

		ProjectHandler$6(ProjectHandler handler) {
			this.handler = handler;
		}

		public void execute() {
			XMLComponent c1 = handler._projDataTree.getSelectedNode();
			if(c1 != null) {
				//Only remove objects if current user owns them...
				if(c1.isOwner()) {
					// Ownership is checked first, so non-owners never see the confirm dialog.
					if(XMLException.show_confirm(handler._dialog, "Are you sure you want to remove this Component?")) {
						System.out.println("Removing component "+c1.ID());
						// Removal and the change flag happen only after both the ownership check
						// and the confirmation pass.
						handler._projDataTree.removeCurrentNode();
						handler._changes_made = true;
					}
				} else XMLException.show_error(handler._dialog, "Can't remove a component that you don't own.");
			} else XMLException.show_error(handler._dialog, "Must select something.");
		}
	}
