/*
 * Reads a byte array one byte at a time from a cursor; reading past the end gives 0, and reset
 * returns to the start.
 */
package welnovio.util;

class CharStream
{
    private byte[] data;
    private int i;
    
    public CharStream(byte[] data)
	{
	    this.data = data;
	    i = 0;
	}
    
    public final byte nextByte()
	{
	    try{
		return data[i++];
	    } catch(ArrayIndexOutOfBoundsException ex)
		{
		    return 0;
		}
	}
    
    public final void reset()
	{
	    i = 0;
	}
    
    public final int size()
	{
	    return data.length;
	}
}
