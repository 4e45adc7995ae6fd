/*
 * Drives a line-based command protocol over a TelnetStream, exposing login, project and model
 * selection, message retrieval and simulation ("sme_") calls. Each request puts a code and
 * arguments into the shared _command, send_command writes and clears it, and rcmd or
 * submit_command reads the reply into the shared Response _rp. The sme_ methods queue a target and
 * verb as arguments, send them under the COMM code, and fetch values with a second ANSW request
 * whose text is then parsed. Because every request reuses the one command buffer and response, one
 * request must finish before the next starts, and a reply stays readable only until the next
 * request. Model time and time step are also tracked on the client side.
 */
package welnovio.client;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import welnovio.util.MessageReader;
import welnovio.util.SimIO;
import welnovio.util.StringVector;

public abstract class SNPClient {
    /**
     * Return conventions: SNP_OK for success, and SNP_ERROR (-1) from sme_start_debugger and
     * sme_var_display_data when they send nothing.
     */
    public static final int SNP_OK     = 0;
    public static final int SNP_OK_WEI = 1;
    public static final int SNP_ERROR  = -1;
    /**
     * Set only by a successful login; close_model does not clear it.
     */
    protected boolean gLoggedIn = false;
    /**
     * True only while open waits for the server greeting; reset on both the success and failure
     * paths.
     */
    protected boolean gReadingStartup = false;
    protected boolean gDoneApplication = false;
	/**
	 * Only set_timeout changes this value here.
	 */
	protected int gNetworkTimeout = 30;

    protected String _host;
    protected int _port;

    protected String _model;
    protected String _project;

    /**
     * Client-side model time, changed by sme_step, sme_run, sme_restart and sme_model_start_time.
     */
    protected float _current_time = 0.0F;

    /**
     * Stays at 1.0 until sme_model_timestep or sme_set_timestep changes it; sme_step adds it to
     * _current_time.
     */
    protected float _current_timestep = 1.0F;
    protected TelnetStream _stream = new TelnetStream();
    protected SNPCommand _command = new SNPCommand();
    /**
     * Holds the latest reply; every request overwrites it, so callers must read what they need
     * before the next request.
     */
    protected Response _rp = new Response();
    protected MessageReader _msg_reader = new MessageReader("Messages");

    public SNPClient(String host, int port) {
	_host = host;
	_port = port;
    }

    public String getLocalHostName() {
	return _stream.getLocalHostName();
    }

    public String getRemoteHostName() {
	return _stream.getRemoteHostName();
    }

    public MessageReader getMessageReader() {
	return _msg_reader;
    }


    public void open() 
	throws UnknownHostException, SNPException {
	// open must succeed before any other request, since every request writes to this stream.
	_stream.open(_host, _port);
	Response res = new Response();
	gReadingStartup = true;
	// Read the server's initial response; on failure the stream is closed.
	try {
	    _stream.getResponse(_rp);
	} catch (SNPException err) {
	    gReadingStartup = false;
	    try {
		_stream.close();
	    } catch (IOException errr) {
	    }
	    // Code 111 carries the inner exception so the caller sees why the greeting failed; errors
	    // from close above are dropped so they cannot replace that cause.
	    throw new SNPException(111,
				   err.getException());
	}
	gReadingStartup = false;
    }
	
    public void close_connection() {
	try {
	  _stream.close();
	}
	catch (IOException err) {}
    }

    public int send_command()
	throws SNPException {
	try {
	    // Only writes the request; the reply is read separately by rcmd or by getResponse in the
	    // callers.
	    _stream.writeLine(_command.getBytes());
	} catch (IOException err) {
	    throw new SNPException(101,
				   err);
	} finally {
	    // Clearing in finally means a failed write never leaves stale arguments for the next
	    // request.
	    _command.clear();
	}
	return SNP_OK;
    }

    /*
     * COMM command: generic interactive command sent to the driver.
     */

    int driver_command()
	throws SNPException
    {
	// The sme_ methods queue their arguments first and only then reach this call, which sets the
	// COMM code and sends; the reply is left unread for the caller.
	_command.setCode("COMM");
	send_command();
	return  SNP_OK;
    }

    int xml_command()
	throws SNPException
    {
	_command.setCode("CNFG");
	send_command();
	return  SNP_OK;
    }

