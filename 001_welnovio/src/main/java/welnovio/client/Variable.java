package welnovio.client;

import java.util.StringTokenizer;

import javax.swing.Icon;

import welnovio.mml.MMLConfigCommand;
import welnovio.mml.MMLContainer;
import welnovio.util.SimIO;
import welnovio.xml.XMLComponent;
import welnovio.xml.XMLException;

import org.xml.sax.Attributes;

/**
 * A variable of the model: a node of the model tree under its module, with its actions under it.
 * Its kind comes from the model file's attributes ("spatial", "import") and from the server.
 */
public class Variable extends MMLContainer implements ConfigurableObject
{
    private static Icon _icon;
    private static Icon _spatialIcon;

    Module _module;
    /**
     * How the variable is initialised: 0 none, 1 read map, 2 time series, 3 interpolated time
     * series, 4 DBP, 5 parameter.
     */
    int _initMode = 0;
    protected boolean _spatial;
    protected boolean _temporal;
    protected boolean _import;
    protected boolean _displayed = false;
    protected int _arrayDimension = 0;
    protected float _value = Float.NaN;
    protected boolean _configured = false;

    public Variable(String name, Module m)
    {
	super(name);
	_module = m;
    }

    public Variable(Attributes atts, Module m) throws XMLException
    {
	super(atts);
	_module = m;
	_spatial = "true".equals(atts.getValue("spatial"));
	_import = "true".equals(atts.getValue("import"));
	_temporal = "state".equals(atts.getValue("type"));
    }

    public Icon getIcon()
    {
	if (_icon == null) {
	    _icon = SimIO.loadIcon("Atom.gif");
	    _spatialIcon = SimIO.loadIcon("spatial.gif");
	}
	return _spatial ? _spatialIcon : _icon;
    }

    public boolean isSpatial() { return _spatial; }
    public boolean isTemporal() { return _temporal; }
    public boolean isImport() { return _import; }
    public boolean isDisplayed() { return _displayed; }
    public int getArrayDimension() { return _arrayDimension; }

    /**
     * Marks the variable as shown by the viewserver.
     */
    public void display() { _displayed = true; }

    /**
     * The value of a parameter, as its configuration gives it.
     */
    public float Value() { return _value; }

    /**
     * The number of actions under the variable.
     */
    public int nActions()
    {
	int n = 0;
	for (int i = 0; i < getChildCount(); i++) if (getChild(i) instanceof Action) n++;
	return n;
    }

    /**
     * Takes note of an action that the caller puts in the tree.
     */
    public void addAction(Action a)
    {
	a.setParent(this);
    }

    /**
     * Forgets the configuration commands before the configuration file's are read.
     */
    public void setCurrentlyConfigured()
    {
	if (_data != null) _data.clear();
    }

    /**
     * Takes the initialisation and the parameter value from the configuration commands read.
     */
    public void processConfigurations()
    {
	for (int i = 0; i < getDataCount(); i++) {
	    MMLConfigCommand cmd = (MMLConfigCommand) getData(i);
	    String name = String.valueOf(cmd.getProperty("name"));
	    int mode = "rm".equals(name) ? 1 : "ts".equals(name) ? 2 : "its".equals(name) ? 3
		: "dbp".equals(name) ? 4 : "p".equals(name) ? 5 : 0;
	    if (mode > 0) _initMode = mode;
	    if (mode == 5 && cmd.getArgCount() > 0) {
		try {
		    _value = Float.parseFloat(cmd.getArg(0).getValue());
		} catch (NumberFormatException err) {
		    SimIO.print("Not a parameter value: " + cmd.getArg(0).getValue());
		}
	    }
	}
	_configured = true;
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
	names[0] = _module.ID();
	names[1] = ID();
	return 2;
    }

    /**
     * Fetches the variable's kind from the server.
     */
    void getVariableInfo(SNPClient client) throws SNPException
    {
	String mod = _module.ID();
	_spatial = client.sme_var_isspatial(mod, ID());
	_import = client.sme_var_isimport(mod, ID());
	_temporal = client.sme_var_isdynamic(mod, ID());
    }

    /**
     * Fetches the variable's configuration commands from the server, once unless forced: one
     * command a line, its name followed by its arguments.
     */
    public void getConfigurationData(SNPClient client, boolean force) throws SNPException
    {
	if (_configured && !force) return;
	String info = client.sme_var_config_info(_module.ID(), ID(), 'v');
	setCurrentlyConfigured();
	StringTokenizer lines = new StringTokenizer(info == null ? "" : info, "\n;");
	for (int i = 0; lines.hasMoreTokens(); i++) {
	    StringTokenizer words = new StringTokenizer(lines.nextToken());
	    if (!words.hasMoreTokens()) continue;
	    MMLConfigCommand cmd = new MMLConfigCommand("c" + i);
	    cmd.addAttribute("name", words.nextToken());
	    try {
		for (int j = 0; words.hasMoreTokens(); j++) cmd.addArg("a" + j, words.nextToken());
	    } catch (XMLException err) {
		SimIO.print(err.getMessage());
	    }
	    addConfiguration(2, cmd);
	}
	processConfigurations();
    }
}
