package welnovio.util;

import java.awt.Toolkit;
import java.util.ListIterator;

import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Manages a list of SimulationData objects. Each SimulationData contains
 * all data from a single simulation.
  */
class SimulationDataTree {
	protected JTree _simtree;

	protected DefaultTreeModel _treeModel;

  /**
   * Simulations are children of this root, datasets are grandchildren, and entries sit below the
   * datasets.
   */
  protected RepairedMutableTreeNode _top_simnode =
    new RepairedMutableTreeNode ("SimRuns");

  protected RepairedMutableTreeNode _currentSimulation;

  protected int simulation_index = 0;
  private Toolkit _toolkit = Toolkit.getDefaultToolkit ();

  /**
   * Built when the class loads, so the shared JTree exists before the first get().
   */
  private static SimulationDataTree _dataTree = new SimulationDataTree ();

	public SimulationDataTree () {
		_treeModel = new DefaultTreeModel (_top_simnode);
		_simtree = new JTree (_treeModel);
		_simtree.setCellRenderer (new DataTreeCellRenderer ());
		_simtree.getSelectionModel ().setSelectionMode
			(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

	}

  public JTree getTree () { return _simtree; }
  public RepairedMutableTreeNode getRoot () { return _top_simnode; }

	/**
	 * Returns the shared SimulationDataTree.
	 */
  public static SimulationDataTree get () { return _dataTree; }

  public void clear () {
    _top_simnode.removeAllChildren ();
    _treeModel.reload ();
  }

  public void addTreeModelListener (TreeModelListener l) {
    _treeModel.addTreeModelListener (l);
  }

	/** Deletes indicated tree node and any descendants. Tree paths indicate
		a simulation, dataset, or variable.
		Does not search.
		If called with a treepath argument, deletes the indicated node. If called
		with null, takes the current selection of the tree. Beeps if there is
		nothing to delete.
	*/
	public void removeCurrentNode (TreePath tp) {
		TreePath currentSelection = (tp==null) ? _simtree.getSelectionPath () : tp;
    if (currentSelection != null) {
      RepairedMutableTreeNode currentNode =
        (RepairedMutableTreeNode) (currentSelection.getLastPathComponent ());
      MutableTreeNode parent = (MutableTreeNode)(currentNode.getParent ());
      // The root has no parent, so it is never removed. It and an empty selection fall through to
      // the beep.
      if (parent != null) {
        _treeModel.removeNodeFromParent (currentNode);
				return;
      }
    }
    _toolkit.beep ();
  }

	/**
	 * Deletes all selected nodes. Similar to removeCurrentNode(), but
	 * only removes Datasets and Simulations, destroying their data listeners.
	 * Variables cannot be removed in this way; selecting one beeps and stops.
	 * Does not search! Manually walks to collect data about what to delete.
	 */
	public void deleteSelectedNodes () {
		int nSelections = _simtree.getSelectionCount ();
		if (nSelections <= 0) return;
		// The paths are taken once up front, so removing nodes inside the loop does not shorten
		// this array.
		TreePath[] tps = _simtree.getSelectionPaths ();
		for (int i=0; i<nSelections; i++) {
			TreePath tp = tps[i];
			// The root counts in the path, so a count of 3 is a dataset and 2 is a simulation. The
			// root (1) or an entry (4) beeps and stops, but selections handled earlier stay
			// deleted.
			if (tp.getPathCount () == 3) {
				RepairedMutableTreeNode tn =
					(RepairedMutableTreeNode) tp.getLastPathComponent ();
				DataSet d = (DataSet)(tn.getUserObject ());
				d.destroyDataListeners ();
				d.clear ();
				// Deleted datasets and simulations are replaced by a "deleted" placeholder at the
				// same position. DataSets store their node and simulation positions, and
				// getDataSetNode() and getSimulationNode() look nodes up by those numbers without
				// searching, so sibling positions must never shift.
				deleteDataSet ((DataSetNode) tn);
			} else if (tp.getPathCount () == 2) {
				RepairedMutableTreeNode tn =
					(RepairedMutableTreeNode) tp.getLastPathComponent ();
				int cc = tn.getChildCount ();
				for (int j=0; j<cc; j++) {
					RepairedMutableTreeNode tnc = (RepairedMutableTreeNode) tn.getChildAt (j);
					DataSet d = (DataSet)(tnc.getUserObject ());
					d.destroyDataListeners ();
					d.clear ();
				}
				deleteSimulation (tn);
			} else {
				_toolkit.beep ();
				return;
			}
		}
	}



	/**
	 * Adds a simulation to the list of simulation nodes and makes it the
	 * current simulation.
	 */
  public RepairedMutableTreeNode addSimulation (String proj_name,
                                     String model_name, String proj_path) {
    SimulationData sd = new SimulationData (proj_name, model_name, proj_path);
    _currentSimulation = new RepairedMutableTreeNode (sd);
    // sd.simIndex() must lie between 0 and the root's current child count.
    _treeModel.insertNodeInto (_currentSimulation, _top_simnode, sd.simIndex ());
    return _currentSimulation;
  }


  /**
   * Appends a simulation and its valid datasets to the end of the tree.
   */
  public RepairedMutableTreeNode appendSimulation (SimulationData sd) {
		RepairedMutableTreeNode tn = new RepairedMutableTreeNode (sd);
		// Using the current child count puts the simulation at the end, and its index is then
		// changed to match that position.
		int simIndex = _top_simnode.getChildCount ();
		_treeModel.insertNodeInto (tn, _top_simnode, simIndex);
		sd.setSimIndex (simIndex);
		for (int i=0; i < sd.size (); i++) {
			DataSet d = (DataSet)sd.get (i);
			if (d != null && d.isValid ()) {
				// Passing -1 appends. Skipped datasets get no node, so later ones take lower
				// positions. For example, datasets [valid, invalid, valid] end up at node
				// positions 0 and 1.
				addDataSet (d, -1, simIndex);
			}
		}
		return tn;
  }

  /**
   * Replaces simulation with a placeholder marked as deleted and closes
   * its animation control panel.
   */
  public RepairedMutableTreeNode deleteSimulation (RepairedMutableTreeNode sn) {
    SimulationData sd = (SimulationData) sn.getUserObject ();
    // Closed while the index is still known, before the node leaves the tree.
    AnimationControlPanel.closeControlPanel(sd.simIndex());
    _treeModel.removeNodeFromParent (sn);
    SimulationData sd1 = new SimulationData (sd.simIndex (), "deleted");
		RepairedMutableTreeNode dn = new RepairedMutableTreeNode (sd1);
		_treeModel.insertNodeInto (dn, _top_simnode, sd.simIndex ());
		return dn;
  }

  /**
   * Replaces dataset with a placeholder marked as deleted.
   */
	public RepairedMutableTreeNode deleteDataSet (DataSetNode dn) {
			RepairedMutableTreeNode parent = (RepairedMutableTreeNode)(dn.getParent ());
			DataSet d = (DataSet)dn.getUserObject ();
			short dsetindex = d.getDSetNodeIndex ();
			SimulationData sd = (SimulationData)(parent.getUserObject ());
			DataSet dd = new DataSet (d.index (), dsetindex,
																			 d.getSimNodeIndex (),	"deleted");
			DataSetNode dn1 = new DataSetNode (dd);
			_treeModel.removeNodeFromParent (dn);
			// Removing and then inserting at the same index keeps siblings in place. The
			// SimulationData element is replaced as well, at its own place, which differs from the
			// node's where appendSimulation skipped invalid datasets.
			_treeModel.insertNodeInto (dn1, parent, dsetindex);
			for (int i=0; i < sd.size (); i++)
				if (sd.get (i) == d) sd.setElementAt (dd, i);
			d.clear ();
			return dn1;
  }

	/**
	 * Does not search for the user object containing the data. With a
	 * negative simIndex, the DataSet is added to the current simulation.
	 * If there is no such simulation, returns false.
	 * @param d DataSet to be added in a node
	 * @param dsetIndex int index of dataset in tree, negative to append
	 * @param simIndex int index of simulation in tree, negative for current
	 */
  public boolean addDataSet (DataSet d, int dsetIndex, int simIndex) {
		DataSetNode childNode = new DataSetNode (d);
		// A negative simIndex with no current simulation gives null and a false return.
		RepairedMutableTreeNode sim_node = simIndex < 0 ? _currentSimulation :
      (RepairedMutableTreeNode)_top_simnode.getChildAt (simIndex);
		if (sim_node == null) {
      SimIO.print (" Attempt to add DataSet to non-existent Simulation: " + simIndex);
			return false;
    }
		SimulationData sd = (SimulationData) sim_node.getUserObject ();
    int nodeIndex = dsetIndex < 0 ? sim_node.getChildCount () : dsetIndex;
		_treeModel.insertNodeInto (childNode, sim_node, nodeIndex);
		// Stores the node position and the owning simulation's index in the DataSet, and later
		// lookups rely on these. They must match the tree.
		d.setNodeIndex ((short)nodeIndex, (short) sd.simIndex ());
		if (_simtree.isVisible ()) {
			_simtree.expandPath (new TreePath (sim_node.getPath ()));
			_simtree.scrollPathToVisible (new TreePath (childNode.getPath ()));
		}
		// add the dataset's entries as child nodes
		for (int i=0; i<d.size (); i++) {
			DataEntry de = d.getEntry (i);
			if (de != null) {
				addEntry (childNode, de);
			}
		}
		return true;
  }

  public int addEntry (DataSet d, DataEntry de) {
    DataSetNode dset_node = getDataSetNode (d);
    return addEntry (dset_node, de);
  }

	// Adds an entry to a DataSet
  public int addEntry (DataSetNode dset_node, DataEntry de) {
		// -1 signals that there is no node to add to.
		if (dset_node == null) return -1;
		RepairedMutableTreeNode childNode = new RepairedMutableTreeNode (de);
		int index = dset_node.getChildCount ();
		_treeModel.insertNodeInto (childNode, dset_node, index);
		dset_node.fireEntryAdded (index);
		return index;
  }

	/**
   * Returns the current simulation. May be null if there is none. Throws
   * *No* exceptions
   *
   *@return    The currentSimulation value
   */
	public SimulationData getCurrentSimulation () {
		try {
      // If there is no current simulation, the null dereference lands in the catch and returns
      // null.
      return (SimulationData) _currentSimulation.getUserObject ();
		} catch (NullPointerException err) {
			return null;
		}
	}

  /**
   *  Gets a dataset of the current simulation
   *
   *@param  dsetIndex  index of the dataset
   *@return    The dataSet value, or null if there is no current simulation
   */
  public DataSet getDataSet (int dsetIndex) {
    DataSet d = null;
		try {
			// d stays null when there is no current simulation.
			d = getCurrentSimulation ().getDataSet (dsetIndex);
		} catch (NullPointerException err) {
			SimIO.print ("No simulation exists, can't get dataset");
		}
    return d;
	}

	/**
	 * Gets the DataSetNode for any given dataset
	 */
	public DataSetNode getDataSetNode (DataSet d) {
		RepairedMutableTreeNode tn = getSimulationNode (d);
		int dset_index = d.getDSetNodeIndex ();
		return ((DataSetNode) tn.getChildAt (dset_index));
	}

	/**
	 * Gets the SimulationNode for any given dataset
	 */
	public RepairedMutableTreeNode getSimulationNode (DataSet d) {
		int sim_index = d.getSimNodeIndex ();
		return (RepairedMutableTreeNode)_top_simnode.getChildAt (sim_index);
	}

	/**
	 *Gets an iterator to run over all of the datasets of the current simulation
	 *
	 *@return    Iterator to the datasets, or null if there is no current simulation
	 */
	public ListIterator getDatasetIterator () {
		ListIterator l = null;
		try {
			l = getCurrentSimulation ().getDatasetIterator ();
		} catch (NullPointerException err) {
			SimIO.print ("No simulation exists, can't get DatasetIterator");
		}
    return l;
  }

}
