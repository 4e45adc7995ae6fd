package welnovio.util;

import java.util.Vector;

/**
 * A list of strings whose text is each string after its separator.
 */
public class StringVector extends Vector {

	public StringVector(int initialCapacity, int increment) {
		super(initialCapacity, increment);
	}

	public void addArg(String arg) {
		addElement(arg);
	}

	/**
	 * What goes before string i: nothing before the first, a space before the others.
	 */
	protected String getPreSeparator(int index) {
		return (index == 0) ? "" : " ";
	}

	public synchronized String toString() {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < size(); i++) s.append(getPreSeparator(i)).append(elementAt(i));
		return s.toString();
	}

} // class StringVector
