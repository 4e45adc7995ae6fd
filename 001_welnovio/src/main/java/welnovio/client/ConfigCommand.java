package welnovio.client;

import welnovio.util.StringVector;

/**
 * A configuration command for the server: its id and its arguments.
 */
public class ConfigCommand extends StringVector
{
    protected String _id;

    public ConfigCommand(String id)
    {
	super(4, 4);
	_id = id;
    }

    public String ID()
    {
	return _id;
    }

    /**
     * The id followed by the arguments, separated by spaces.
     */
    public synchronized String toString()
    {
	return (size() == 0) ? _id : _id + " " + super.toString();
    }
}
