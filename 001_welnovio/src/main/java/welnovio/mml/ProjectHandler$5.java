package welnovio.mml;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

import welnovio.util.QueuedExecutable;
import welnovio.xml.XMLComponent;
import welnovio.xml.XMLException;

	class ProjectHandler$5 extends QueuedExecutable {
		private final ProjectHandler handler;

		ProjectHandler$5(ProjectHandler handler, String name, Icon icon) {
			super(name, icon);
			this.handler = handler;
		}

		public void execute() {
			TreePath spath = handler._projDataTree.getSelectionPath();
			// A null path means no selection, so it is checked before taking the last component.
			XMLComponent c1 = spath == null ? null : (XMLComponent) spath.getLastPathComponent();
			if(c1 != null) {
				System.out.println("Editing node: " + c1.ID());
				// Only a true result from the editor reloads the tree and marks changes.
				if(c1.editDocumentation()) {
					//Reload the Tree with the new data set
					handler._projDataTree.reload();
					// The path captured before editing is selected again after the reload.
					handler._projDataTree.setSelectionPath(spath);
					handler._changes_made = true;
				}
			} else XMLException.show_error(handler._dialog, "Must select something.");
		}
	}
