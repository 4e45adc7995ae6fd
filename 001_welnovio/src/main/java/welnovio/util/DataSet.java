/*
 * Holds one dataset as a growable list of time-ordered DataEntry objects over a grid of _L0 by _L1
 * by _L2 cells. The static methods forward to the single SimulationDataTree that owns every
 * simulation and dataset node. The create method builds a dataset and registers it with the
 * current simulation and the tree. addEntry then appends entries and reports each one to the tree.
 * The cursor _current_index is shared by getSelectedEntry and getEntry(float), and the time search
 * moves it. Grid cells are read either in plain row-major order or, for a nonzero format, through
 * a compressed position derived from _map.
 */
package welnovio.util;

import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 *  Class for storing time series data associated with spatial arrays
 *
 **/

public class DataSet extends Vector {
	

	protected String _info;
	protected String _cats;
	protected byte _dims;
	/**
	 * Picks the formula in getArrayIndex; the default 0 makes it return 0 for every cell, so
	 * create sets it explicitly.
	 */
	protected byte _arrayDimension = 0;
	protected byte _format;
	/**
	 * browse returns this mode as is, and edit is true only for values above 1.
	 */
	protected byte _mode = 0;
	/**
	 * Active-region mask with one byte per cell; a positive byte marks a cell whose value is
	 * stored when the format is compressed.
	 */
	protected byte[] _map;
	protected int _index;// dataset index no.
	protected int _L0 = 0;// size of x-dim 
	protected int _L1 = 0;// size of y-dim 
	protected int _L2 = 0;// size of z-dim
	/**
	 * Cursor into the entry list; getEntry(float) moves it while searching and leaves it on the
	 * entry it returns.
	 */
	protected int _current_index = 0;// index of current selected entry
	protected int _data_size = 0;
	protected short _sim_index;// index of simulation in tree (part of tree path reference) 
	protected short _node_index; // index of dataset in tree (part of tree path reference) 
	protected static final byte INVALID_FORMAT = -1;
	
	/**
	 * Starts with capacity 16 and grows by 16; _arrayDimension stays 0 until setArrayDimension is
	 * called.
	 */
	private DataSet(int dsetIndex, 
					int L0, 
					int L1, 
					int L2, 
					byte dims, 
					String info, 
					String cats, 
					byte[] map, 
					byte format,
				    byte mode) {

		super(16,16);
		_info = info;
		_cats = cats;
		_index = dsetIndex;
		_dims = dims;
		_map = map;
		_L0 = L0;
		_L1 = L1;
		_L2 = L2;
		_format = format;
		_mode = mode;
	}
	
	/**
	 * Uses index -1, which makes the listener methods below return without touching the tree.
	 */
	public DataSet(int L0, 
			       int L1, 
			       int L2, 
			       byte dims, 
			       String info, 
			       String cats, 
			       byte[] map, 
			       byte format,
				   byte mode) {

		this(-1, L0, L1, L2, dims, info, cats, map, format, mode);

	}
	
	/**
	 * Capacity 0, sizes 0 and an invalid format, so isValid is false and getTreeDataSetSelections
	 * skips such datasets.
	 */
	public DataSet(int dsetIndex, short node_index, short sim_index, String info) {

		super(0,16);
		_info = info;
		_index = dsetIndex;
		_node_index = node_index;
		_sim_index = sim_index;
		_format = INVALID_FORMAT;
	}

	/**
	 * Treats i0 as the fastest-varying index; with _L0=4 and _L1=3, cell (1,2,1) in 3-D gives 1 +
	 * 2*4 + 1*12 = 21.
	 */
	public int getArrayIndex(int i0, int i1, int i2) {

		switch (_arrayDimension) {
			case 1:
				return i0;
			case 2:
				return i0 + i1 * _L0;
			case 3:
				return i0 + i1 * _L0 + i2 * _L0 * _L1;
		}
		
		return 0;
		
	}

	public void setInfo(String info) {
		_info = info;
	}

	public boolean isValid() {
		return _format != INVALID_FORMAT;
	}

