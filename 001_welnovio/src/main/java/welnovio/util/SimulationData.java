package welnovio.util;

import java.util.ListIterator;
import java.util.Vector;

/**
 * The DataSets of one simulation run, each at its dataset index, with the run's project, model
 * and place in the simulation tree.
 */
public class SimulationData extends Vector {

	protected String _projName;
	protected String _modelName;
	protected String _projPath;
	protected String _simName;
	protected int _simIndex;

	/**
	 * A new simulation goes after the ones in the simulation tree.
	 */
	public SimulationData(String proj_name, String model_name, String proj_path) {
		_projName = proj_name;
		_modelName = model_name;
		_projPath = proj_path;
		_simIndex = SimulationDataTree.get().getRoot().getChildCount();
	}

	/**
	 * A placeholder named name at a place of the tree.
	 */
	public SimulationData(int simIndex, String name) {
		_simIndex = simIndex;
		_simName = name;
	}

	/**
	 * A simulation like sd, with no DataSets yet.
	 */
	public SimulationData(SimulationData sd) {
		_projName = sd._projName;
		_modelName = sd._modelName;
		_projPath = sd._projPath;
		_simName = sd._simName;
		_simIndex = sd._simIndex;
	}

	public int simIndex() {
		return _simIndex;
	}

	public void setSimIndex(int simIndex) {
		_simIndex = simIndex;
	}

	/**
	 * Puts the DataSet at its index, growing the run as needed.
	 *
	 * @return false if it replaced a DataSet
	 */
	public boolean addDataSet(int dsetIndex, DataSet d) {
		if (dsetIndex >= size()) setSize(dsetIndex + 1);
		return set(dsetIndex, d) == null;
	}

	/**
	 * @return the DataSet at that index, or null
	 */
	public DataSet getDataSet(int dsetIndex) {
		return (dsetIndex >= 0 && dsetIndex < size()) ? (DataSet) get(dsetIndex) : null;
	}

	public ListIterator getDatasetIterator() {
		return listIterator();
	}

	public String getModelName() {
		return _modelName;
	}

	public String getProjPath() {
		return _projPath;
	}

	public void setSimName(String name) {
		_simName = name;
	}

	public String toString() {
		return (_simName != null) ? _simName : _projName + ": " + _modelName;
	}

} // class SimulationData
