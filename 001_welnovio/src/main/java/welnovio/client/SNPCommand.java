package welnovio.client;

import java.util.Vector;

/**
 * The request line being built: its code and arguments, sent separated by spaces.
 */
public class SNPCommand
{
    protected String _code;
    protected Vector _args = new Vector();

    public void setCode(String code)
    {
	_code = code;
    }

    public void addArg(String arg)
    {
	_args.addElement(arg);
    }

    public void addArg(int arg)
    {
	addArg(Integer.toString(arg));
    }

    /**
     * The driver command text, sent as the argument of the code.
     */
    public void setCommand(String command)
    {
	addArg(command);
    }

    public byte[] getBytes()
    {
	StringBuffer line = new StringBuffer(_code);
	for (int i = 0; i < _args.size(); i++) line.append(' ').append(_args.elementAt(i));
	return line.toString().getBytes();
    }

    public void clear()
    {
	_code = null;
	_args.clear();
    }
}