	public void setArrayDimension(byte adim) {
		_arrayDimension = adim;
	}

	public int getArrayDimension() {
		return _arrayDimension;
	}

	/**
	 * Compares format, grid sizes and dims only; the map and array dimension are not checked.
	 */
	public boolean isCommensurate(DataSet d1) {

		return _format == d1._format &&
			_L0 == d1._L0 && 
			_L1 == d1._L1 && 
			_L2 == d1._L2 && 
			_dims == d1._dims;

	}

	public int size(int dim) {
		switch (dim) {
			case 0:
				return _L0;
			case 1:
				return _L1;
			case 2:
				return _L2;
			default:
				return -1;
		}
	}

	public int index() {
		return _index;
	}

	public byte browse() {
		return _mode;
	}

	public boolean edit() {
		return _mode > 1;
	}

	public byte[] getActiveRegion() {
		return _map;
	}

	public byte dims() {
		return _dims;
	}

	public byte format() {
		return _format;
	}

	public void setSelection(int index) {
		_current_index = index;
	}

	/**
	 * The entry is stored before the tree is told, so tree code that reads the list already finds
	 * it; the back-reference is set last.
	 */
	public void addEntry(DataEntry de) {
		super.addElement(de);
		SimulationDataTree.get().addEntry(this, de);
		de.setDataSet(this);
	}

	public static JTree getTree() {
		return SimulationDataTree.get().getTree();
	}

	public SimulationData getSimulationData() {
		RepairedMutableTreeNode tn = SimulationDataTree.get().getSimulationNode(this);
		return (SimulationData) tn.getUserObject();
	}

	public DataEntry getEntry(int index) {
		try {
			return (DataEntry) elementAt(index);
		} catch (ArrayIndexOutOfBoundsException err) {
			return null;
		}
	}
	
	/**
	 * Matches by identity, not equals; it walks until elementAt throws, so an absent entry yields
	 * -1.
	 */
	public int getEntryIndex(DataEntry de) {

		try {
			int index = 0;
			DataEntry de1;
			do {
				de1 = (DataEntry) elementAt(index++);
			} while (de1 != de);
			return index-1;
		} catch (ArrayIndexOutOfBoundsException err) {
			return -1;
		}
	}

	public DataEntry lastEntry() {
		return (DataEntry) lastElement();
	}

	public DataEntry firstEntry() {
		return (DataEntry) firstElement();
	}

	/**
	 * A negative cursor gives null, and a cursor past the end also gives null through getEntry's
	 * caught exception.
	 */
	public DataEntry getSelectedEntry() {
		return _current_index < 0 ? null : getEntry(_current_index);
	}

	/**
	 * A selection path of length 3 ends at a dataset node, and length 2 ends at a simulation node
	 * whose child datasets are all taken. Each dataset must be valid and accepted by the viewer.
	 * The count returned is the number of selected paths, not of datasets added.
	 */
	public static int getTreeDataSetSelections(Vector ds, int viewer_index) {

		JTree simTree = SimulationDataTree.get().getTree();
		int nSelections = simTree.getSelectionCount();
		if (nSelections > 0) {
			TreePath[] tps = simTree.getSelectionPaths();
			for (int i = 0; i < nSelections; i++) {
				TreePath tp = tps[i];
				if (tp.getPathCount() == 3) {
					RepairedMutableTreeNode tn = (RepairedMutableTreeNode) tp.getLastPathComponent();
					DataSet d = (DataSet) tn.getUserObject();
					if (ViewerData.checkDataValidity(viewer_index, d.dims())  && d.isValid()) {
						ds.addElement(d);
					}
				} else if (tp.getPathCount() == 2) {
					RepairedMutableTreeNode tn = (RepairedMutableTreeNode) tp.getLastPathComponent();
					int cc = tn.getChildCount();	
					for (int j = 0; j < cc; j++) {
						RepairedMutableTreeNode tnc = (RepairedMutableTreeNode) tn.getChildAt(j);
						DataSet d = (DataSet) tnc.getUserObject();
						if (ViewerData.checkDataValidity(viewer_index, d.dims()) && d.isValid()) {
							ds.addElement(d);
						}
					}
				}
			}
			return nSelections;
		}

		return nSelections;	
	}

