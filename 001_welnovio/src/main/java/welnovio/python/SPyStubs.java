/*
 * Entry points the host application calls into the Python shell. Startup hands the client and its
 * model tree to the shared shell state before starting the shell. exec and compile each wrap a
 * script and its path in a queued action that forwards them to SPyInterface.
 */
package welnovio.python;

import welnovio.client.SMEClient;
import welnovio.util.QueuedExecutable;

/**
 * Entry points used as stubs for the Python shell.
 * The methods used for stubs must keep their exact signatures.
 */


public class SPyStubs {

	/**
	 * Initialize the Python Shell.
	 */
	public void startup_shell(SMEClient client) {
	  SPyMethods.setClient(client);
	  SPyInterface.setSelectionTree(client.getModelObjectTree());
	  SPyInterface.startup(null);
	}
	  
	
	/**
	 * Set the selected component.
	 */
	public void set_choosen_object(Object o) {
	  SPyInterface.setSelectedComponent(o);
	}
	
	public void exec(String script, String file_path) {
	  RunAction ra = new RunAction(script, file_path);
	  ra.actionPerformed(null);
	}
	
	
	public void compile(String script, String file_path) {
	  CompileAction ca = new CompileAction(script, file_path);
	  ca.actionPerformed(null);
	}
	 
	/**
	 * Keeps the script and its path until execute hands them to SPyInterface.exec; CompileAction
	 * does the same for compile.
	 */
	static class RunAction extends QueuedExecutable {
	    String _script;
	    String _file_path;
	    public RunAction(String script, String file_path)
	    {
	      _script = script;
	      _file_path = file_path;
	    }
	    public void execute() {
	      SPyInterface.exec(_script, _file_path);
	    }
	}

	static class CompileAction extends QueuedExecutable {
	    String _script;
	    String _file_path;
	    public CompileAction(String script, String file_path)
	    {
	      _script = script;
	      _file_path = file_path;
	    }
	    public void execute() {
	      SPyInterface.compile(_script, _file_path);
	    }
	}
}
