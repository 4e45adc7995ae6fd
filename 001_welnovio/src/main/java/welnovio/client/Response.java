package welnovio.client;

import java.util.Vector;

/**
 * One reply of the SNP server: its code and its lines of text.
 */
public class Response extends Vector
{
    /**
     * Markers for TelnetStream.getResponse: read into a new Response, printed or not.
     */
    public static final Response kDefault = new Response();
    public static final Response kIgnore = new Response();

    public int code;
    public int codeType;
    public int printMode;
    /**
     * Whether the server may close the connection (after QUIT).
     */
    public boolean eofOkay = false;
    public boolean hadEof = false;

    /**
     * Forgets the last reply; eofOkay stays as set.
     */
    public synchronized void clear()
    {
	super.clear();
	code = 0;
	codeType = 0;
	hadEof = false;
    }

    public void addLine(String line)
    {
	addElement(line);
    }

    /**
     * The lines, one a line.
     */
    public synchronized String toString()
    {
	return String.join("\n", this);
    }

    /**
     * The lines on one line, separated by spaces.
     */
    public synchronized String toUnpaddedString()
    {
	return String.join(" ", this).trim();
    }
}
