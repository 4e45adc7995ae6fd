/*
 * Pairs an integer key with a string value, printed by toString as "key : value".
 */
package welnovio.dataview;

class LegendEntry
{
    public int _key;      
    public String _value; 
 
    public LegendEntry(int key, String value) {
	    _key      = key;
        _value    = value;
      }

      public String toString()
      {
	  return String.valueOf(_key) + " : " + _value;
      }
    };
