package welnovio.xml;

import java.util.Vector;

/**
 * Rows of a PropertyTable: each element is a {name, value} pair.
 */
public class PropertyList extends Vector<Object[]>
{
}
