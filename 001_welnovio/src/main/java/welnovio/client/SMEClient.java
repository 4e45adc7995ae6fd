/*
 * Connects a Swing front end to a simulation manager through the protocol inherited from
 * SNPClient, loads the model's module and variable tree, and shows either tabbed panels or a
 * Python shell. The static startupClient drives the sequence: getNewClient builds and logs in a
 * client, the SNI path lists projects and models for the user to pick, the model is run, and its
 * structure is loaded from XML resources or else queried module by module. Opening the SME and its
 * viewserver is left to initialize, which runs at most once and is reached through a listener
 * registered after the Configure panel is selected. The connection dialog widgets are static,
 * built once and shared by every client. startupSME separately builds a script that launches an
 * SME and returns the local host with a port.
 */
package welnovio.client;

import java.awt.GridLayout;
import java.io.IOException;
import java.io.StringReader;
import java.net.UnknownHostException;
import java.security.AccessControlException;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;

import welnovio.dataview.ViewserverControlPanel;
import welnovio.globus.SMEGram;
import welnovio.mml.MMLException;
import welnovio.mml.Project;
import welnovio.mml.ProjectHandler;
import welnovio.util.ExternalClassStub;
import welnovio.util.ProgressDialog;
import welnovio.util.QueuedExecutable;
import welnovio.util.SimIO;
import welnovio.xml.ScriptExecutable;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLException;
import welnovio.xml.XMLParser;

/**
 * Class SMEClient is the main application class. 
 * A single instance of the application owns a single instance of an SMEClient, while
 * any number of additional client applications may exist sending commands to
 * that single SME.
 *
 */
public class SMEClient extends SNPClient 
{
	/** the DataViewer (viewserver control panel) that is currently open */
	ViewserverControlPanel _viewserver;

	/** text buffer */
	StringBuffer _buffer = new StringBuffer();

	/** the SME (Simulation manager interface) panel */
	SMEInterface _sme_interface;

	// have we paused model
	boolean bPause = true;

	// do we need to handle the model tree, or will one be uploaded?
	boolean bUseSNI = true;

	/**
	 * Set by initialize even when opening the SME fails, so any later call returns at once; read
	 * through initialized().
	 */
	boolean bInitialized = false;
	// root of the model object and variable heirarchy
	Module _root = new Module("Model");

	// variable information panel (including object structure)
	VariableInformationPanel _variableInformationPanel;

	// chosen scenario name
	String _scenario;

	// the configuration panel
	ConfigurationPanel _configPanel;
	/**
	 * Tab index of the Configure panel, -1 until show_control_panel adds it;
	 * initialize_model_configuration does nothing while it is negative.
	 */
	int _config_index = -1;

	/**
	 * Last port handed out by startupSME when it is given none; each such call increments it
	 * first, so the first automatic port is 17736.
	 */
	static int _port = 17735;

	/**
	 * Created on first use by getPythonInterface and then shared by all clients.
	 */
	private static ExternalClassStub _python_interface;

	/**
	 * getNewClient treats any dialog result other than index 0, including closing the window, as a
	 * request to exit.
	 */
	static String []ConnectOptionNames = new String[] {"Connect","Cancel"};
	static String ConnectTitle = "Connection Information";
	/**
	 * Built once by createConnectionDialog on the first getNewClient call, so values typed before
	 * a failed attempt remain in the fields for the next try.
	 */
	static JPanel connectionPanel;
	static JLabel userNameLabel;
	static JTextField userNameField;
	static JLabel passwordLabel;
	static JTextField passwordField;
	static JLabel serverLabel;
	static JTextField serverField;
	static JLabel portLabel;
	static JTextField portField;

	public SMEClient(String host, int port, boolean useSNI, int mode, int shell_mode, String scenario)
	{
		super(host, port);
		bUseSNI = useSNI;
		_scenario = scenario;
		System.out.println("Connecting to host "+host+" using port "+port);
		_sme_interface = new SMEInterface(this, mode);
		// _root is already set here because field initializers run after the super call and before
		// this body; the panel's tree is built over it.
		_variableInformationPanel = new VariableInformationPanel(_sme_interface, (Module)this.getTreeRoot(), shell_mode);
	}

	public String getScenarioName()
	{
		return _scenario;
	}

	public Variable getVariable( String full_name )
	{
		// Needs _configPanel, which is assigned only by show_control_panel.
		return _configPanel.getVariable( full_name );
	}

