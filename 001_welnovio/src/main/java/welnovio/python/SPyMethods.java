package welnovio.python;

import java.util.HashMap;

import org.python.core.PyObject;

import welnovio.client.SMEClient;
import welnovio.dataview.ViewserverControlPanel;
import welnovio.mml.MMLException;
import welnovio.util.DataEntry;
import welnovio.util.DataSet;
import welnovio.util.SimIO;

/**
 * The console's Python API, imported with "from welnovio.python.SPyMethods import *", and the
 * console's access to the client.
 */
public class SPyMethods
{
  protected static SMEClient _client;
  protected static HashMap _code = new HashMap();

  public static void setClient(SMEClient client)
  {
    _client = client;
  }

  public static SMEClient getClient()
  {
    return _client;
  }

  /**
   * Opens the model on the server and puts the client's viewserver in the console's View tab.
   */
  public static void open()
  {
    _client.initialize(true);
    SPyInterface.setViewserver(_client.getViewserver());
  }

  /**
   * A Python object for the model object or data a Choose button handed in, else for the one
   * selected in the model tree, waiting for a choice if none is.
   */
  public static SPyObject choose(String name)
  {
    Object o = SPyInterface._selection;
    SPyInterface._selection = null;
    if (o == null) o = SPyInterface.getSelectedComponent(true);
    if (o == null) return null;
    // the viewserver's data tree hands in a data set (its last entry is taken) or an entry
    if (o instanceof DataSet) o = ((DataSet) o).lastEntry();
    SPyObject obj = (o instanceof DataEntry) ? new SPyObject((DataEntry) o, _client) : new SPyObject(o, _client);
    obj.setID(name);
    return obj;
  }

  public static void putCode(String name, PyObject code)
  {
    _code.put(name, code);
  }

  /**
   * The code compiled under that name, or null.
   */
  public static PyObject getCode(String name)
  {
    return (PyObject) _code.get(name);
  }

  /**
   * Shows the data of the object selected in the model tree.
   */
  public static void view()
  {
    Object o = SPyInterface.getSelectedComponent(false);
    if (o == null) SimIO.beep();
    else new SPyObject(o, _client).view();
  }

  /**
   * Opens the script editor.
   */
  public static void read()
  {
    try {
      ViewserverControlPanel.getVisADInterface().execMethod("python", new Object[] { null });
    } catch (MMLException err) {
      SimIO.show_error(null, "Must have VisAD properly installed to use the script editor.", err);
    }
  }

  public static void shutdown(boolean closeWindow)
  {
    _client.shutdown(closeWindow);
  }

  /**
   * Shows the error in the console.
   *
   * @return its message
   */
  public static String processException(Exception err)
  {
    String message = (err.getMessage() == null) ? err.toString() : err.getMessage();
    SPyInterface.error(message);
    return message;
  }
}
