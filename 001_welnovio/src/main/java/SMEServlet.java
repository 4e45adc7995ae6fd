/*
 * Serves a client that talks over Java object serialization: each POST body starts with a handler
 * name and a method name, then that method's arguments, and the reply is written as serialized
 * objects on the response. Project requests need a workbench chosen first by setWorkBench; that
 * ProjectHandler is kept in an instance field, so every later request to this servlet instance
 * shares it until another name is set. The other project methods resolve workspace and project
 * directories through it, check client-built paths with inside(), and list, read or load model,
 * scenario and simulation files. Model XML is read as text together with every file it names after
 * location=, and user requests read or replace the register held beside the same workbench.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import welnovio.client.SMEClient;
import welnovio.mml.MMLHandler;
import welnovio.mml.Project;
import welnovio.mml.ProjectHandler;
import welnovio.mml.SimulationRun;
import welnovio.mml.WorkSpace;
import welnovio.mml.WorkSpaceRoot;
import welnovio.servlet.UserRegister;
import welnovio.util.ByteBuffer;
import welnovio.util.FileSuffixFilter;
import welnovio.util.Queue;
import welnovio.util.SimIO;
import welnovio.util.SimulationData;
import welnovio.xml.XMLComponent;
import welnovio.xml.XMLException;
import welnovio.xml.XMLParser;

/**
 * One instance answers all requests, so its fields act as state shared across clients and calls.
 */
public class SMEServlet extends HttpServlet {
    /**
     * Null until the first setWorkBench; every other project method throws until it is set.
     */
    ProjectHandler _workBenceHandler;
    MMLHandler _mml_handler = new MMLHandler();
    boolean _debug = true;
    /**
     * Matches the value InputStream.read returns at end of stream, which readXMLFile tests for.
     */
    public static final int EOF = -1;
    