	public int connect(String username, String password) 
		throws SNPException, UnknownHostException
	{
		// The connection is opened before logging in, and the login result code is returned as the
		// connect result.
		open();
		System.out.println("opened host, logging in with user:"+username);
		return login(username, password);
	}

	public SMEInterface getInterface() { return _sme_interface; }

	public void shutdown(boolean closeWindow)
	{
		_sme_interface.shutdown(closeWindow);
	}

	/**
	 * start up the swing interface
	 */
	public void show_control_panel()
	{
		int mode = _sme_interface.getMode();
		SimIO.print( "Starting up SME interface, mode: " + mode );
		// Only mode 0 adds the Control and Messages tabs; the Configure tab is added in every mode
		// and its index kept for initialize_model_configuration.
		if ( mode == 0 ) {
			_sme_interface.addPanel( "Control", _variableInformationPanel.getPanel() );
			_sme_interface.addPanel( "Messages", _msg_reader.getPanel() );
		}
		_config_index = _sme_interface.addPanel( "Configure", _configPanel = ConfigurationPanel.getPanel( _sme_interface ) );

		_sme_interface.show();
	}

	public static ExternalClassStub getPythonInterface()
		throws MMLException
	{
		// The method named "start" is mapped to startup_shell taking a client of this class.
		if ( _python_interface == null ) {
			_python_interface = new ExternalClassStub( "welnovio.python.SPyStubs" );
			_python_interface.addMethod("start", "startup_shell( welnovio.client.SMEClient )" );
		}
		return _python_interface;
	}

	public void show_python_shell()
	{
		try {
			ExternalClassStub python = getPythonInterface();
			// This client is passed as the single argument of the mapped startup_shell call.
			python.execMethod( "start", new Object[]{ this } );
		} catch ( MMLException err ) {
			SimIO.show_error( null, "Must have JPython properly installed to use this feature.", err );
		}
	}

	public ModelObjectTree getModelObjectTree()
	{
		return _variableInformationPanel.getModelObjectTree();
	}

	public boolean loadModelResource( String model_spec_resource, String model_config_resource, ProgressDialog pd )
	{
		// Loads the configuration only when the declaration loaded, and returns the declaration
		// result alone, so a failed configuration load still returns true; the dialog, if given,
		// is moved halfway between the two loads.
		ModelObjectTree mt = _variableInformationPanel.getModelObjectTree();
		boolean rv = MMLHandler.loadResource( model_spec_resource, mt, MMLHandler.MODEL_DECLARATION );
		if ( rv ) {
			if ( pd != null ) pd.setValue( 0.5f );
			MMLHandler.loadResource( model_config_resource, mt, MMLHandler.MODEL_CONFIGURATION );
		}
		return rv;
	}

	/**
	 * refresh vital data
	 */
	public void refresh() { _configPanel.refresh(); }	

	/**
	 * setup stand alone
	 */
	public void setStandAlone()
	{
		_sme_interface.setStandAlone();
	}

	public ViewserverControlPanel getViewserver() { return _viewserver; }
	
	public XMLContainer addVariable( XMLContainer module_node, Variable v)
	{
		return _variableInformationPanel.addVariable( module_node, v );		
	}

	public XMLContainer addModule( Module m)
	{
		return _variableInformationPanel.addModule( m );
	}

	public JTree getVariableTree()
	{
		return _variableInformationPanel.getTree();
	}

	public XMLContainer addDependency( XMLContainer var_node, Variable v)
	{
		return _variableInformationPanel.addDependency( var_node, v );
	}

	/**
	 * Start up the SME and return the local host and port
	 * @param project the currently selected project
	 * @param proj_directory the project directory, or "local"
	 * @param model_id the current selected model
	 * @param scenario the current selected scenario
	 * @param rhost the remote host to run on, or null to run locally
	 * @param port the preferred port (a new one is picked if null)
	 * @return a String[]{host,port}
	 */
	public static String[] startupSME( String project, String proj_directory, String model_id, String scenario, String rhost, String port )
		throws XMLException, IOException
	{
		return startupSME( project, proj_directory, model_id, scenario, rhost, port, 0 );
	}					
		
