package welnovio.client;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.TreePath;

import welnovio.util.QueuedExecutable;
import welnovio.util.SimIO;

// download new data & repaint tree when model node expands.
//
class VariableDataListener extends QueuedExecutable
{
    SMEClient _client;

    VariableDataListener(SMEClient client, JTree tree) {
	super(tree);
	_client = client;
    }
    public void execute() {
	TreePath path = ((TreeExpansionEvent)_event).getPath();
	JTree tree = (JTree)_source;
	try {
	    Module m = (Module)path.getLastPathComponent();
	    if (m.getVariableInfo(_client, false)) {
		// the collapse moves a selection inside the module up to it: keep the selection
		TreePath[] selection = tree.getSelectionPaths();
		tree.collapsePath(path);
		tree.expandPath(path);
		tree.setSelectionPaths(selection);
	    }
	} catch (ClassCastException err) {
	    return; // the expanded node is not a Module.
	} catch (SNPException err) {
	    SimIO.print("Error getting Variable data: " + err);
	}
    }
}