    public int rcmd()
	throws SNPException
    {
	// Returns the reply code from getResponse; callers decide what counts as success, mostly 2.
	send_command();
	return _stream.getResponse(_rp);
    }

	public abstract void refresh();

	/**
	 * Only changes the local field and returns the previous value; no request is sent, unlike
	 * set_server_timeout.
	 */
	public int set_timeout(int timeout) throws SNPException {
		int oldt = gNetworkTimeout;
		gNetworkTimeout = timeout;
		return oldt;
	}
    
    public String get_line_response(Response rp)
	throws SNPException
    {
	// Returns the first reply line, or null when the reply has no lines.
	if(rp.size() == 0) {
	    return null;
	} else {
	    return (String)rp.get(0);
	}
    }

    /*
     * User authentication: USER, then PASS.
     */
    
    public int login(String user, String password)
	throws SNPException
    {
	int code;
	_command.setCode("USER");
	_command.addArg(user);
	// USER must answer 3 and PASS must answer 2; any other code throws with the server code and
	// the current telnet text, and the message names the user but not the password.
	if((code = rcmd()) != 3) {
	    throw new SNPException(_rp.code,
				   "Login USER error: "+
				   _stream.getCurrentTelnetString()+
				   ", user: "+user);
	}
	_command.setCode("PASS");
	_command.addArg(password);
	if((code = rcmd()) != 2) {
	    throw new SNPException(_rp.code,
				   "Login PASS error: "+
				   _stream.getCurrentTelnetString()+
				   ", user: "+user);
	}
	gLoggedIn = true;
	return code;
    }

    public int close_model()
	throws SNPException
    {
	// Set on the shared response before QUIT, and this class never resets it, so later replies
	// read into _rp still carry it.
	_rp.eofOkay = true;
	_command.setCode("QUIT");
	rcmd();
	close_connection();
	// The model name is cleared but _project keeps its value.
	_model = null;
	return SNP_OK;
    }

    public String get_project() {
	return _project;
    }

    public String get_model() {
	return _model;
    }

    public void set_model(String model) {
	_model = model;
    }

    public int select_project(String project) 
	throws SNPException
    {
	// Assigned before the request, so the field holds the new name even when the server rejects
	// it.
	_project = project;
	_command.setCode("PROJ");
	_command.addArg(project);
	int code = rcmd();
	if(code != 2) {
	    throw new SNPException(_rp.code,
				   "Project selection error: "+
				   _stream.getCurrentTelnetString());
	}
	return SNP_OK;
    }
    
    /*
     * Project selection     PROJ
     * Model selection       MODL
     * Interface selection   INTF
     */

    public int set_server_timeout(int timeout)
	throws SNPException
    {
	_command.setCode("TOUT");
	// Sends the timeout as a decimal string; unlike set_timeout, this changes the server side.
	_command.addArg(Integer.toString(timeout));
	int code = rcmd();
	if(code != 2) {
	    throw new SNPException(_rp.code,
				   "Set-timeout error: "+
				   _stream.getCurrentTelnetString());
	}
	return SNP_OK;
    }

    public int select_model(String model)
	throws SNPException
    {
	// Assigned before the request, as in select_project, so a rejected name still stays in _model.
	_model = model;
	_command.setCode("MODL");
	_command.addArg(model);
	int code = rcmd();
	if(code != 2) {
	    throw new SNPException(_rp.code,
				   "Model selection error: "+
				   _stream.getCurrentTelnetString());
	}
	return SNP_OK;
    }

    /*
     * INTF cmdname
     * <-- 2 on successful selection of the interface
     */

    public int select_interface(String intf)
	throws SNPException
    {
	_command.setCode("INTF");
	_command.addArg(intf);
	int code = rcmd();
	if(code != 2) {
	    throw new SNPException(_rp.code,
				   "Interface selection error: "+
				   _stream.getCurrentTelnetString());
	}
	return SNP_OK;
    }

    public int run_model()
	throws SNPException
    {
	_command.setCode("RUNM");
	int code = rcmd();
	if(code != 2) {
	    throw new SNPException(_rp.code,
				   "Model run error: "+
				   _stream.getCurrentTelnetString());
	}
	return SNP_OK;
    }

    public abstract Variable getVariable(String var_name);