	/**
	 * Example: project P, directory "local", model M, scenario S, null rhost and port, mode 0
	 * builds " SME project P <codebase>/workbench/SME/Projects/; SME model M;SME scenario S;SME
	 * -java local run " and, on the first call, port "17736".
	 */
	public static String[] startupSME( String project, String proj_directory, String model_id, String scenario, String rhost, String port, int _interaction_mode )
		throws XMLException, IOException
	{
		if ( proj_directory.equals("local") ) proj_directory = SimIO.getCodebase()+"/workbench/SME/Projects/";
		String run_script =  " SME project "+project+" "+proj_directory+";";
		run_script += " SME model "+model_id+";";
		run_script += "SME scenario "+scenario+";";
		// Each null port takes the next counter value, so successive calls get distinct ports.
		if ( port == null ) port = Integer.toString(++_port);
		int debug = 2;

		// Mode 0 appends a local or remote run command; mode 1 submits a build request to rhost,
		// reports any error in a dialog and appends no run command, as do other modes.
		switch( _interaction_mode ) {
			case 0:
				if ( rhost == null ) {
					run_script += "SME -java local run ";
				} else {
					run_script += "SME -java "+rhost+" -CSport "+port+" run ";
				}
				break;

			case 1:
				try {
					System.out.println( "Running model "+project+" : "+model_id+" with globus " );
					SMEGram build_request = new SMEGram( rhost, project, model_id );
					build_request.run( 3 );
				} catch ( Exception err ) {
					SimIO.show_error( null, "Globus error: ", err );
				}

			default: break;
		}

		System.out.println( "\nstartupSME: Running model " +model_id+" with run script: "+run_script );
		
		ScriptExecutable se=new ScriptExecutable(false);
		se.execute(run_script, null);
					
		// The local address is returned, not rhost, together with the chosen port.
		String lhost = SimIO.getLocalHostAddress();
		String [] rv = {lhost, port};
		return rv;
	}

