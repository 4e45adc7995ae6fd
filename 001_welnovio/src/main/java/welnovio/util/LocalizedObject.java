/*
 * Implementers report a directory, as a string, through one accessor.
 */
package welnovio.util;

public interface LocalizedObject {

	public String getDirectory ();

}