    public int stop_model()
	throws SNPException
    {
	// The exit command text is set on the command and then sent under COMM by submit_command.
	_command.setCommand("exit");
	return submit_command();
    }

    public int submit_command()
	throws SNPException
    {
	driver_command();
	// The reply must be read here, because driver_command only sends.
	_stream.getResponse(_rp);
	// Reply codes above 300 give 1, others give 0: a 301 gives 1, while 200 and 300 give 0.
	return _rp.code > 300 ? 1 : 0;
    }

    /*
     * ANSW - fetch the result of the last command.
     */

    public String get_result()
	throws SNPException
    {
	_command.setCode("ANSW");
	// ANSW replaces _rp, so get_previous_result returns this same text until the next request.
	rcmd();
	return _rp.toUnpaddedString();
    }

    public String get_previous_result()
	throws SNPException
    {
	return _rp.toUnpaddedString();
    }


    /***************************************************************
     * ERROR/WARNING/INFO HANDLING
     ***************************************************************/

    public void retrieve_messages(String origin)
	throws SNPException
    {
	// Fetches only info messages; warnings and errors are not fetched here, and info may be null
	// when the count is zero.
	StringVector info = retrieve_info_messages();
	_msg_reader.addMessages(origin, info);
    }

    public StringVector retrieve_info_messages()
	throws SNPException
    {
	// Costs one count request plus one request per message; returns null rather than an empty list
	// when the count is zero or less.
	int nw = get_n_info();
	String msg;
	MessageList sv = null;
	SimIO.print(" retrieve "+nw+" info_messages ");
	if(nw > 0) {
	    sv = new MessageList(nw, 10);
	    for(int i=0;i<nw;i++) {
		msg = get_info(i);
		sv.addArg(msg);
	    }
	    return sv;
	}
	return sv;
    }

    public StringVector retrieve_warning_messages()
	throws SNPException
    {
	// Same pattern as retrieve_info_messages: one request per warning, and null when there are
	// none.
	int nw = get_n_warnings();
	String msg;
	MessageList sv = null;
	if(nw > 0) {
	    SimIO.print("retrieve_info_messages: "); 
	    sv = new MessageList(nw, 10);
	    for(int i=0;i<nw;i++) {
		msg = get_warning(i);
		SimIO.print(msg); 
		sv.addArg(msg);
	    }
	    return sv;
	}
	return sv;
    }

    public StringVector retrieve_error_messages()
	throws SNPException
    {
	// Same pattern for errors; null when the server reports none.
	int nw = get_n_errors();
	String msg;
	MessageList sv = null;
	if(nw > 0) {
	    SimIO.print("retrieve_info_messages: "); 
	    sv = new MessageList(nw, 10);
	    for(int i=0;i<nw;i++) {
		msg = get_error(i);
		SimIO.print(msg); 
		sv.addArg(msg);
	    }
	    return sv;
	}
	return sv;
    }

    public void dump_info()
	throws SNPException
    {
	// Prints each info message in index order from 0 up to the reported count, one request per
	// message.
	int nw = get_n_info();
	String msg;
	for(int i=0;i<nw;i++) {
	    msg = get_info(i);
	    SimIO.print(msg); 
	}
    }

    public void dump_warnings()
	throws SNPException
    {
	int nw = get_n_warnings();
	String msg;
	for(int i=0;i<nw;i++) {
	    msg = get_warning(i);
	    SimIO.print(msg); 
	}
    }

    public void dump_errors()
	throws SNPException
    {
	int nw = get_n_errors();
	String msg;
	for(int i=0;i<nw;i++) {
	    msg = get_error(i);
	    SimIO.print(msg); 
	}
    }

    public int get_n_errors()
	throws SNPException
    {
	_command.setCode("NERR");
	int rv = 0;
	rcmd();
	// An empty reply throws code 118; a first line that is not a number is printed and the count
	// becomes 0.
	if(_rp.size() == 0) {
	    throw new SNPException(118,
				   "Empty response from server");
	}
	String s = (String)_rp.get(0);
	try {
	    rv = Integer.parseInt(s.trim());
	} catch(NumberFormatException err) {
	    SimIO.print("get_n_errors response: "+s);
	}
	return rv;
    }

