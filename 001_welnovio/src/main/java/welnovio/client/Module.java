package welnovio.client;

import javax.swing.Icon;

import welnovio.mml.MMLConfigCommand;
import welnovio.mml.MMLContainer;
import welnovio.util.SimIO;
import welnovio.xml.XMLComponent;
import welnovio.xml.XMLException;

import org.xml.sax.Attributes;

/**
 * A module of the model: a node of the model tree whose children are its variables.
 */
public class Module extends MMLContainer implements ConfigurableObject
{
    private static Icon _icon;
    protected MMLHandler _handler;
    /**
     * Whether the variables' information was fetched from the server.
     */
    protected boolean _variableInfo = false;

    public Module(String id)
    {
	super(id);
    }

    public Module(Attributes atts)
    {
	super(atts);
    }

    public Icon getIcon()
    {
	if (_icon == null) _icon = SimIO.loadIcon("Compound.gif");
	return _icon;
    }

    public void setMMLHandler(MMLHandler handler)
    {
	_handler = handler;
    }

    /**
     * Forgets the configuration commands, before a configuration is read again.
     */
    public void unconfigure()
    {
	if (_data != null) _data.clear();
    }

    public void addConfiguration(int level, MMLConfigCommand cmd)
    {
	try {
	    addData(cmd);
	} catch (XMLException err) {
	    SimIO.print(err.getMessage());
	}
    }

    public int getQualifiedName(String[] names)
    {
	names[0] = ID();
	return 1;
    }

    /**
     * Fetches the kind of each of the module's variables from the server, once unless forced.
     *
     * @return whether anything was fetched
     */
    public boolean getVariableInfo(SMEClient client, boolean force) throws SNPException
    {
	if (_variableInfo && !force) return false;
	for (int i = 0; i < getChildCount(); i++) {
	    XMLComponent c = getChild(i);
	    if (c instanceof Variable) ((Variable) c).getVariableInfo(client);
	}
	_variableInfo = true;
	return true;
    }
}
