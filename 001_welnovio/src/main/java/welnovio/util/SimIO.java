package welnovio.util;

/**
 * Static helpers for console output, shared by every part of the program.
 */
public class SimIO {

	/**
	 * Writes one diagnostic line to the console; takes Strings and StringBuffers alike.
	 */
	public static void print(Object message) {
		System.out.println(message);
	}

} // class SimIO