    public int get_n_warnings()
	throws SNPException
    {
	_command.setCode("NWAR");
	int rv = 0;
	rcmd();
	if(_rp.size() == 0) {
	    throw new SNPException(118,
				   "Empty response from server");
	}
	String s = (String)_rp.get(0);
	try {
	    rv = Integer.parseInt(s.trim());
	} catch(NumberFormatException err) {
	    SimIO.print("get_n_warnings response: "+s);
	}
	return rv;
    }

    /*
     * Command "PNUM": number of processes reported by the server.
     */

    public int get_procn()
	throws SNPException
    {
	// Same parsing rules as get_n_errors: 118 on an empty reply, 0 when the line is not a number.
	_command.setCode("PNUM");
	int rv = 0;
	rcmd();
	if(_rp.size() == 0) {
	    throw new SNPException(118,
				   "Empty response from server");
	}
	String s = (String)_rp.get(0);
	try {
	    rv = Integer.parseInt(s.trim());
	} catch(NumberFormatException err) {
	    SimIO.print("get_procn response: "+s);
	}
	return rv;
    }

    public int get_n_info()
	throws SNPException
    {
	_command.setCode("NINF");
	int rv = 0;
	rcmd();
	if(_rp.size() == 0) {
	    throw new SNPException(118,
				   "Empty response from server");
	}
	String s = (String)_rp.get(0);
	try {
	    rv = Integer.parseInt(s.trim());
	} catch(NumberFormatException err) {
	    SimIO.print("get_n_info response: "+s);
	} catch(NullPointerException err) {
	    return 0;
	}
	return rv;
    }

    public String get_error(int n)
	throws SNPException
    {
	_command.setCode("ERRO");
	// The message index travels as an argument of the ERRO request.
	_command.addArg(n);
	int code = 0;
	try {
	    code = rcmd();
	} catch(NumberFormatException err) {
	    SimIO.show_warning(null, " Number format exception in get_error");
	}
	// An empty reply only raises a warning; the padded reply text is still returned.
	if(_rp.size() == 0) {
	    SimIO.show_warning(null,
				   "Empty response from server in get_error");
	}
	return _rp.toUnpaddedString();
    }

    public String get_warning(int n)
	throws SNPException
    {
	_command.setCode("WARN");
	_command.addArg(n);
	int code = 0;
	try {
	    code = rcmd();
	} catch(NumberFormatException err) {
	    SimIO.show_warning(null, " Number format exception in get_warning");
	}
	if(_rp.size() == 0) {
	    SimIO.show_warning(null,
				   "Empty response from server in get_warning");
	}
	return _rp.toUnpaddedString();
    }

    public String get_info(int n)
	throws SNPException
    {
	_command.setCode("INFO");
	_command.addArg(n);
	int code = 0;
	code = rcmd();
	// Unlike get_error and get_warning, an empty reply returns "" after the warning.
	if(_rp.size() == 0) {
	    SimIO.show_warning(null,
				   "Empty response from server in get_info");
	    return "";
	}
	return _rp.toUnpaddedString();
    }

    private int split_list(String list, Vector result, String delim)
    {
	// Null input returns 0 and leaves the vector untouched; otherwise the vector is emptied first,
	// so it holds only this call's tokens.
	if((result == null) || (list == null))
	    return 0;
	if (delim == null) delim = " ";
	result.setSize(0);
	// The delimiter string is a set of characters and runs of delimiters yield no empty tokens:
	// "alpha  beta" gives "alpha" and "beta" and returns 2.
	StringTokenizer st = new StringTokenizer(list, delim);
	int size = 0;
	while(st.hasMoreTokens()) {
	    result.add(st.nextToken());
	    size++;
	}
	return size;
    }

    /************************************************************************
     * get_project_info
     *
     * PINF: project information as returned by the server.
     */

    public String get_project_info()
	throws SNPException
    {
	_command.setCode("PINF");
	rcmd();
	if(_rp.size() == 0) {
	    throw new SNPException(118,
				   "Empty response from server");
	}
	// Returns the whole reply text, whereas get_model_info returns only its first line.
	return _rp.toString();
    }

    public String get_model_info()
	throws SNPException
    {
	_command.setCode("MINF");
	rcmd();
	if(_rp.size() == 0) {
	    throw new SNPException(118,
				   "Empty response from server");
	}
	return (String)_rp.get(0);
    }

    /*
     * Model management:
     *     LISP    List names of available projects
     *     LISM    List names of available  models
     */

