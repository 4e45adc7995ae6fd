package welnovio.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A number shown in a compact form, for axis labels and value fields.
 */
public class FormattedFloat {

	protected double _value;

	public FormattedFloat(double value) {
		_value = value;
	}

	/**
	 * The number the text gives; tables use it to read an edited cell.
	 */
	public FormattedFloat(String text) {
		this(Double.parseDouble(text));
	}

	/**
	 * The value rounded to the given number of significant digits, written the way Java prints a
	 * float: 1234.5678 with 2 digits gives "1200.0", 0.000123456 with 4 gives "1.235E-4".
	 */
	public String toJavaFormatString(int digits) {
		if (Double.isNaN(_value) || Double.isInfinite(_value)) return toString();
		return Float.toString(new BigDecimal(_value).round(new MathContext(digits)).floatValue());
	}

	public String toString() {
		return Float.toString((float) _value);
	}

} // class FormattedFloat