	public static SMEClient startupClient( String alt_port, String host, String model, String scenario, boolean useDebugger, boolean getMessages, boolean useSNI, int mode, int shell_mode )
	{
		SMEClient client = null;
		// A port is always passed on, so the dialog's own port fallback is not reached from here.
		String port = alt_port == null ? "17736" : alt_port;

		// Connect to the Simulation Manager. Without SNI no dialog lets the user change the
		// values, so a failed connection is not tried again and no client is returned.
		while ( client == null ) {

			// With SNI each pass shows the dialog again and cancelling exits the process, so the
			// loop ends only with a connected client.
			client = getNewClient( useSNI, host, port, mode, shell_mode, scenario );
			if ( client == null && ! useSNI ) return null;
		}

		try {
			int code;
			if ( useSNI ) {
				// Set Server Timeout 
				code = client.set_server_timeout( -1 );
				System.out.println("set_server_timeout returned code "+code);

				// Select the newly-opened SME interface
				code = client.select_interface( "SME" );
				System.out.println("select_interface returned code "+code);
			
				Vector proj_list = new Vector();
				Vector model_list = new Vector();
				Project project = null;
				// Each project is selected in turn; XML info is parsed into the handler, while
				// plain info gives a name from its first line and documentation from the rest.
				int pl_size = client.project_list( proj_list );

				ProjectHandler ps = new ProjectHandler( "SME", 0 );
				for ( int i=0; i < pl_size; ++i ) {
					boolean hasModels = false;
					String proj = (String)proj_list.get(i);
					client.select_project( proj );
					String proj_info = client.get_project_info();
					if ( proj_info.startsWith( "<?xml" ) ) {
						StringReader sr = new StringReader( proj_info );
						XMLParser xp = null;
						try {
							xp = XMLParser.getParser( null, ps );
						} catch ( XMLException err ) { throw new SNPException( "Project info of "+proj+": ", err ); }
						xp.parse( sr );
						ps.overrideCurrentProjectAcro(proj);
						hasModels = ps.hasModels();
					} else {
						// Example: info "Demo\nA test" gives name "Demo" and doc "\nA test", since
						// the substring starts at the newline itself.
						int cutoff = (proj_info == null ? -1 : proj_info.indexOf('\n'));
						String name = ( cutoff == -1 ? proj_info : proj_info.substring( 0, cutoff ) );
						String doc = ( cutoff == -1 ? null : proj_info.substring( cutoff ) );
						project = ps.addProject( null, proj, name, null, doc );
					}
					// Models are asked of the server unless the parsed XML already supplied some.
					if (! hasModels ) {
						int ml_size = client.model_list( model_list );	
						for ( int j=0; j < ml_size; ++j ) {
							String mod = (String)model_list.get(j);
							client.select_model( mod );
							String model_info = client.get_model_info();
							int cutoff = (model_info == null ? -1 : model_info.indexOf('\n'));
							String name = ( cutoff == -1 ? model_info : model_info.substring( 0, cutoff ) );
							String doc = ( cutoff == -1 ? null : model_info.substring( cutoff ) );
							ps.addModel( project, mod, name, doc );
						}
					} 
				}
				// Declining the project and model view ends the process with status 1.
				if (! ps.showTreeView( true ) ) {
					System.exit(1);
				}
				Project proj = ps.selectedProject();
				code = client.select_project( proj.ID() );
				System.out.println("select_project returned code "+code);

				String model_name = (String)ps.selectedModel().getProperty( "name" );
				code = client.select_model( model_name );
				System.out.println("select_model returned code "+code);
			}
			else {
				// Set the client's current model
				client.set_model(model);
			}

			// From here both paths run the model, fetch its messages when asked, and set the debug
			// level to 0.
			code = client.run_model();
			System.out.println("run_model returned code "+code);
			
			//----------MESSAGES
			if ( getMessages ) client.retrieve_messages( "run model" );
			
			// Set CS-SME debugging level to 0
			ConfigCommand cc = new ConfigCommand("debugLevel");
			cc.addArg("0");
			code = client.sme_configure_object("SME", cc);
			System.out.println("sme_configure_object returned code "+code);
			
			// Load model spec
			String model_path = client.get_model();
			// The model path is split at its first dot; "Alpha.Beta" with scenario "base" gives
			// workspace/projects/Alpha/Beta/Beta_module.xml and
			// workspace/projects/Alpha/Beta/base/Beta_module.xml, and with no dot both parts are
			// the whole path.
			int pindex = model_path.indexOf( '.' );
			String pname =  ( pindex < 0 ? model_path : model_path.substring( 0, pindex ) );
			String mname =  ( pindex < 0 ? model_path : model_path.substring( pindex+1 ) );
			String model_spec = "workspace/projects/"+pname+"/"+mname+"/"+mname+"_module.xml";
			String model_config = "workspace/projects/"+pname+"/"+mname+"/"+scenario+"/"+mname+"_module.xml";
			
			//----------LOAD MODEL
			
			ProgressDialog pd = new ProgressDialog("Loading Model Specs");
			pd.show(false);
			pd.setValue(0.0f);
			// When the declaration resource does not load, modules and variables are queried from
			// the SME and added to the tree; the loop stops early if the progress dialog is
			// closed.
			if ( ! client.loadModelResource( model_spec, model_config, pd ) ) {
	
				// Query CS-SME for modules and variables
				Vector mod_list = new Vector(64, 64);
				Vector var_list = new Vector(64, 64);
				code = client.sme_modules(mod_list);
				System.out.println("\nsme_modules returned n = "+mod_list.size()+", code: "+code);
				int nmod = mod_list.size();
				for (int i = 0; i < nmod && pd.isShowing(); ++i) {
					// With 4 modules the progress goes 0, 0.25, 0.5, 0.75.
					pd.setValue( i/(float)nmod );
					String mod_name = (String)mod_list.get(i);
					
					Module mod_obj = new Module( mod_name );
					XMLContainer mod_node = client.addModule( mod_obj );
					
					// The list is reused for every module, so it is emptied before each query.
					var_list.clear();
					code = client.sme_variables(mod_name, var_list);
					for (int j = 0; j < var_list.size(); ++j) {
						String var_name = (String)var_list.get(j);
						
						Variable var_obj = new Variable (var_name, mod_obj);
						client.addVariable( mod_node, var_obj );
						
					}
				}
			}
			pd.finalize();
			if ( shell_mode == 0 ) {
				client.show_control_panel();
			} else {
				client.show_python_shell();
			}
			// initialize is not called here; it runs later from the listener this call registers.
			client.initialize_model_configuration( getMessages );

		} catch (SNPException ex) {
			// A failure anywhere in the setup is reported, and the partly set-up client is still
			// returned.
			SNPClient.error(ex.toString());
			ex.printStackTrace();
		}
		return client;
	}

	public int getViewserverPort()
	{
		// -1 means no viewserver has been created yet.
		if ( _viewserver == null ) return -1;
		return _viewserver.getPort();
	}