    public int project_list(Vector v)
	throws SNPException
    {
	_command.setCode("LISP");
	rcmd();
	if(_rp.size() == 0) {
	    throw new SNPException(118,
				   "Empty response from server");
	}
	// Only the first reply line is split; the vector is replaced with the names and their count is
	// returned.
	String s = (String)_rp.get(0);
	return split_list(s, v, " ");
    }


    public int model_list(Vector v)
	throws SNPException
    {
	_command.setCode("LISM");
	rcmd();
	if(_rp.size() == 0) {
	    throw new SNPException(118,
				   "Empty response from server");
	}
	String s = (String)_rp.get(0);
	return split_list(s, v, " ");
    }

    /**
     * Two round trips: the COMM reply decides the return value and the ANSW text fills the list.
     */
    int driver_command_clist(Vector v)
	throws SNPException
    {
	driver_command();
	_stream.getResponse(_rp);
	int rv = _rp.code > 300 ? 1 : 0;
	String s = get_result();
	split_list(s, v, " ");
	return rv;
    }

    int driver_command_string(String[] s)
	throws SNPException
    {
	driver_command();
	_stream.getResponse(_rp);
	int rv = _rp.code > 300 ? 1 : 0;
	s[0] = get_result();
	return rv;
    }

    int driver_command_int(int[] ival)
	throws SNPException
    {
	driver_command();
	_stream.getResponse(_rp);
	int rv = _rp.code > 300 ? 1 : 0;
	String s = get_result();
	try {
	    // Surrounding blanks are trimmed, so " 42 " gives 42.
	    ival[0] = Integer.parseInt(s.trim());
	} catch (NumberFormatException err) {
	    // Shows a modal dialog, then stores -1 so callers get a value that a query like
	    // sme_var_isspatial reads as false.
	    warning("NumberFormatException, Server returned: "+s);
	    ival[0] = -1;
	}
	return rv;
    }

    int driver_command_float(float[] fval)
	throws SNPException
    {
	driver_command();
	_stream.getResponse(_rp);
	int rv = _rp.code > 300 ? 1 : 0;
	String s = get_result();
	try {
	    fval[0] = Float.valueOf(s.trim());
	} catch (NumberFormatException err) {
	    warning("NumberFormatException, Server returned: "+s);
	    // NaN marks a failed parse; it is stored as-is in fields such as _current_timestep by the
	    // callers below.
	    fval[0] = Float.NaN;
	}
	return rv;
    }

    int xml_command_string(String s)
	throws SNPException
    {
	xml_command();
	_stream.getResponse(_rp);
	int rv = _rp.code > 300 ? 1 : 0;
	s = get_result();
	return rv;
    }

    int driver_command_byte2d_rle(int id) {
	return 1;
    }

    int driver_command_int2d_rle(int id) {
	return 1;
    }

    int driver_command_long2d_rle(int id) {
	return 1;
    }

    int driver_command_float2d_rle(int id) {
	return 1;
    }

    static void error(String msg) {
	// Modal dialogs with no parent window; each blocks the calling thread until dismissed.
	JOptionPane.showMessageDialog(null, msg,
				      "SNP error",
				      JOptionPane.ERROR_MESSAGE);
    }

    static void warning(String msg) {
	JOptionPane.showMessageDialog(null, msg,
				      "SNP warning",
				      JOptionPane.WARNING_MESSAGE);
    }

    static void info(String msg) {
	JOptionPane.showMessageDialog(null, msg,
				      "SNP info",
				      JOptionPane.INFORMATION_MESSAGE);
    }

	/******************************************************************************
	 * SME commands
	 ******************************************************************************/


	public int sme_step() throws SNPException {
		_command.addArg("SME");
		_command.addArg("run");
		// The time advances before sending: at 2.0 with step 0.5 the request carries "2.5" and
		// _current_time stays 2.5 even when the server reports failure or the call throws.
		_command.addArg(Float.toString(_current_time += _current_timestep));
		return submit_command();
	}
        
	public int sme_run(float time) throws SNPException {
		_command.addArg("SME");
		_command.addArg("run");
		_command.addArg(Float.toString(time));
		int result = submit_command();
		// Updated only after submit_command returns, so an exception keeps the old time; a reply
		// code above 300 still updates it.
		_current_time = time;
		return result;
	}