	/**
	 * A time of 0 resets the cursor to the first entry. Otherwise the cursor steps one entry
	 * toward the time until the time falls within half an interval of a neighbour. With times 0,
	 * 10, 20 and the cursor at 2, time 12 moves the cursor to 1: (12-10)/(20-10)=0.2 is within
	 * 0.5, so entry 1 is returned. A time exactly at the midpoint, such as 15, ends on the earlier
	 * entry.
	 */
	public DataEntry getEntry(float time) {
		DataEntry rv = null;
		DataEntry id1 = null;              
		if (time != 0) {
			while (true) {
				// The first pass starts from the cursor; later passes reuse the entry just stepped
				// to.
				rv = id1 == null ? getEntry(_current_index) : id1;
				int max_index = size() - 1;
				if (rv == null) return null;
				float tcur = rv.time();
				if( time == tcur ) {
					return rv;
				} else if( time < tcur ) {
					// Times before the first entry clamp to it.
					if (_current_index == 0) {
						return rv;
					} else {
						id1 = getEntry(--_current_index);
						float tnext = id1.time();
						if ( time >= tnext &&
							 (time - tnext)/(tcur - tnext) <= 0.5f) {
							rv = id1;
							return rv;
						}
					}
				} else if( time > tcur ) {
					// Times after the last entry clamp to it.
					if ( _current_index == max_index) { 
						return rv;
					} else {
						id1 = getEntry(++_current_index);
						float tnext = id1.time();
						if ( time < tnext &&
							 (tnext - time)/(tnext - tcur) < 0.5f ) {
							rv = id1;
							return rv;
						}
					}
				}
			}
		} else {
			if (_current_index > 0) {
				_current_index = 0;
			}
			rv = getEntry(0);

			return rv;
		}
	} 

	/**
	 * Scans the backing array up to elementCount, skipping null slots; an empty dataset returns
	 * -Float.MAX_VALUE.
	 */
	public float getDataMax() {
		float data_max_value = -Float.MAX_VALUE;
		for (int i = 0; i < elementCount; i++) {
			DataEntry id = (DataEntry) elementData[i];
			if ( id != null && id.max() > data_max_value) {
				data_max_value = id.max();
			}
		}
		return data_max_value;
	}

	/**
	 * An empty dataset returns Float.MAX_VALUE.
	 */
	public float getDataMin() {
		float _data_min_value = Float.MAX_VALUE;
		for (int i = 0; i < elementCount; i++) {
			DataEntry id = (DataEntry) elementData[i];
			if (id.min() < _data_min_value) {
				_data_min_value = id.min();
			}
		}
		return _data_min_value;
	}

	public void setNodeIndex(short dset_node_index, short sim_node_index) {
		_node_index = dset_node_index;
		_sim_index = sim_node_index;
	}

	public short getDSetNodeIndex() {
		return _node_index;
	}

	public short getSimNodeIndex() {
		return _sim_index;
	}

	public String toString() {
		return _info;
	}

	public String Legend() {
		return _cats;
	}

	/**
	 * The first call records the size; later calls return false on a mismatch and keep the first
	 * value. For example, 100 then 50 returns true then false, with 100 kept. A size of 0 or less
	 * also returns false.
	 */
	public boolean setDataSize(int size) {
		
		boolean rv = size > 0;
		if (_data_size == 0) {
			_data_size = size;
		} else if (_data_size != size) {
			rv = false;
		}
		return rv;
	}

	public static void initSimulation(String proj_name, String model_name, String proj_path) {
		SimulationDataTree.get().addSimulation(proj_name, model_name, proj_path);
	}

	public static void addSimulation(SimulationData sd) {
		try {
			SimulationDataTree.get().appendSimulation(sd);
		} catch( Exception err) {
			SimIO.print(" Error unserializing data: ");
			err.printStackTrace();
		}
	}

