package welnovio.python;

import org.python.core.Py;
import org.python.core.PyFloat;
import org.python.core.PyObject;

/**
 * This exists to fix PyFloat handling of <code>Py.None</code> in arithmetic
 * expressions.
 * 
 * @see org.python.core.PyFloat
 * 
 ***********************************************************************/

public class SPyFloat extends PyFloat {
	
	/**********************************************************************
	* Represents an arithmetic object in Python.
	* 
	* @param f	The real value.
	**********************************************************************/

	public SPyFloat(float f) {
		super(f);
	}
	
	/**********************************************************************
	* Covers addition with an object, checks for <code>Py.None</code>.
	* 	
	* @param other	The other object.
	**********************************************************************/

	public PyObject __add__(PyObject other) {
		// None yields None, so a missing operand carries through the expression instead of
		// reaching PyFloat.
		return (other == Py.None) ? Py.None : super.__add__(other);
	}

	public PyObject __radd__(PyObject other) {
		// Addition is commutative, so the reflected form reuses __add__ and its None check.
		return __add__(other);
	}

	public PyObject __sub__(PyObject other) {
		// None yields None; otherwise ordinary subtraction.
		return (other == Py.None) ? Py.None : super.__sub__(other);
	}

	public PyObject __mul__(PyObject other) {
		return (other == Py.None) ? Py.None : super.__mul__(other);
	}

	public PyObject __div__(PyObject other) {
		// None yields None; otherwise ordinary division.
		return (other == Py.None) ? Py.None : super.__div__(other);
	}

	public PyObject __rmul__(PyObject other) {
		// Reflected multiply, reached when the other operand is on the left; None still yields
		// None.
		return (other == Py.None) ? Py.None : super.__rmul__(other);
	}
}