    public int sme_restart() throws SNPException {
		_command.addArg("SME");
		_command.addArg("restart");
		int result = submit_command();
		// Reset to 0 whatever code the server returned.
		_current_time = 0.0F;
		return result;
    }

    public float sme_current_time() {
	return _current_time;
    }

    public float sme_current_timestep() {
	return _current_timestep;
    }

    public void sme_set_timestep(float f) {
	_current_timestep = f;
    }

    public int sme_varinfo_int(String mod, String var, String info)
	throws SNPException
    {
	int[] r = new int[1];
	// Arguments form "mod.var i info"; the parsed number comes back from the ANSW reply.
	_command.addArg(mod+"."+var);
	_command.addArg("i");
	_command.addArg(info);
	driver_command_int(r);
	return r[0];
    }

    public String sme_varinfo_string(String mod, String var, String info)
	throws SNPException
    {
	String[] s = new String[1];
	_command.addArg(mod+"."+var);
	_command.addArg("i");
	_command.addArg(info);
	driver_command_string(s);
	return s[0];
    }


    public String sme_shell_varinfo_string(String mod, String var, String info)
	throws SNPException
    {
	String[] s = new String[1];
	_command.addArg(mod+"."+var);
	// Same shape as sme_varinfo_string but with the exec verb instead of i.
	_command.addArg("exec");
	_command.addArg(info);
	driver_command_string(s);
	return s[0];
    }

    public String sme_var_config_info(String mod, String var, char level)
	throws SNPException
    {
	String[] s = new String[1];
	// 'a' targets SME, 'm' the module and 'v' the variable; any other character adds no target
	// argument.
	switch(level) {
	case 'a': _command.addArg("SME"); break;
	case 'm': _command.addArg(mod); break; 
	case 'v': _command.addArg(mod+"."+var); break; 
	}
	_command.addArg("exec");
	// Level 'v' gives the argument "CS v c " with its trailing space.
	String info = "CS "+level+" c ";
	_command.addArg(info);
	driver_command_string(s);
	return s[0];
    }
    
    public float sme_varinfo_float(String mod, String var, String info)
	throws SNPException
    {
	float[] f = new float[1];
	_command.addArg(mod+"."+var);
	_command.addArg("i");
	_command.addArg(info);
	driver_command_float(f);
	return f[0];
    }

    public String sme_xml_cmd(String cmd)
	throws SNPException
    {
	_command.addArg(cmd);
	String s = new String();
	xml_command_string(s);
	// the result of the ANSW request is still held in the response
	s = get_previous_result();
	return s;
    }

    public int sme_var_browse_data(String mod, String var,
		    boolean edit, boolean show_data)
		throws SNPException {
		return sme_var_browse_data(mod+"."+var, edit, show_data);
    }



    public int sme_var_browse_data(String name,
				   boolean edit, boolean show_data) throws SNPException {
		_command.addArg(name);
		_command.addArg("exec");
		
		_command.addArg("dv");
		// Mode letter: e for editable data, x for data shown without editing, f when show_data is
		// false.
		if (show_data) {
			if (edit) _command.addArg("e");
			else _command.addArg("x");
		} else {
			_command.addArg("f");
		}
		return submit_command();
    }

    public int sme_start_debugger()
	throws SNPException
    {
	int rv;
	// compareTo equality means the exact, case-sensitive same host name on both ends; otherwise
	// nothing is sent.
	if(getLocalHostName().compareTo(getRemoteHostName()) == 0)
	{
	    String[] s = new String[1];
	    _command.addArg("SME");
	    _command.addArg("exec");
	    _command.addArg("DB");
	    // The argument is the local host name followed by ":0.0".
	    _command.addArg(getLocalHostName()+":0.0");
	    rv = driver_command_string(s);
	    SimIO.print(s[0]);
	}
	else
	{
	    SimIO.beep();
	    rv = SNP_ERROR;
	}
	return rv;
    }


    public int sme_var_dump_data(String mod, String var, int r0, int c0, String[] s)
		throws SNPException {
		_command.addArg(mod+"."+var);
		_command.addArg("exec");
		// Row and column offsets follow the exec verb as decimal strings; the reply text goes into
		// s[0].
		_command.addArg(Integer.toString(r0));
		_command.addArg(Integer.toString(c0));
		return driver_command_string(s);
    }