    public void init(ServletConfig config) throws ServletException 
    {
        super.init(config);
        SimIO.print("Servlet initialization\n");
        ServletContext context = getServletContext();
        String codeBase;
	// The servlet init parameter wins; the portal.dir system property is only consulted when it is
	// absent.
	codeBase = context.getInitParameter("codebase");
	if(codeBase != null)
	    SimIO.setCodebase(codeBase);
	else
	{
	    codeBase = System.getProperty("portal.dir");
	    if(codeBase == null)
		SimIO.print("No codebase init parameter found!\n");
	    else
		SimIO.setCodebase(codeBase);
	}
        // Derived from whatever codebase SimIO holds, so with codebase "/srv/portal" the workbench
        // becomes "/srv/portal/workspace"; getSimulationOutput confines its paths to this folder.
        SimIO.setWorkbenchDirectory(SimIO.getCodebase()+"/workspace");
    }
    public void doPost( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException {
        // ObjectInputStream & ObjectOutputStream
	ObjectInputStream _instream = new ObjectInputStream(req.getInputStream()); 
	// The filter admits only the listed packages and rejects every other class while reading, so a
	// request carrying another type fails with an exception instead of being built.
	_instream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;miiee.**;!*"));
        ObjectOutputStream _outstream = new ObjectOutputStream(resp.getOutputStream());
	log("Handling doPost request");
	try {
            //Read the Handler name
	    String handler = (String)_instream.readObject();
            //Read the Method name
            String method = (String)_instream.readObject();
            // Names are matched ignoring case, so "project" and "PROJECT" both reach the project
            // handler; an unknown name is only logged and the client gets no reply object.
            if(handler.equalsIgnoreCase("Project")) {
		handleProjectRequests(method,_instream,_outstream);
	    } else if(handler.equalsIgnoreCase("User")) {
		handleUserRequests(method,_instream,_outstream);
	    } else {
		log("Unknown Handler request");
	    }
	} catch(Exception e) {
	    log("Servlet Error: ", e);
	}
        // Runs after both success and a caught error, so the streams are closed on every path that
        // does not throw out of doPost.
        close_streams(_instream,_outstream);
    }
    void close_streams( ObjectInputStream _instream, ObjectOutputStream _outstream ) {
        try {
            _instream.close();
            _outstream.close();
        } catch (Exception err) {};
        log("closing doPost request");
    }
    void handleProjectRequests(String method, ObjectInputStream _instream, ObjectOutputStream _outstream) throws ClassNotFoundException, IOException, OptionalDataException {
        try {
            if(method.equalsIgnoreCase("setWorkBench")) {
		// Arguments must be read in the order the client wrote them; localHost is read only to
		// keep the stream in step and is not used here.
		String workBench = (String) _instream.readObject();
                String localHost = (String) _instream.readObject();
                log("Handling setWorkBench request for WorkBench "+workBench);
                // The name check ignores case, so asking again for the current workbench skips the
                // reload and replies 0, while a new or first name loads it and replies 1.
                if(_workBenceHandler == null ||
                    !workBench.equalsIgnoreCase(_workBenceHandler.getWorkBenchName())) {
                    _workBenceHandler = ProjectHandler.create(workBench,null);
                    _workBenceHandler.readXML();
                    _outstream.writeObject(new Integer(1));
                } else {
                    _outstream.writeObject(new Integer(0));
                }
            } else {
                if(_workBenceHandler == null) {
                    throw new XMLException("Must set Workbench");
                }
                // Waits on the handler before the workspace tree is used, so each branch below
                // sees the data read by setWorkBench.
                _workBenceHandler.blockUntilReadCompleted();
                if(method.equalsIgnoreCase("getWorkspaces")) {
		    log("Handling getWorkspaces request");
                    WorkSpaceRoot rv = (WorkSpaceRoot)_workBenceHandler.getTreeRoot();
                    _outstream.writeObject(rv);
                } else if(method.equalsIgnoreCase("getModel")) {
                    String workSpace = (String) _instream.readObject();
                    String project = (String) _instream.readObject();
                    String model = (String) _instream.readObject();
                    // Look up the WorkSpace & Project
                    WorkSpace ws = _workBenceHandler.getWorkSpace(workSpace);
                    // The file is model + "_module.xml" under the project's Models folder, for
                    // example workspace dir "/w", project "p", model "m" gives
                    // "/w/p/Models/m_module.xml"; inside() refuses names such as "../x" that would
                    // leave the workspace directory.
                    String mml_file = inside(ws.getDirectory(), ws.getDirectory()+"/"+project+"/Models/"+model+"_module.xml");
                    log("Handling getModel request for model "+model+" : "+mml_file);
                    // The reply holds the module file's text plus the text of every file it
                    // references, not a parsed tree.
                    XMLComponent c = readXMLFiles(mml_file);
                    _outstream.writeObject(c);
                } else if(method.equalsIgnoreCase("getModelList")) {
                    String workSpace = (String) _instream.readObject();
                    String project = (String) _instream.readObject();
                    // Look up the WorkSpace & Project
                    WorkSpace ws = _workBenceHandler.getWorkSpace(workSpace);
                    Project p = ws.getProject(project);
                    log("Handling getModelList request for project "+project);
                    File modelDirs = new File(p.getDirectory()+"/Models/");
                    if(_debug)
                        System.out.println("Adding Models to Project "+p+", dir: "+modelDirs);
                    File subdirs[] = modelDirs.listFiles();
                    Vector v = new Vector();
                    // listFiles returns null when the Models folder is missing or unreadable; an
                    // empty array then yields an empty list rather than an exception.
                    if(subdirs == null)
                        subdirs = new File[0];
                    for(int i=0;i<subdirs.length;i++) {
                        File model_dir = subdirs[i];
                        if(model_dir.isDirectory()) {
                            String model_name = model_dir.getName();
                            // A model counts only when both Models/<name> is a directory and
                            // Config/<name>.conf is readable, so a folder without its config file
                            // is left out.
                            File model_config_file = new File(p.getDirectory()+"/Config/"+model_name+".conf");
                            if(model_config_file.canRead()) {
                                // Good -- we can find both the module directory for the model and a config file used
                                // to specify other information about the model.  Add the model name to the list.
                                v.add(model_name);
                            }
                        }
                    }
                    _outstream.writeObject(v);
                } else if(method.equalsIgnoreCase("getScenarioList")) {
                    String workSpace = (String) _instream.readObject();
                    String project = (String) _instream.readObject();
                    String model_name = (String) _instream.readObject();
                    // Look up the WorkSpace & Project
                    WorkSpace ws = _workBenceHandler.getWorkSpace(workSpace);
                    Project p = ws.getProject(project);
                    String project_dir = p.getDirectory();
                    log("Handling getScenarioList request for model "+model_name);
                    // The scenario folder must lie under the project's DriverOutput folder, so a
                    // model name like "../../x" is refused before any listing.
                    String scenario_path = inside(project_dir+"/DriverOutput", project_dir+"/DriverOutput/"+model_name+"/");
                    if(_debug)
                        System.out.println("Adding Scenarios to model "+model_name+", dir: "+scenario_path);
                    File scen_file = new File(scenario_path);
                    Vector v = new Vector();
                    File[] scenario_dirs = scen_file.listFiles();
                    if(scenario_dirs != null) {
                        for(int i=0;i<scenario_dirs.length;i++) {
                            File scenario_dir = scenario_dirs[i];
                            if(scenario_dir.canRead()) {
                                // The reply is a Vector of File objects, both files and folders,
                                // keeping only entries the server process can read.
                                v.add(scenario_dir);
                            }
                        }
                    } else {
                        // A missing scenario folder is logged and answered with an empty Vector,
                        // not an error object.
                        SimIO.print("Scenario directory does not exist: "+scenario_path);
                    }
                    _outstream.writeObject(v);
                } else if(method.equalsIgnoreCase("getDataList")) {
                    String workSpace = (String) _instream.readObject();
                    String project = (String) _instream.readObject();
                    String model_name = (String) _instream.readObject();
                    String scenario = (String) _instream.readObject();
                    // Look up the WorkSpace & Project
                    WorkSpace ws = _workBenceHandler.getWorkSpace(workSpace);
                    Project p = ws.getProject(project);
                    String project_dir = p.getDirectory();
                    log("Handling getDataList request for model "+model_name);
                    // Here the scenario name is appended as well, and the whole path is still
                    // checked against DriverOutput.
                    String scenario_path = inside(project_dir+"/DriverOutput", project_dir+"/DriverOutput/"+model_name+"/"+scenario);
                    if(_debug)
                        System.out.println("Adding data to model "+model_name+", dir: "+scenario_path);
                    File scen_dir = new File(scenario_path);
                    Vector v = new Vector();
                    // A folder that cannot be read gives an empty Vector; otherwise each readable
                    // entry inside it is returned as a File.
                    if(scen_dir.canRead()) {
                        File[] data_files = scen_dir.listFiles();
                        if(data_files != null) {
                            for(int i=0;i<data_files.length;i++) {
                                File simulation_run = data_files[i];
                                if(simulation_run.canRead()) {
                                    v.add(simulation_run);
                                }
                            }
                        }
                    } else {
                        SimIO.print("Can't read Scenario directory: "+scenario_path);
                    }
                    _outstream.writeObject(v);
                } else if(method.equalsIgnoreCase("getModelOutput")) {
                    String workSpace = (String) _instream.readObject();
                    String project = (String) _instream.readObject();
                    String model = (String) _instream.readObject();
                    log("Handling getModelOutput request for model "+model);
                    loadModelOutput(workSpace,project,model,_outstream);
                } else if(method.equalsIgnoreCase("startupSME")) {
                    String workSpace = (String) _instream.readObject();
                    String project = (String) _instream.readObject();
                    String model = (String) _instream.readObject();
                    String scenario = (String)_instream.readObject();
                    String rhost = (String)_instream.readObject();
                    // Look up the WorkSpace & Project
                    WorkSpace ws = _workBenceHandler.getWorkSpace(workSpace);
                    Project p = ws.getProject(project);
                    String project_dir = p.getDirectory();
                    log("Handling startupSME request for model: "+model+", scenario: "+scenario);
                    File proj_dir = new File(project_dir);
                    if(!proj_dir.canRead()) {
                        throw new XMLException("Can't read project directory: "+proj_dir.getPath());
                    }
                    // SMEClient receives the folder that holds the project, not the project folder
                    // itself.
                    File proj_parent = proj_dir.getParentFile();
                    String[] cdata = SMEClient.startupSME(project,proj_parent.getPath(),model,scenario,rhost,null);
                    // Exactly two strings go back, the first two entries of the startup result, in
                    // that order.
                    _outstream.writeObject(cdata[0]);
                    _outstream.writeObject(cdata[1]);
                } else if(method.equalsIgnoreCase("getSimulationOutput")) {
                    String data_dir = (String)_instream.readObject();
                    log("Handling getModelOutput request, dir: "+data_dir);
                    // The client sends a path, and only one that resolves inside the workbench
                    // directory is opened.
                    SimulationRun sr = new SimulationRun("sr",inside(SimIO.getWorkbenchDirectory(),data_dir));
                    SimulationData sd = sr.getDataSet();
                    _outstream.writeObject(sd);
                } else {
                    log("Unknown Project request");
                }
            }
        } catch (Exception err) {
            log("Registered error: "+err.toString());
            err.printStackTrace();
            _outstream.writeObject(err);
        }
    }
    void handleUserRequests(String method, ObjectInputStream _instream, ObjectOutputStream _outstream) throws ClassNotFoundException, IOException, OptionalDataException {
        // A fresh register is built on each user request from whatever workbench is current, which
        // may still be null.
        UserRegister userRegister = new UserRegister(_workBenceHandler);
	try {
            if(method.equalsIgnoreCase("get")) {
		log("Handling getUsers request");
                _outstream.writeObject(userRegister.getUsers());
            } else if(method.equalsIgnoreCase("set")) {
		log("Handling putUsers request");
		// The whole user map sent by the client replaces the register and is written out; success
		// is answered with Integer 0, and an unknown method writes nothing.
		HashMap users = (HashMap)_instream.readObject();
		userRegister.setUsers(users);
		userRegister.write();
                _outstream.writeObject(new Integer(0));
            }
        } catch (Exception err) {
            err.printStackTrace();
            _outstream.writeObject(err);
        }
    }
    public void log(String msg) {
        super.log(msg);
        // Messages always go to the container log and are also echoed to standard output while
        // _debug is on.
        if(_debug)
            System.out.println(msg);
    }
    // The path, kept inside the folder dir: a path that leads out of it is refused.
    static String inside( String dir, String path ) throws XMLException {
        // Both paths are made absolute and normalized before comparing whole name parts, so dir
        // "/w/ws" with "/w/ws/p/../../x" becomes "/w/x" and is refused, and "/w/wsx" does not
        // count as inside "/w/ws"; the path is returned unchanged when accepted.
        if(!Paths.get(path).toAbsolutePath().normalize().startsWith(Paths.get(dir).toAbsolutePath().normalize()))
            throw new XMLException("Not inside "+dir+": "+path);
        return path;
    }
    public XMLComponent parseXML( String xml_file, MMLHandler handler ) throws XMLException {
        XMLParser p = XMLParser.getParser(null,handler);
        p.parse(xml_file);
        // Parsing may run apart from this call, so the root component is taken only after waiting
        // for completion.
        p.waitUntilParseCompleted();
        return p.getRootComponent();
    }
    public void loadModelOutput( String workspace, String project, String model_id, ObjectOutputStream _outstream ) throws XMLException, ClassNotFoundException, IOException {
        WorkSpace ws = _workBenceHandler.getWorkSpace(workspace);
        if(ws == null)
            throw new XMLException("Unrecognized WorkSpace: "+workspace);
        Project proj = ws.getProject(project);
        String proj_directory = proj == null ? null : proj.getDirectory();
        String data_dir = proj_directory+"/DriverOutput/";
        File dFile = new File(data_dir);
        // Only files ending in ".serial" directly under DriverOutput are loaded; model_id picks no
        // files and is only logged.
        File[] dfiles = dFile.listFiles(new FileSuffixFilter(".serial"));
        log("loadModelOutput-> dir: "+data_dir+", nfiles = "+(dfiles == null ? 0 : dfiles.length));	
        if(dfiles != null && dfiles.length > 0) {
            // The reply is a count followed by that many SimulationData objects, for example 3
            // then three data sets; with no matching files it is just 0, so the client always
            // reads the count first.
            _outstream.writeObject(new Integer(dfiles.length));
            for(int i=0;i<dfiles.length;i++) {
                SimulationRun sr = new SimulationRun("sr",dfiles[i]);
                SimulationData sd = sr.getDataSet();
                _outstream.writeObject(sd);
                System.out.println("Loading output from model "+model_id+", file: "+dfiles[i]);
            }
        } else {
            _outstream.writeObject(new Integer(0));
        }
    }
    public XMLComponent readXMLFiles( String rootPath ) throws IOException {
        XMLComponent rv = new XMLComponent(rootPath);
        File rootFile = new File(rootPath);
        Queue _fileStack = new Queue();
        String data = readXMLFile(rootFile,_fileStack);
	// The root file's text is stored under "root"; each referenced file is stored under the name
	// it was given in the XML.
	rv.addProperty("root",data);
        while(!_fileStack.empty()) {
            String filename = (String)_fileStack.pop();
            // Referenced names are resolved against the root file's folder, even when they came
            // from a nested file.
            File readfile = new File(rootFile.getParentFile(),filename);
            // Files read here may queue further names, so references nested at any depth are
            // followed until the queue runs dry.
            data = readXMLFile(readfile,_fileStack);
            rv.addProperty(filename,data);
        }
        return rv;
    }
    // Reads the file into a string and queues every quoted file name that follows "location=".
    public String  readXMLFile( File path, Queue _fileStack ) throws IOException {
        boolean get_filename = false;
        ByteBuffer _buffer = new ByteBuffer(256,256);
        ByteBuffer _filebuffer = new ByteBuffer(64,64);
        FileInputStream is = new FileInputStream(path);
        while(true) {
            int c = is.read();
            if(c == EOF)
                break;
            _buffer.add((byte)c);
            if(get_filename) {
                if(c == 0x22) {
                    //  End of file name:
                    if(_filebuffer.size() > 0) {
                        get_filename = false;
                        String file = _filebuffer.getString();
                        _fileStack.push(file);
                    }
                } else
                    _filebuffer.add((byte)c);
            }
            // The "=" test runs after the capture step, so it only costs a string build when an
            // "=" arrives; spaces around the "=" stop the match.
            if(c == '=' && _buffer.getString().endsWith("location=")) {
                get_filename = true;
                // Clearing here drops any partial name from an earlier unclosed capture so the new
                // name starts empty.
                _filebuffer.clear();
            }
        }
        is.close();
        return _buffer.getString();
    }
}
