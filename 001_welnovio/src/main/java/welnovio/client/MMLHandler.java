/*
 * A SAX handler that builds or updates a ModelObjectTree from MML XML. In MODEL_DECLARATION mode,
 * "compound" and "atom" elements create Modules and Variables. In MODEL_CONFIGURATION mode they
 * look up existing ones and import attributes into them. getComponentFromName creates a component
 * for each start element and attaches it to its parent; endElement then clears the matching
 * current config, variable or module and resets the configuration level. After a successful
 * declaration parse, the static loaders run processDependencies, which adds a Dependency for each
 * mode-0 Action port whose remote source port belongs to a Variable.
 */
package welnovio.client;

import java.util.Vector;

import welnovio.mml.Data;
import welnovio.mml.Link;
import welnovio.mml.MMLConfigArg;
import welnovio.mml.MMLConfigCommand;
import welnovio.mml.MMLContainer;
import welnovio.mml.Port;
import welnovio.util.QueuedExecutable;
import welnovio.xml.XMLComponent;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLException;
import welnovio.xml.XMLHandler;
import welnovio.xml.XMLParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MMLHandler extends XMLHandler {
    public static final int MODEL_DECLARATION = 0;
    public static final int MODEL_CONFIGURATION = 1;

    /**
     * A queued task that blocks until the parser has finished, so processDependencies sees every
     * variable and port of the document.
     */
    class ProcessDependenciesAction extends QueuedExecutable {
        XMLParser _parser;

        ProcessDependenciesAction(XMLParser p) {
            super();
            _parser = p;
        }

        public void execute() {
            _parser.waitUntilParseCompleted();
            processDependencies();
        }
    }

    public MMLHandler(ModelObjectTree tree, int mode) {
        super();
        _mode =  mode;
        if (tree != null) {
            _modelTree = tree;
            _tree_root = tree.getRoot();
        }
    }

    public XMLComponent getComponentFromName(String name, Attributes atts, XMLComponent parent, boolean create) {

        if (_debug) System.out.println("xx-getComponentFromName: "+name+", parent: "+parent);
        try {
            if (name.equals("compound")) {
                // _config_level is passed to addConfiguration for later "config" elements: it is 1
                // inside a compound, 2 inside an atom and 0 outside both.
                _config_level = 1;
                switch (_mode) {
                case MODEL_DECLARATION:
                    Module m = new Module(atts);
                    // The module returned by addModule, not necessarily m, becomes current.
                    _current_module = _modelTree.addModule(m);
                    _current_module.unresolve();
                    break;
                case MODEL_CONFIGURATION:
                    String mid = atts.getValue("id");
                    // In configuration mode the module must already exist in the tree; its
                    // attributes are merged with importAttributes(atts, false) rather than
                    // replacing the module.
                    _current_module = _modelTree.getModule(mid);
                    _current_module.waitUntilResolved();    // Ensures that variables are declared
                    if (_debug) System.out.println("Processing model configuration: "+mid);
                    _current_module.importAttributes(atts, false);
                    _current_module.unconfigure();
                    break;
                }
                _current_module.setMMLHandler(this);
                return _current_module;
            }

            else if (name.equals("atom")) {
                Module mod = (Module) parent;
                _config_level = 2;
                switch (_mode) {
                case MODEL_DECLARATION:
                    _current_variable = createVariable(atts, mod);
                    _current_variable.unresolve();
                    break;
                case MODEL_CONFIGURATION:
                    String vid = atts.getValue("id");
                    _current_variable = (Variable) _modelTree.getVariable(mod, vid);
                    if (_debug)
                        System.out.println("Processing variable configuration: "+vid);
                    if (_current_variable == null) {
                        if (_debug) System.out.println("Unknown Variable "+vid+" in module: "+mod.ID());
                        // An atom that was not declared earlier is created here just as in
                        // declaration mode, so its configuration still has a variable to attach
                        // to.
                        _current_variable = createVariable(atts, mod);
                    } else {
                        _current_variable.importAttributes(atts, false);
                    }
                    break;
                }
                _current_variable.setCurrentlyConfigured();
                return _current_variable;
            }

            else if (name.equals("dynamic")) {
                Action a = new Action(atts);
                _modelTree.addAction((XMLContainer)parent, a, false);
                // Fill ports of action with ports cached during parsing
                for (int i=0; i<_ports.size(); i++) {
                    Port p = (Port) _ports.get(i);
                    a.addPort(p);
                }
                // Cleared so that the next "dynamic" element receives only the ports parsed after
                // this one.
                _ports.clear();
                return a;
            }

            else if (name.equals("config")) {	// Creates a "configuration"; to be later inserted in the corresponding chain.
                ConfigurableObject co = (ConfigurableObject) parent;
                // The id is taken from the count before the command is added; a parent reporting a
                // count of 2 gives the id "c2".
                int index = co.getDataCount();
                String id = "c" + Integer.toString(index); // References command index within containing object.
                _current_config = new MMLConfigCommand(id, atts);
                co.addConfiguration(_config_level, _current_config);
                return _current_config;
            }

            else  if (name.equals("arg")) {
                // Because addData follows, successive args under the same parent get the ids "a0",
                // "a1" and so on.
                int index = parent.getDataCount();
                String id = "a" + Integer.toString(index); // References arg index within parent.
                MMLConfigArg arg = new MMLConfigArg(id, atts);
                parent.addData(arg); 	// "parent" is an element of a chain of a containing object.
                if (_debug)
                    System.out.println("Adding arg "+id+" to config-cmd "+parent.ID()+" for object "+parent.getParent().ID());
                return arg;
            }
            else if (name.equals("link")) {
                Link link = new Link(atts);
                // Without a parent the link is still created and returned, but it is attached
                // nowhere.
                if (parent != null) {
                    ((MMLContainer)parent).addLink(link);
                    if (_debug) System.out.println("Adding link in getComponentFromName: "+link.ID()+", parent: "+parent.ID());
                }
                return link;
            }
            else if (name.equals("port")) {
                Port p = new Port(atts);
                if (parent != null) {
                    ((MMLContainer)parent).addPort(p);
                    // Since this is called during parsing, no visual component may have been
                    // created at this time, thus we need to record all created ports in a list
                    // in order to copy them to the Action object when created. It will be
                    // cleared then.

                    _ports.add(p);
                    if (_debug) System.out.println("Adding port in getComponentFromName: "+p.ID()+", parent: "+parent.ID());
                }
                return p;


            }
            else if (name.equals("lut") || name.equals("array")) {
                Data d = new Data(atts, name);
                // As with links, a lut or array with no parent is returned unattached.
                if (parent != null)
                    parent.addData(d);
                return d;
            }
            return null;

        } catch (XMLException err) {
            // An XMLException is printed and the element produces no component, instead of being
            // rethrown.
            System.out.print(err);
            return null;
        }
    }

    public void endDocument() throws SAXException {
        super.endDocument();
    }
    public void endElement (String namespaceURI, String local_name, String name)
        throws SAXException {
        if (_debug) System.out.println("endElement: "+name+", local_name: "+local_name);
        // The superclass handling runs first; only then is the per-element state below cleared.
        super.endElement(namespaceURI, local_name, name);

        if (name.equals("config")) {
            _current_config = null;
        }
        else if (name.equals("atom")) { // (i.e. variable)
            // processConfigurations runs only when the atom closes, after all its config and arg
            // children have been parsed. The level then drops back to 1 for the enclosing
            // compound.
            _current_variable.processConfigurations();
            _current_variable = null;
            _config_level = 1;
        }
        else if (name.equals("compound")) {
            _current_module = null;
            _config_level = 0;
        }
    }

    Variable createVariable(Attributes atts, Module mod)
        throws  XMLException {
        Variable v = new Variable(atts, mod);
        // Every new variable gets an output port "out" created with 1. If the module's
        // getLocalPort finds a port for the variable's ID and 1, a link from "out" to that port is
        // added to the module.
        Port p = new Port("out", 1);
        v.addPort(p);
        _modelTree.addVariable(mod, v);
        // _variables is the list that processDependencies later walks; it holds variables created
        // in either mode.
        _variables.add(v);
        // Add link to its output port
        try {
            Port p0 = mod.getLocalPort(v.ID(), 1);
            if (p0 != null) {
                Link link = new Link(p, p0);
                mod.addLink(link);
                if (_debug) System.out.println("Adding link in getComponentFromName: "+link.ID()+", module: "+mod.ID());
            }
            else {
                if (_debug) System.out.println("Can't find output port "+v.ID()+" in module: "+mod.ID());
            }
        }
        catch (XMLException err) {}

        return v;
    }

    // Iterates over all declared variables and adds dependencies according to
    // the source ports connected to the ports of their actions.
    // Called after parsing, only in case of MODEL_DECLARATION mode.
    public void processDependencies() {
        Port p=null;

        if (_debug)
            System.out.println("ProcessDependencies: Processing "
                               +Integer.toString(_variables.size())
                               +" dependencies ");

        for (int i=0; i<_variables.size(); i++) {
            Variable v = (Variable)_variables.get(i);
            // Children that are not Actions fail the cast below and are skipped by the outer
            // catch.
            for (int j=0; j<v.getChildCount(); j++) {
                XMLContainer n = (XMLContainer) v.getChild(j);
                try {
                    Action a = ((Action)n);
                    Vector ports  = a.getPorts();
                    // An Action with no port vector adds no dependencies.
                    if (ports == null)
                        continue;

                    for (int k=0; k<ports.size(); k++) {
                        p = (Port) ports.get(k);
                        // Only mode-0 ports are followed. The parent of their remote source port
                        // must be a Variable, which becomes a dependency of the Action. A port
                        // with no remote source is skipped.
                        if (p.getMode() == 0) {
                            if (_debug) {
                                XMLComponent pc = v.getParent();
                                System.out.println("ProcDep, var: "+pc+"."+v.ID()+", Action: "+n.ID()+", Port: "+p);
                            }
                            Port cp = null;
                            try {
                                cp = p.getRemoteSourcePort();
                                if (cp != null) {
                                    Variable dv = (Variable)cp.getParent();
                                    Dependency d =(Dependency)_modelTree.addDependency(a, dv, false);
                                    if (_debug) System.out.println("Add Dependency: "+d.ID());

                                } else {
                                    if (_debug) System.out.println("Unconnected port");
                                }
                            }
                            catch (ClassCastException err1) {
                                if (_debug)
                                    System.out.println("ClassCastException in getConnectedPort: "+
                                                       "Expected Variable, found "+cp.getParent().ID());
                            }
                        }
                    }
                }
                catch (ClassCastException err) {
                    if (_debug) System.out.println("ClassCastException, var: "+v.ID()+", Action: "+n.ID()+", Port: "+p);
                }
            }
        }
    }

    public void runProcessDependencies(XMLParser p){
        // The task is started through QueuedExecutable's actionPerformed with no event; execute
        // then waits for the parser before processing.
        new ProcessDependenciesAction(p).actionPerformed(null);
    }


    public static boolean loadResource(String resource, ModelObjectTree mt, int mode)
    {
        MMLHandler  handler= new MMLHandler(mt, mode);
        XMLParser p;

        System.out.println(" Processing object tree from resource: "+resource);
        try {
            p = XMLParser.getParser(null, handler);
        } catch (XMLException err) {
            System.out.println(err.getMessage());
            return false;
        }
        // Dependencies are processed only when the parse reports success and the mode is
        // declaration; configuration loads never add dependencies.
        boolean rv = p.parse(null, null, resource);

        if (rv && mode == MODEL_DECLARATION) {
            handler.runProcessDependencies(p); // Run at the end of parsing
        }
        return rv;
    }

    public static boolean loadStringResource(String xml_data, ModelObjectTree mt, int mode)
    {
        MMLHandler  handler= new MMLHandler(mt, mode);
        XMLParser p;

        try {
            p = XMLParser.getParser(null, handler);
            // A failure here returns false before any dependencies are processed.
            p.parseString(xml_data);
        } catch (XMLException err) {
            System.out.println(err.getMessage());
            return false;
        }
        // Unlike loadResource, any parse that does not throw counts as success, so dependencies
        // are processed whenever no XMLException was raised.
        if (mode == MODEL_DECLARATION) {
            handler.runProcessDependencies(p);	// Run at the end of parsing
        }

        return true;
    }

    ModelObjectTree _modelTree;
    /**
     * The current module, variable and config are set on start elements and cleared by endElement,
     * so they only describe the element being parsed.
     */
    Module _current_module = null;
    Variable _current_variable = null;
    MMLConfigCommand _current_config = null;
    Vector _ports = new Vector(); // Used to recover ports created between first access to corresponding Action
    // in startElement and final creation of the Action itself.
    Vector _variables = new Vector();
    private boolean _debug = false;
    private int _mode = MODEL_DECLARATION;
    private int _config_level=0;
}
