package welnovio.visad;

import visad.VisADException;
import visad.python.JPythonEditor;
import welnovio.mml.MMLException;
import welnovio.util.ExternalClassStub;
import welnovio.util.SimIO;

/**
 * The script editor's text: run and compile hand the script to the Python console.
 */
public class SPythonEditor extends JPythonEditor
{
  static ExternalClassStub _console;

  public SPythonEditor(String filename) throws VisADException
  {
    super(filename);
  }

  public void run()
  {
    toConsole("exec");
  }

  public void compile()
  {
    toConsole("compile");
  }

  void toConsole(String method)
  {
    try {
      if (_console == null) {
        _console = new ExternalClassStub("welnovio.python.SPyStubs");
        _console.addMethod("exec", "exec( java.lang.String, java.lang.String )");
        _console.addMethod("compile", "compile( java.lang.String, java.lang.String )");
      }
      // the text as typed: JPythonEditor.getText() puts VisAD's own start-up lines before it
      _console.execMethod(method, new Object[] {text.getText(), currentFile == null ? "<editor>" : currentFile.getPath()});
    } catch (MMLException err) {
      SimIO.show_error(null, "Must have JPython properly installed to run scripts.", err);
    }
  }
}