	public boolean initViewserver(int port)
	{
		// The viewserver is created and added as the View tab on the first call only; later ports
		// are ignored and true is always returned.
		if ( _viewserver == null ) {
			_viewserver = ViewserverControlPanel.getInstance(port, 2);
			_viewserver.setScenarioName( _scenario );
			_sme_interface.addPanel( "View", _viewserver );
		}
		return true;
	}

	/**
	 *	 SNPClient main method: start up the SME application
	 *
	 * @param args the command line arguments
	 *
	 *<ul><p>
	 *<li> -h host: host name
	 *<li> -p port: port number (default: 17736)
	 *<li> -m model: model name
	 *<li> -scen scenario: scenario name
	 *<li> -c: config mode
	 *<li> -python: python shell mode
	 *<li> -sni: use SNI
	 *<li> -d: use debugger
     *</p></ul>
	 */
	public static void main (String[] args) 
	{
		boolean useDebugger = false;
		boolean getMessages = true;
		boolean useSNI = false;
		String port = "17736";
		String host = null;
		String model = null;
		String scenario = null;

		int mode = 0;
		int shell_mode = 0;

		// A flag missing its value is reported and ends the loop, since the index has passed the
		// last argument; unknown arguments are skipped.
		for (int i=0; i < args.length; ++i) {
			String arg = args[i];
			SimIO.print( "Processing arg: "+arg );
			if ( arg.equals( "-d" ) ) {
				useDebugger = true;	
			} else if ( arg.equals( "-p" ) ) {
				try { port = args[++i]; SimIO.print( "Setting Port to "+port ); }
				catch ( ArrayIndexOutOfBoundsException ex ) { SimIO.print( "Missing Port argument." ); }
			} else if ( arg.equals( "-h" ) ) {
				try { host = args[++i]; SimIO.print( "Setting Host to "+host ); }
				catch ( ArrayIndexOutOfBoundsException ex ) { SimIO.print( "Missing Host argument." ); }
			} else if ( arg.equals( "-scen" ) ) {
				try { scenario = args[++i]; SimIO.print( "Setting scenario to "+scenario ); }
				catch ( ArrayIndexOutOfBoundsException ex ) { SimIO.print( "Missing scenario argument." ); }
			} else if ( arg.equals( "-m" ) ) {
				try { model = args[++i]; SimIO.print( "Setting Model to "+model ); }
				catch ( ArrayIndexOutOfBoundsException ex ) { SimIO.print( "Missing Model argument." ); }
			} else if ( arg.equals( "-c" ) ) {
				mode = 1; SimIO.print( "Setting Mode to config" );
			} else if ( arg.equals( "-python" ) ) {
				shell_mode = 1; SimIO.print( "Setting Shell Mode to python" );
			} else if ( arg.equals( "-sni" ) ) {
				useSNI = true; 
			}				
		}

		SMEClient c = startupClient(port, host, model, scenario, useDebugger, getMessages, useSNI, mode, shell_mode);
		// Without a connection the process ends. Marked stand-alone only when started from main.
		if ( c == null ) System.exit(1);
		c.setStandAlone();
	}
		
	public void initialize( boolean getMessages )
	{
		// Repeated calls from the listener have no further effect once the flag is set.
		if ( bInitialized ) return;

		// Configuration editing is turned off before the SME is opened.
		if ( _configPanel != null ) _configPanel.setEditingEnabled( false );
		try {
			// Run the SME
			int code = sme_open();
			System.out.println("sme_open returned code "+code);

			if ( getMessages ) retrieve_messages( "open Model" );
	
			// The viewserver is configured on a fixed port rather than on one passed in.
			code = sme_configure_viewserver(17726);
			System.out.println("sme_configure_viewserver returned code "+code);

			if ( getMessages ) retrieve_messages( "sme_configure_viewserver" );

			//----------ADD SELECTION LISTENER
			_variableInformationPanel.addTreeExpansionListener( new VariableDataListener( this, 
				_variableInformationPanel.getTree() ) );
		} catch (SNPException ex) {
			SNPClient.error(ex.toString());
			ex.printStackTrace();
		}
		bInitialized = true;
	}

	public boolean initialized() { return bInitialized; }