	public static void deleteTreeSelection() {
		SimulationDataTree.get().deleteSelectedNodes();
	}

	public static void clearData() {
		SimulationDataTree.get().clear();
	}

	public static SimulationData getCurrentSimulation() {
		return SimulationDataTree.get().getCurrentSimulation();
	}

	/**
	 * Returns null without registering anything when there is no current simulation. A duplicate
	 * index in the simulation only prints a message, and the dataset is still added to the tree.
	 * The dataset is returned only if the tree accepts it.
	 */
	public static DataSet
	    create(int dsetIndex, 
		int L0, 
		int L1, 
		int L2, 
		byte dims, 
		byte adim,
		String info, 
		String cats, 
		byte[] map, 
		byte format,
		byte mode) {

		DataSet ds = new DataSet(dsetIndex, L0, L1, L2, dims, info, cats, map, format, mode);
		ds.setArrayDimension(adim);
		SimulationData sd = SimulationDataTree.get().getCurrentSimulation();
		if (sd == null) { // if no simulation exists - exit
			SimIO.print("No simulation exists, can't create dataset");
			return null;
		}
		if (! sd.addDataSet(dsetIndex, ds) ) {
			SimIO.print("Simulation DataSet " + dsetIndex + " already exists: overwriting.");
		}
		
		if (SimulationDataTree.get().addDataSet(ds, dsetIndex, -1) ) {
			SimIO.print("Created Dataset " + info + ", index = " + dsetIndex + ",dims = " + dims);
			return ds;
		} else return null;
	}

	/**
	 * The copy shares the source's map array and array dimension and is not added to a simulation
	 * or the tree.
	 */
	public static DataSet
	    create(int dsetIndex, 
			   DataSet ds,
		       String info, 
		       byte mode) {

		DataSet copy = new DataSet(dsetIndex, 
						ds._L0, 
						ds._L1, 
						ds._L2, 
						ds._dims, 
						info, 
						ds._cats, 
						ds._map, 
						ds._format, 
						mode);
		copy.setArrayDimension(ds._arrayDimension);
		return copy;
	}
	
	/**
	 * Entry k stores 65535*(2 + sin((7+k)*i/L1) + cos((4+k)*j/L0))/4 at j + i*L0.
	 */
	public static DataSet create2DDemo(int nEntries, int L0, int L1) {
		float short_max = 65535;
		DataSet.initSimulation("Demo Project", "Transcendental Surfaces", "/"); // project_name, model_name, project_path
		DataSet d = DataSet.create(0, 
							     L0, 
							     L1, 
							     1, 
							     (byte) 2, 
							     (byte) 0, 
							     "demo", 
							     null, 
							     null,
							     (byte) 0,
							     (byte) 0); 
		for (int k = 0; k < nEntries; k++) {
			short[] data = new short [L0*L1];
			float a = 7 + k;
			float b = 4 + k;
			for (int i = 0; i < L1; i++) {
				for (int j = 0; j < L0; j++) {
					data[j + i*L0] = (short) (short_max*(2 + Math.sin(a*(float)i/(float)L1) + Math.cos(b*(float)j/(float)L0))/4);
				}
			}		
			DataEntry de = new DataEntry(data, "Surface" + k, 10.0f*(2*nEntries - k), 0.0f, (float) k, 1.0f);
			d.addEntry(de);
		}
		return d;
	}

	public static DataSet create1DDemo(int nEntries, int length) {
		float short_max = 65535;
		DataSet.initSimulation("Demo Project", "Transcendental Series", "/"); // project_name, model_name, project_path
		DataSet d = DataSet.create(0, 
							     length, 
							     1, 
							     1, 
							     (byte) 1, 
							     (byte) 0, 
							     "demo", 
							     null, 
							     null,
							     (byte) 0,
							     (byte) 0); 
		
		// The running counter continues across entries, so all entries together form one ramp.
		// With length 10 and 2 entries, series_len is 20 and the final sample t=19 maps to 65535.
		float series_len = (float) length*nEntries;
		int time = 0;
		float a = 7;
		for (int k = 0; k < nEntries; k++) {
			short[] data = new short [length];
			int t0 = time;
			for (int i = 0; i < length; i++) {
				data[i] = (short) (short_max*(time++/(series_len-1)));
			}		
			DataEntry de = new DataEntry(data, "Series" + k, 1000*series_len, 0.0f, (float) t0, 1.0f);
			d.addEntry(de);
		}
		return d;
	}

