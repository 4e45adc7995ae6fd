package welnovio.util;

/**
 * A growable array of bytes, read back as text.
 */
public class ByteBuffer {

	protected byte[] _data;
	protected int _size = 0;
	protected int _increment;

	public ByteBuffer(int size, int increment) {
		_data = new byte[size];
		_increment = increment;
	}

	public void clear() {
		_size = 0;
	}

	public void add(byte b) {
		if (_size == _data.length) {
			byte[] data = new byte[_data.length + _increment];
			System.arraycopy(_data, 0, data, 0, _size);
			_data = data;
		}
		_data[_size++] = b;
	}

	public int size() {
		return _size;
	}

	/**
	 * @return the byte, or 0 past the end
	 */
	public byte get(int i) {
		return (i < _size) ? _data[i] : 0;
	}

	public String getString() {
		return getString(0, _size);
	}

	/**
	 * The text from byte from to the end; "" past the end.
	 */
	public String getString(int from) {
		return getString(from, _size);
	}

	/**
	 * The text of bytes from to to, as far as the buffer reaches.
	 */
	public String getString(int from, int to) {
		to = Math.min(to, _size);
		return (from < to) ? new String(_data, from, to - from) : "";
	}

	public String toString() {
		return getString();
	}

} // class ByteBuffer
