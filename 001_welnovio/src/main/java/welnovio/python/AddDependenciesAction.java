/*
 * Runs, as a queued task, the model object tree's addDependencies for one variable and its module,
 * beeping instead of failing when the variable, module or selection is unusable.
 */
package welnovio.python;

import javax.swing.tree.TreePath;

import welnovio.client.ModelObjectTree;
import welnovio.client.Module;
import welnovio.client.Variable;
import welnovio.util.QueuedExecutable;
import welnovio.util.SimIO;
import welnovio.xml.XMLContainer;

class AddDependenciesAction extends QueuedExecutable {
	Variable _v;
	
	AddDependenciesAction(Variable v) {
		_v = v;
	}
	
	public void execute() {
		try {
			Module m = null;
			ModelObjectTree mt = SPyInterface.getModelObjectTree();
			// With no variable given, the selected node is taken as the variable and path element
			// 1, just below the root, as its module; the chosen variable is stored, so later runs
			// reuse it.
			if (_v == null) {
				TreePath tp = mt.getTree().getSelectionPath();
				XMLContainer tn = (XMLContainer) tp.getLastPathComponent();
				XMLContainer mn = (XMLContainer) tp.getPathComponent(1);
				_v = (Variable) tn;
				m = (Module) mn;
			} else {
				m = (Module) _v.getParent();
			}
			mt.addDependencies(SPyMethods.getClient(), m, _v);
		} catch (NullPointerException err) {
			SimIO.beep();
		} catch (ClassCastException err) {
			SimIO.beep();
		} catch (IllegalArgumentException err) {
			SimIO.beep();
		}
	}
}
