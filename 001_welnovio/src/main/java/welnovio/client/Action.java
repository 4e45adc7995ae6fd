package welnovio.client;

import java.util.Vector;

import javax.swing.Icon;

import welnovio.mml.MMLContainer;
import welnovio.util.SimIO;

import org.xml.sax.Attributes;

/**
 * An action of a variable: one of the equations that update it, as the server gives it or as the
 * model file's dynamic holds it.
 */
public class Action extends MMLContainer
{
    private static Icon _icon;

    public Action(Attributes atts)
    {
	super(atts);
    }

    public Action(String name, String code)
    {
	super(name);
	addProperty("code", code);
    }

    public Icon getIcon()
    {
	if (_icon == null) _icon = SimIO.loadIcon("Dynamic.gif");
	return _icon;
    }

    /**
     * The action's code: the server's text, or the model file's equation.
     */
    public String getCode()
    {
	Object code = getProperty("code");
	if (code == null) code = getProperty("equation");
	return (code == null) ? "" : code.toString();
    }

    public Vector getPorts()
    {
	return getPorts(true);
    }
}
