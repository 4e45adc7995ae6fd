package welnovio.visad;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import visad.VisADException;
import visad.python.JPythonFrame;

/**
   SPythonFrame provides a JPython text editor window.

   <P>

*/
public class SPythonFrame extends JPythonFrame {
  
  /**
   * Shared window, created on the first getInstance call.
   */
  static SPythonFrame _instance;			    

  //- The shared instance is obtained through getInstance(), which
  //- calls fileExit() when the editor window is closed.
  public SPythonFrame(SPythonEditor editor) throws VisADException {
    super(editor);
    // JPythonFrame disables Compile; the editor hands the compiled script to the console
    getMenuItem("Command", "Compile").setEnabled(true);
  }
  
  /**
   * Offers to save unsaved edits before clearing the text, then hides the window so the same
   * instance can be shown again.
   */
  public void fileExit() {
    if (textPane.hasChanged()) {
      askSaveChanges(false);
    }
    
    // Reset to a new, unnamed file.
    textPane.newFile();
    setVisible(false);
  }

  static SPythonFrame getInstance(SPythonEditor editor) throws VisADException {		   
    // The editor argument is used only on the first call; later calls return the existing frame.
    if (_instance == null) {
      _instance = new SPythonFrame( editor );
      _instance.addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent e) {
	  _instance.fileExit();
	}
      });
      _instance.setBounds(100, 100, 500, 800); 
    }
    return _instance;
  }

}