	public void initialize_model_configuration( boolean getMessages ) 
	{
		// Does nothing until show_control_panel has added the Configure tab; otherwise selects it
		// and registers a listener that runs initialize.
		if ( _config_index >= 0 ) {
			_sme_interface.setSelection( _config_index );
			_sme_interface.addListener( new initChangeListener( this, getMessages ) );
		}
	}
 
	/**
	 * Queued task that calls initialize on its client with the stored message flag; because
	 * initialize is guarded, later runs change nothing.
	 */
	static class initChangeListener extends QueuedExecutable 
	{
		boolean _getMessages;
		private final SMEClient client;

		public initChangeListener(SMEClient client, boolean getMessages) 
		{
			this.client = client;
			_getMessages = getMessages;
		}

		public void execute()
		{
			client.initialize( _getMessages );
		}
	}	

	/**
	 * The dialog is built from host and port on the first call only, so later arguments are
	 * ignored; the connection always uses the dialog fields, which without SNI keep their defaults
	 * because no dialog is shown.
	 */
	static synchronized SMEClient getNewClient( boolean useSNI, String host, String port, int mode, int shell_mode, String scenario )
	{
		SMEClient client = null;

		if ( connectionPanel == null ) createConnectionDialog( host, port );

		if ( useSNI && JOptionPane.showOptionDialog(null, connectionPanel, ConnectTitle, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, ConnectOptionNames, ConnectOptionNames[0]) != 0 ) {
			System.exit(0);
		} else {
			try { 
				// A port that is not a number, an unknown host or a failed connection or login
				// yields a null client, so with SNI the caller's loop asks again.
				client = new SMEClient(serverField.getText(), Integer.parseInt(portField.getText()), useSNI, mode, shell_mode, scenario); 
				client.connect(userNameField.getText(), passwordField.getText());
			} catch (UnknownHostException ex1) {
				SNPClient.error(ex1.toString());
				client = null;
			} catch (SNPException ex1) {
				SNPClient.error(ex1.toString());
				ex1.printStackTrace();
				client.close_connection();
				client = null;
			} catch (NumberFormatException err) {
				SNPClient.error("Port must be a number.");
			}
		}
		return client;
	}

	public static void createConnectionDialog(String host, String port)
	{
		// The user name comes from the interface property, then the system property, then "user"
		// when reading it is denied.
		String username = SMEInterface.getProperty( "user.name");
		if ( username == null ) 
			try { 
				username = System.getProperty( "user.name");
			} catch ( AccessControlException err ) {
				username = "user";
			}

		userNameLabel = new JLabel("User name: ", SwingConstants.RIGHT);
		userNameField = new JTextField(username);

		String password = SMEInterface.getProperty( "user.password");
		if ( password == null ) password = "";

		passwordLabel = new JLabel("Password: ", SwingConstants.RIGHT);
		passwordField = new JPasswordField(password);

		// Host falls back from the argument to the server.host property to localhost; the port
		// likewise to server.port and then 10000.
		if ( host == null ) host = SMEInterface.getProperty( "server.host");
		if ( host == null ) host = "localhost";

		serverLabel = new JLabel("Server: ", SwingConstants.RIGHT);
		serverField = new JTextField(host, 25);

		if ( port == null ) port = SMEInterface.getProperty( "server.port");
		if ( port == null ) port = "10000";

		portLabel = new JLabel("Port: ", SwingConstants.RIGHT);
		portField = new JTextField(port);

		// Labels and fields sit in two one-column grids side by side, added in matching order so
		// each label lines up with its field.
		connectionPanel = new JPanel(false);
		connectionPanel.setLayout( new BoxLayout(connectionPanel, BoxLayout.X_AXIS ));
		
		JPanel namePanel = new JPanel(false);
		namePanel.setLayout( new GridLayout(0, 1));
		
		namePanel.add(userNameLabel);
		namePanel.add(passwordLabel);
		namePanel.add(serverLabel);
		namePanel.add(portLabel);
	 
		JPanel fieldPanel = new JPanel(false);
		fieldPanel.setLayout( new GridLayout(0, 1));
		
		fieldPanel.add(userNameField);
		fieldPanel.add(passwordField);
		fieldPanel.add(serverField);
		fieldPanel.add(portField);

		connectionPanel.add(namePanel);
		connectionPanel.add(fieldPanel);
	}

	/**
	 * Returns the Module named "Model" that roots the variable tree.
	 */
	XMLContainer getTreeRoot() { return _root; }

}