    int sme_set_scalar(String module, String var, float value)
	throws SNPException
    {
	_command.addArg(module+"."+var);
	// The verb is queued with its surrounding spaces, exactly as written.
	_command.addArg(" set ");
	_command.addArg(String.valueOf(value));
	return submit_command();
    }

    int sme_set_spatial_at(String module, String var,
				   int x, int y, float value)
	throws SNPException
    {
	_command.addArg(module+"."+var);
	_command.addArg(" set ");
	// x goes with -r and y with -c, each flag and number in one argument: x = 3 gives " -r 3".
	_command.addArg(" -r "+String.valueOf(x));
	_command.addArg(" -c "+String.valueOf(y));
	_command.addArg(String.valueOf(value));
	return submit_command();
    }

    int sme_set_spatial_at(String vname,
			   int x, int y, String value)
	throws SNPException
    {
	_command.addArg(vname);
	_command.addArg(" set ");
	_command.addArg(" -r "+String.valueOf(x));
	_command.addArg(" -c "+String.valueOf(y));
	_command.addArg(value);
	return submit_command();
    }

    public float sme_var_min(String module, String var)
	throws SNPException
    {
	return sme_varinfo_float(module, var, "min");
    }

    public float sme_var_max(String module, String var)
	throws SNPException
    {
	return sme_varinfo_float(module, var, "max");
    }

    public float sme_model_timestep()
	throws SNPException
    {
	float[] f = new float[1];
	_command.addArg("SME");
	_command.addArg("dt");
	driver_command_float(f);
	// The server's step replaces the local one; a parse failure stores NaN, which sme_step then
	// adds to the time.
	_current_timestep = f[0];
	return f[0];
    }
    
    public float sme_model_start_time()
	throws SNPException
    {
	float[] f = new float[1];
	_command.addArg("SME");
	_command.addArg("t0");
	driver_command_float(f);
	// Resets the local time to the server's start time; NaN on a parse failure, as with the time
	// step.
	_current_time = f[0];
	return f[0];
    }

    public int sme_var_size(String mod, String var, int[] dims)
	throws SNPException
    {
	_command.addArg(mod+"."+var);
	_command.addArg("i");
	_command.addArg("size");
	Vector v = new Vector(6, 6);
	int res = driver_command_clist(v);
	// Exactly two tokens are required: "120 80" gives dims[0] = 120 and dims[1] = 80; a
	// non-numeric token throws an unchecked NumberFormatException.
	if(v.size() != 2) {
	    throw new SNPException(119,
				   "Illegal dimensions in sme_var_size");
	}
	dims[0] = Integer.parseInt((String)v.get(0));
	dims[1] = Integer.parseInt((String)v.get(1));
	return res;
    }

    public boolean sme_var_isspatial(String module, String var)
	throws SNPException
    {
	// Each sme_var_is query is true only for a positive reply; 0, negatives and parse failures
	// (-1) give false.
	return sme_varinfo_int(module, var, "spatial") > 0;
    }

    public boolean sme_var_isscalar(String module, String var)
	throws SNPException
    {
	return sme_varinfo_int(module, var, "scalar") > 0;
    }

    public boolean sme_var_isdynamic(String module, String var)
	throws SNPException
    {
	return sme_varinfo_int(module, var, "dynamic") > 0;
    }

    public boolean sme_var_isconstant(String module, String var)
	throws SNPException
    {
	return sme_varinfo_int(module, var, "constant") > 0;
    }

    public boolean sme_var_isimport(String module, String var)
	throws SNPException
    {
	return sme_varinfo_int(module, var, "import") > 0;
    }

    public boolean sme_var_isexport(String module, String var)
	throws SNPException
    {
	return sme_varinfo_int(module, var, "export") > 0;
    }

    public boolean sme_var_isflux(String module, String var)
	throws SNPException
    {
	return sme_varinfo_int(module, var, "flux") > 0;
    }
    
    public boolean sme_var_isstate(String module, String var)
	throws SNPException
    {
	return sme_varinfo_int(module, var, "state") > 0;
    }

    public boolean sme_var_isignored(String module, String var)
	throws SNPException
    {
	return sme_varinfo_int(module, var, "ignored") > 0;
    }

