package welnovio.util;

import java.io.Serializable;

/**
 * One time step of a DataSet: its values, label, range, time and time step. The values arrive
 * as unsigned 16-bit levels across [min, max]: value = min + (max - min) * level / 65535. Edits
 * are kept apart from the levels, which getSourceValue still reads.
 */
public class DataEntry implements Serializable {

	protected short[] _data;
	protected float[] _edited;
	protected String _info;
	protected float _max;
	protected float _min;
	protected float _time;
	protected float _dt;
	protected byte _format;
	protected DataSet _dataSet;

	public DataEntry(short[] data, String info, float max, float min, float time, float dt) {
		_data = data;
		_info = info;
		_max = max;
		_min = min;
		_time = time;
		_dt = dt;
	}

	/**
	 * An entry whose time step is 1.
	 */
	public DataEntry(short[] data, String info, float max, float min, float time) {
		this(data, info, max, min, time, 1.0f);
	}

	/**
	 * An entry of computed values; its levels are the values across [min, max].
	 */
	public DataEntry(float[] data, String info, byte format, float max, float min, float time) {
		this(new short[data.length], info, max, min, time, 1.0f);
		for (int i = 0; i < data.length; i++) {
			_data[i] = (short) ((max > min) ? Math.round((data[i] - min) / (max - min) * 65535) : 0);
		}
		_edited = data.clone();
		_format = format;
	}

	public float getSourceValue(int i) {
		return _min + (_max - _min) * (_data[i] & 0xFFFF) / 65535.0f;
	}

	public float getValue(int i) {
		return (_edited != null) ? _edited[i] : getSourceValue(i);
	}

	/**
	 * The value at the array point, as the entry's DataSet indexes it.
	 */
	public float getValue(int i0, int i1, int i2) {
		return getValue(_dataSet.getArrayIndex(i0, i1, i2));
	}

	public float[] getValues() {
		float[] values = new float[dataSize()];
		for (int i = 0; i < values.length; i++) values[i] = getValue(i);
		return values;
	}

	public void setValue(int i, float value) {
		if (_edited == null) _edited = getValues();
		_edited[i] = value;
	}

	public short[] getData() {
		return _data;
	}

	public int dataSize() {
		return _data.length;
	}

	public float max() {
		return _max;
	}

	public float min() {
		return _min;
	}

	public float time() {
		return _time;
	}

	public float dt() {
		return _dt;
	}

	public byte getFormat() {
		return _format;
	}

	public void setFormat(byte format) {
		_format = format;
	}

	/**
	 * @return the DataSet the entry was added to, or null
	 */
	public DataSet getDataSet() {
		return _dataSet;
	}

	public void setDataSet(DataSet d) {
		_dataSet = d;
	}

	public void setInfo(String info) {
		_info = info;
	}

	public String toString() {
		return _info;
	}

} // class DataEntry
