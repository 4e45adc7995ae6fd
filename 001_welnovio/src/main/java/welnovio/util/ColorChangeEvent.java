package welnovio.util;

import java.util.EventObject;

/**
 * Tells a ColorChangeListener that the source's colour changed.
 */
public class ColorChangeEvent extends EventObject {

	public ColorChangeEvent(Object source) {
		super(source);
	}

} // class ColorChangeEvent