    public boolean sme_var_isclamped(String module, String var)
	throws SNPException
    {
	return sme_varinfo_int(module, var, "clamped") > 0;
    }

    public int sme_var_dependencies(String mod, String var,
				    String action, Vector v)
	throws SNPException
    {
	_command.addArg(mod+"."+var);
	_command.addArg("info");
	_command.addArg("dependencies");
	// The action argument is optional and is left out when null.
	if(action != null) _command.addArg(action);
	return driver_command_clist(v);
    }

    public int sme_var_actions(String mod, String var, Vector v)
	throws SNPException
    {
	_command.addArg(mod+"."+var);
	_command.addArg("info");
	_command.addArg("actions");
	return driver_command_clist(v);
    }

    public String sme_var_actioninfo(String mod, String var,
				     String action)
	throws SNPException
    {
	String[] s = new String[1];
	_command.addArg(mod+"."+var);
	_command.addArg("info");
	_command.addArg("actioninfo");
	_command.addArg(action);
	driver_command_string(s);
	return s[0];
    }

    public int sme_modules(Vector v)
	throws SNPException
    {
	_command.addArg("SME");
	_command.addArg("module_list");
	return driver_command_clist(v);
    }

    public int sme_scenario_parameters(Vector v)
	throws SNPException
    {
	_command.addArg("SME");
	_command.addArg("parameter_list");
	return driver_command_clist(v);
    }

    public int sme_variables(String module, Vector v)
	throws SNPException
    {
	_command.addArg(module);
	_command.addArg("variable_list");
	return driver_command_clist(v);
    }

    public int sme_configure_object(String object, ConfigCommand cmd)
	throws SNPException
    {
	_command.addArg(object);
	_command.addArg("c");
	// The whole command goes as one argument via toString, unlike sme_configure_variable, which
	// sends the ID and each element separately.
	_command.addArg(cmd.toString());
	return submit_command();
    }

    public int sme_delete_configuration(String object,
					ConfigCommand cmd)
	throws SNPException
    {
	_command.addArg(object);
	_command.addArg("exec");
	// Same target-exec pattern as the other exec requests, with the k verb and the command text.
	_command.addArg("k");
	_command.addArg(cmd.toString());
	return submit_command();
    }

    public int sme_save_configuration(String name)
	throws SNPException
    {
	_command.addArg("SME");
	_command.addArg("exec");
	_command.addArg("SC");
	_command.addArg(name);
	return submit_command();
    }


    public int sme_configure_variable(String mod, String var,
				      ConfigCommand cmd)
	throws SNPException
    {
	System.out.println("sme_configure_variable, mod: "+
			   mod+", var: "+
			   var+", cmd: "+
			   cmd.toString());
	_command.addArg(mod+"."+var);
	_command.addArg("c");
	_command.addArg(cmd.ID());
	// Each element is cast to String and queued in order after the command ID; a non-String
	// element throws ClassCastException.
	for(int i=0;i<cmd.size();i++) {
	    String arg = (String)cmd.elementAt(i);
	    _command.addArg(arg);
	}
	return submit_command();
    }

    public abstract int getViewserverPort();

    public abstract boolean initViewserver(int port);

    public int sme_configure_viewserver(int port)
	throws SNPException {
	// Runs only while the port is negative; the result of initViewserver is not checked, and the
	// port is read again after it for the NV request.
	if(getViewserverPort() < 0) {
	    initViewserver(port);
            _command.addArg("SME");
            _command.addArg("exec");
            _command.addArg("NV");
            _command.addArg(_stream.getLocalHostName());
            _command.addArg(getViewserverPort());
            return submit_command();
	}
	// Returns 0 with no request when a view server port is already set.
	return 0;
    }

    public int sme_var_display_data(String mod, String var)
	throws SNPException
    {
	// Always runs first, even when mod is null; the fixed port applies only if no view server port
	// is set yet.
	sme_configure_viewserver(17726);
	if (mod != null) {
	    ConfigCommand cc = new ConfigCommand("DD");
	    return sme_configure_variable(mod,var,cc);
	} else {
	    return SNP_ERROR;
	}
    }

    public int sme_open()
	throws SNPException
    {
	// Sends "SME open" under COMM; the return follows submit_command, so 1 means a reply code
	// above 300.
	_command.addArg("SME");
	_command.addArg("open");
	return submit_command();
    }


} // SNPClient