	public static DataSet getDataSet(int dsetIndex) {
		return SimulationDataTree.get().getDataSet(dsetIndex);
	}

	public static ListIterator getDatasetIterator() {
		return SimulationDataTree.get().getDatasetIterator();
	}

	/**
	 * Datasets with a negative index were never placed in the tree, so there is no node to look
	 * up.
	 */
	public void destroyDataListeners() {
		if (_index < 0) return; // skip datasets without an index
		SimulationDataTree.get().getDataSetNode(this).destroyDataListeners();
	}

	public void addEntryDataListener(DisposableListDataListener l) {
		if (_index < 0) return; // skip datasets without an index
		SimulationDataTree.get().getDataSetNode(this).addEntryDataListener(l);
	}

	public void removeEntryDataListener(DisposableListDataListener l) {
		if (_index < 0) return; // skip datasets without an index
		SimulationDataTree.get().getDataSetNode(this).removeEntryDataListener(l);
	}

	public static void addTreeModelListener(TreeModelListener l) {
		SimulationDataTree.get().addTreeModelListener(l);
	}

	public static RepairedMutableTreeNode getRoot() {
		return SimulationDataTree.get().getRoot();
	}

	/**
	 * Format 0 reads row*_L0 + col directly; any other format reads the compressed position of
	 * that cell.
	 */
	public float getValue(int row, int col, DataEntry de) {
		int width = _L0;
		if ( _format == 0) {
			return de.getValue(row*width + col);
		} else {
			return de.getValue(getCompressionConversion(row, col));
		}
	}

	public void setValue(int row, int col, DataEntry de, float val) {
		int width = _L0;
		if ( _format == 0) {
			de.setValue(row*width + col, val);
		} else {
			de.setValue(getCompressionConversion(row, col), val);
		}
	}

	public float getSourceValue(int row, int col, DataEntry de) {
		int width = _L0;
		if ( _format == 0) {
			return de.getSourceValue(row*width + col);
		} else {
			return de.getSourceValue(getCompressionConversion(row, col));
		}
	}	

	public float getValue(int index, DataEntry de) {
		return de.getValue(index);
	}

	/**
	 * Counts the active cells before the flat index. With _map {1,0,1,1}, cell (0,3) has flat
	 * index 3 and two active cells before it, so position 2 is read. Cost grows with the index.
	 */
	private int getCompressionConversion(int row, int col) {

		int width = _L0;	
		int index = row*width + col;
		if (_map == null) {
			return index;
		} else {
			int rv = 0;
			for (int i = 0; i < index; i++) 
				if(_map[i] > 0)	rv++;
			return rv;
		}
	}

	/**
	 * Precomputes the same positions for all _L0*_L1 cells, with -1 marking inactive cells; _map
	 * {1,0,1,1} gives {0,-1,1,2}, and a null map gives 0..size-1.
	 */
	public int[] generateCompressionMap() {

		int size = _L0*_L1;
		int cnt = 0;
		int[] compressionMap = new int[size];
		for (int i = 0; i < size; i++) {
			if (_map == null || _map[i] > 0) {
				compressionMap[i] = cnt++;
			}
			else compressionMap[i] = -1;
		}
		return compressionMap;
	}

	/**
	 * Takes the gap between the first two entry times; with fewer than two entries the null access
	 * is caught and Float.MAX_VALUE is returned.
	 */
	public float getTimestep() {
		DataEntry id0 = getEntry(0);
		DataEntry id1 = getEntry(1);
		try {
			float t0 = id0.time();
			float t1 = id1.time();
			return t1 - t0;
		} catch (NullPointerException e) { 
			return Float.MAX_VALUE;
		}
	}

} // class DataSet
