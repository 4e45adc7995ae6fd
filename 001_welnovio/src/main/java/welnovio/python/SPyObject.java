/*
 * Wraps either a model object or a single data entry as a Jython object, so that scripts can read
 * and write its values, send client commands for it, and combine it element by element with
 * numbers or other wrapped objects. Most commands first call getMMLNames to fill the shared _names
 * pair, then pass both parts to the SMEClient. Value access goes through getActiveDataEntry, which
 * fills _ds by searching the global dataset list. Failing that, it asks the client for data and
 * polls for a matching browse entry. Element-wise operations build a new DataEntry, file it in the
 * static list of local datasets, and wrap it in a new SPyObject that holds only that entry.
 */
package welnovio.python;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import welnovio.client.Action;
import welnovio.client.ConfigCommand;
import welnovio.client.ConfigurableObject;
import welnovio.client.SMEClient;
import welnovio.client.SNPException;
import welnovio.client.Variable;
import welnovio.mml.MMLException;
import welnovio.util.DataEntry;
import welnovio.util.DataSet;
import welnovio.util.SimIO;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLTreeModel;

import org.python.core.Py;
import org.python.core.PyFloat;
import org.python.core.PyInteger;
import org.python.core.PyObject;

public class SPyObject extends PyObject {
  /**
   * The wrapped model object; it is null when the instance was built from a DataEntry.
   */
  Object _object;
  SMEClient _client;
  /**
   * Every ConfigCommand built by config is appended here.
   */
  Vector _cmds = new Vector();
  /**
   * The client fills this with action names in actions(); the same Vector is reused on every call.
   */
  Vector _vbuff = new Vector();
  /**
   * A dynamic dataset found by name; once set, getActiveDataEntry returns its latest entry instead
   * of _de.
   */
  DataSet _ds;
  /**
   * A static entry, either given to the constructor or found later by fetchDataEntry in getData.
   */
  DataEntry _de;
  StringBuffer _sbuff = new StringBuffer();
  /**
   * A scratch pair rewritten by every getMMLNames call, read as "first.second"; each command must
   * call getMMLNames before reading it, because toString also refills it.
   */
  String _names[] = new String[2];
  /**
   * The output slot for sme_var_dump_data; data() returns element 0.
   */
  String _result[] = new String[2];
  private static boolean _debug = true;
  /**
   * Static and shared by all instances: it holds the datasets created to store computed results.
   */
  static Vector _local_dataSets = new Vector();
  /**
   * The label used in the info text of computed results; it defaults to the toString of the
   * wrapped object or entry at construction.
   */
  String _id;
  
  public SPyObject(Object o, SMEClient c) { 
    _object = o; _client = c; _id = o.toString();
  }

  public SPyObject(DataEntry de, SMEClient c) { 
    _de = de; _client = c; _id = de.toString();
  }

  int getMMLNames() {
    return getMMLNames(_object);
  }

  public void setID(String id) { _id = id; }
  public String ID() { return _id; }

  /**
   * Returns 2 for an entry-only wrapper, after setting _names[0] to the entry name and leaving
   * _names[1] as it was. For a ConfigurableObject it returns whatever getQualifiedName gives. For
   * an XMLContainer it returns 0 with _names[0] set to "SPyMethods", and otherwise -1. Callers
   * treat 2 as meaning that a full two-part name is available.
   */
  int getMMLNames(Object o) {
    if (o == null && _de != null) {
      _names[0] = _de.toString();
      return 2;
    }
    if (o == null)
      return -1;
    try {
      ConfigurableObject co = (ConfigurableObject) o;
      return (co.getQualifiedName(_names));
    } catch (ClassCastException err) {
      try { 
        XMLContainer xo = (XMLContainer) _object;
        _names[0] = "SPyMethods";
        return (0);
      } catch (ClassCastException e) {
        // Silent
      }
    }
    return (-1);
  }
  
  /**
   * Prefers the dynamic dataset; otherwise it uses the dataset of the active entry, which may
   * block while data is fetched, and returns null if neither exists.
   */
  public SPyGrid grid() {
    if(_ds != null) 
      return new SPyGrid(_ds);
    DataEntry de = getActiveDataEntry(true);
    if(de != null) {
      DataSet ds = de.getDataSet();
      if(ds != null) {
        return new SPyGrid(ds); 
      }
    }
    return null;
  }
  
  public boolean isCallable() { return true; }
  
  /**
   * Only the first positional argument is used and keywords are ignored, so obj(k) behaves like
   * obj[k]; a call with no arguments throws when it reads args[0].
   */
  public PyObject __call__(PyObject args[], String keywords[]) {
    PyObject key = args[0];
    return(__finditem__(key));
  } 
  
  /**
   * A point with a non-negative index reads that flat element of the entry. A negative index means
   * the point's row and column are looked up in the entry's dataset instead. The method returns
   * null if there is no entry, or no dataset for the row/column case.
   */
  public PyFloat value(SPyPoint pt) {
    PyFloat rv;
    float rv_MIISE;
    DataEntry de = getActiveDataEntry(true);
    if (de != null) {
      int index = pt.index();
      if (index >= 0) {
        rv_MIISE = de.getValue(index);
        rv = new SPyFloat(rv_MIISE);
      } else {
        DataSet ds = de.getDataSet();
        if (ds != null) {
          int row = pt.row();
          int col = pt.col();
          rv_MIISE = ds.getValue(row, col, de);
          rv = new SPyFloat(rv_MIISE);
        } else return null;
      }
    } else return null; 
    return (rv);
  }

  /**
   * Writes only to _de, not to the latest entry of _ds, which is the one value() reads from. The
   * double is narrowed to float. A wrapper without _de reports an immutable-object error.
   */
  public void setValue(SPyPoint pt, PyFloat val) {
    if (_de != null) {
      int index = pt.index();
      if (index < 0) {
        DataSet ds = _de.getDataSet();
        if (ds != null) {
          int row = pt.row();
          int col = pt.col();
          ds.setValue(row, col, _de, (float) val.getValue());
        } else SPyInterface.error("No DataSet");
      } else _de.setValue(index, (float) val.getValue());
    } else SPyInterface.error("Attempt to set value of immutable object");
  }

  public void setValue(PyInteger index, PyFloat val) {
    if (_de != null) _de.setValue(index.getValue(), (float) val.getValue());
    else SPyInterface.error("Attempt to set value of immutable object");
  }

  public SPyFloat value(PyInteger index) {
    SPyFloat rv;
    float rv_MIISE;
    DataEntry de = getActiveDataEntry(true);
    if (de != null) {
      rv_MIISE = de.getValue(index.getValue());
      rv = new SPyFloat(rv_MIISE);
    } else return null; 
    return (rv);
  }

  /**
   * A None key or None value is ignored without a message, and keys that are neither points nor
   * numbers are ignored too. The value must be a PyFloat; otherwise the ClassCastException is
   * reported through processException. For example, obj[3] = 2.5 turns into setValue(3, 2.5).
   */
  public void __setitem__(PyObject key, PyObject value) {
    try {
      if (key == Py.None || value == Py.None) return;
      if (key instanceof SPyPoint) {
        SPyPoint pt = (SPyPoint) key;
        PyFloat val = (PyFloat) value;
        setValue(pt, val);
      } else if (key.isNumberType()) {
        PyInteger index = (PyInteger) key.__int__();
        PyFloat val = (PyFloat) value;
        setValue(index, val);
      }
    } catch (Exception err) { processException(err); }
  }

  /**
   * Returns Java null, not None, for unsupported key types or after an error, which Jython's
   * __getitem__ treats as a missing key.
   */
  public PyObject __finditem__(PyObject key) {
    try {
      if (key == Py.None) return Py.None;
      if (key instanceof SPyPoint) {
        return value( (SPyPoint) key); 
      } else if (key.isNumberType()) {
        return value( (PyInteger) key.__int__() ); 
      }
    } catch (Exception err) { processException(err); }
    return null;
  }

  /**
   * Sends the command to the client under "first.second" and returns an echo string; an
   * SNPException is turned into its message text by SPyMethods.processException.
   */
  public String config(String command) {
    if (getMMLNames() == 2) {
      ConfigCommand cmd = new ConfigCommand(command);
      _cmds.add(cmd);
      try {
        _client.sme_configure_object(_names[0] + "." + _names[1], cmd);
      } catch (SNPException err) { return SPyMethods.processException(err); }
      return("config "+_names[0]+"."+_names[1]+": "+command);
    } else return("Wrong object type for this command");    
  }

  /**
   * Returns null on success and error text otherwise; view() and getData rely on null meaning
   * success. The view flag is passed straight to the client browse call.
   */
  String fetchData(boolean view) {
    if (getMMLNames() == 2) {
      try {
        _client.sme_var_browse_data(_names[0], _names[1], false, view);
      } catch (SNPException err) { return SPyMethods.processException(err); }
    } else return("Wrong object type for this command.");
    return(null);    
  }

  /**
   * An entry-only wrapper opens its dataset locally without the client; every other wrapper asks
   * the client to browse its data.
   */
  public String view() {
    if (_object == null && _de != null) {
      DataSet ds = _de.getDataSet();
      SPyInterface.browseDataSet(ds, _de);
      return("view "+_de.toString());
    }

    String rv = fetchData(true);
    return((rv == null) ? "view "+_names[0]+"."+_names[1] : rv );
    
  }

  /**
   * Returns the action's code only when the wrapped object is an Action.
   */
  public String eqn() {
    try {
      Action a = (Action) _object;
      return(a.getCode());
    } catch (ClassCastException err) { }
    return("Wrong object type for this command.");
  }

  /**
   * The dependency text from SPyInterface is only fetched when the variable has a two-part name; a
   * non-Variable object gets the error text.
   */
  public String dep() {
    String ret = null;
    try {
      Variable v = (Variable) _object;
      if(getMMLNames(v) == 2)
        ret = SPyInterface.addDependencies(v);
    } catch (ClassCastException err) {
      return("Wrong object type for this command.");
    }
    return("add dependencies to "+_names[0]+"."+_names[1]+":"+ret);
  }

  /**
   * The client fills _vbuff with action names. For each name the client's action info is fetched,
   * wrapped in an Action, attached to the variable and to the tree model, and added to the reply.
   * The cast to Variable is inside the try, so a non-Variable object is reported through
   * processException.
   */
  public String actions() {
    if (getMMLNames() == 2) {
      Action a;
      String aname, info;
      _sbuff.setLength(0);
      Variable v;
      XMLTreeModel tm = SPyInterface.getTreeModel();
      try {
        _client.sme_var_actions(_names[0], _names[1], _vbuff);
        v = (Variable) _object;
        Iterator iter = _vbuff.iterator();
        while (iter.hasNext()) { 
          aname = (String) iter.next();
          info = _client.sme_var_actioninfo(_names[0], _names[1], aname);
          a = new Action(aname, info);
          v.addAction(a);
          tm.addChild(v, a);
          _sbuff.append(" "+aname);
        }
      } catch (Exception err) { return SPyMethods.processException(err); }
      return("add actions to "+_names[0]+"."+_names[1]+": "+_sbuff.toString());
    } else return("Wrong object type for this command.");    
  }

  public String display() {
    if (getMMLNames() == 2) {
      try {
        _client.sme_var_display_data(_names[0], _names[1]); 
      } catch (SNPException err) { return SPyMethods.processException(err); }
      return("display "+_names[0]+"."+_names[1]);
    } else return("Wrong object type for this command.");
  }
  

  /**
   * r0 and c0 are passed to the client dump call, and the dumped text comes back through
   * _result[0].
   */
  public String data(int r0, int c0) {
    if (getMMLNames() == 2) {
      try {
        _client.sme_var_dump_data(_names[0], _names[1], r0, c0, _result);
      } catch (SNPException err) { return SPyMethods.processException(err); }
      return(_result[0]);
    } else return("Wrong object type for this command.");
  }

  /**
   * Does a linear search of the global datasets for one whose name equals the second name part. A
   * null iterator means the simulation has not been stepped yet. Each candidate is printed while
   * _debug is set.
   */
  DataSet fetchDataSet() {
    ListIterator li = DataSet.getDatasetIterator();
    if(li == null) {
      SPyInterface.error("Must step the simulation before fetching variables.\n\n");
      return null;
    }
    DataSet ds;
    String name;
    boolean found = false;
    while(li.hasNext()) {
      ds = (welnovio.util.DataSet)li.next();
    	if(ds != null) {
        name = ds.toString();
        if(name.equals(_names[1])) found = true;
    	  if(_debug) 
    	    SimIO.print("Checking dataset: "+name+", target: "+_names[1]+", found: "+found); 
        if(found) return ds;
      }
    }
    return null;
  }
  

  /**
   * Works in three steps. If a local dataset already holds de_target, that entry is selected and
   * the dataset returned. Otherwise the entry is added to the first browse dataset commensurate
   * with the template's dataset. Failing both, a new dataset is created, copying the template's
   * sizes, dims, legend, active region and format. Its first argument is the size of the current
   * simulation, and it is added to the static list. The compute methods ignore the return value
   * and use only this registration.
   */
  public static DataSet getLocalDataSet(DataEntry de_target, DataEntry de_template) {
    DataSet ds_template = de_template.getDataSet();
    ListIterator li = _local_dataSets.listIterator();
    int index;
    DataSet ds;
    while(li.hasNext()) {
      ds = (DataSet)li.next();
    	if(ds!= null) {
    	  index = ds.getEntryIndex(de_target);
          if(index >= 0) {
            ds.setSelection(index);
            return ds;
          }
        }
    }

    // Not found, add it to a commensurate browse data set if there is one.
    li = _local_dataSets.listIterator();
    while(li.hasNext()) {
      ds = (DataSet)li.next();
    	if(ds!= null) {
          if((ds.browse() > 0) && ds.isCommensurate(ds_template)) {
            ds.addEntry(de_target);
            return ds;
          }
        }
    }

    // No existing dataset, create a new one: the next dataset of the current simulation.
    byte browse_mode = 1;
    DataSet ds_new = DataSet.create(DataSet.getCurrentSimulation().size(), ds_template.size(0),
                                    ds_template.size(1), ds_template.size(2), ds_template.dims(),
                                    (byte) ds_template.getArrayDimension(), "Computations",
                                    ds_template.Legend(), ds_template.getActiveRegion(),
                                    ds_template.format(), browse_mode);
    _local_dataSets.add(ds_new);
    ds_new.addEntry(de_target);
    return ds_new;
  }

  
  /**
   * The first pass finds a dataset named after the second name part, stamps its last entry's info
   * as "name(time)" and returns that entry. The second pass scans browse datasets and returns the
   * first entry whose name starts with this object's toString. For example, "m.x" matches an entry
   * named "m.x(2.0)".
   */
  DataEntry fetchDataEntry() {
    ListIterator li = DataSet.getDatasetIterator();
    if(li == null) return null;
    DataSet ds;
    String name;
    while(li.hasNext()) {
      ds = (welnovio.util.DataSet)li.next();
    	if(ds != null) {
          name = ds.toString();
          if(name.equals(_names[1])) {
            DataEntry de = ds.lastEntry();
            float time = de.time();
            de.setInfo(toString() + "(" + time + ")");
            return de;
          }
        }
    }
    ListIterator li2 = DataSet.getDatasetIterator();
    String myname = toString();
    while(li2.hasNext()) {
      ds = (welnovio.util.DataSet)li2.next();
      if(ds != null && (ds.browse() > 0)) {
        // Starting the iterator at ds.size() and walking with previous() checks the newest entries
        // first, so the most recent match wins.
        ListIterator li3 = ds.listIterator(ds.size());
        while(li3.hasPrevious()) {
          DataEntry de = (DataEntry)li3.previous();
          name = de.toString();
          if(_debug) SimIO.print("Checking browse data entry: "+name+", target: "+myname); 
          if(name.startsWith(myname)) {
            return de;
          }
        }
      }
    }
    return null;
  }

  /**
   * Order of preference: the latest entry of the dynamic dataset, then the static entry, and
   * otherwise one getData attempt, which may fill either of them.
   */
  DataEntry getActiveDataEntry(boolean blockUntilAvailable) {
    if(_ds == null) {
     if(_de != null) return _de;
     getData(blockUntilAvailable);
    }
    return (_ds == null) ? _de : _ds.lastEntry();
  }
  
  /**
   * Tries a dynamic dataset first. If there is none, it asks the client for static data and polls
   * every 200 ms for a matching entry. With blockUntilAvailable false it stops after one sleep and
   * one lookup, and an interrupt also ends the wait. It returns a status message rather than the
   * data.
   */
  public String getData(boolean blockUntilAvailable) {
    if (getMMLNames() == 2) {
      if(_ds == null)
        _ds = fetchDataSet();
      if(_ds == null) {
        fetchData(false);
        while(_de == null) {
          try {
            Thread.currentThread().sleep(200);
          } catch(InterruptedException e) {
            break;
          }
          _de = fetchDataEntry();
          if(!blockUntilAvailable) break;
        }
        if(_de == null)
          return "Can't find data for variable "+_names[1];
        else 
          return "Got static data for variable "+_names[1];
      } else 
        return "Got dynamic dataset for variable "+_names[1];
    } else return("Wrong object type for this command.");
  }


  /**
   * Gives "first.second" when a second part is set, otherwise the first part alone. If the name
   * lookup fails it falls back to the wrapped object's string, or to PyObject's default when there
   * is none. Calling it refills _names.
   */
  public String toString() {
    if(getMMLNames() >= 0) { 
      if(_names[1] != null)
        return (_names[0]+"."+_names[1]);
      return(_names[0]);
    } else return(_object == null ? super.toString() : _object.toString());
  }

  /**
   * A single binary float function that the spatial operations apply to each pair of elements.
   */
  abstract class ComputeFloatOperation {
    public abstract float compute(float f1, float f2);
  }

  /**
   * This is the basic method to support spatial operations on data sets
   * of one or more SPyObjects. 
   * Here the two operands are, in general, SPyObjects that feature data sets.
   * The type of operation a abstracted here by the ComputeFloatOperation method.
   * The method_name argument is used for error reporting.
   */
  PyObject computeSpatialOperation2(String method_name, SPyObject other, ComputeFloatOperation ce) {
    try {
      // Test if the two Variables are "commensurate"
      DataEntry de1 = getActiveDataEntry(true);
      DataEntry de2 = other.getActiveDataEntry(true);
      
      float[] data_array1 = de1.getValues();
      byte    format1     = de1.getFormat();
      
      float[] data_array2 = de2.getValues();
      byte    format2     = de2.getFormat();
      
      // Both entries must share format and data size; otherwise the MMLException is caught below,
      // reported, and null is returned. The time stamp is taken from this object's entry.
      if(format1 != format2) 
        throw new MMLException("Format incongruity in "+method_name);
      int ds1 = de1.dataSize();
      int ds2 = de2.dataSize();
      float time = de1.time();
      if(ds1 != ds2) 
        throw new MMLException("Data size discrepancy in "+method_name);
      String info = method_name + "(" + ID() + ", "+ other.ID() + ")";
      float[] data3 = new float[ds1];
      // The bounds start inverted so that the first result sets both. A NaN result, such as 0/0 in
      // div, fails both comparisons and leaves the bounds unchanged.
      float data_max_value = -Float.MAX_VALUE;
      float data_min_value = Float.MAX_VALUE;
      float fval;
      for(int i = 0; i < ds1; i++) {
        fval = ce.compute(data_array1[i], data_array2[i]);
        if(fval > data_max_value) data_max_value = fval;
        if(fval < data_min_value) data_min_value = fval;
        data3[i] = fval;
      }
      
      // The final register is set up here.
      DataEntry de3 = new DataEntry(data3, info, format1, 
                                    data_max_value, data_min_value, time);
      
      // Finally, we create a combined data set and add the result
      // to the dataset structure.
      getLocalDataSet(de3, de1);
      
      // The result has no wrapped object, so name-based commands on it return the wrong-type text;
      // its ID is the info string, such as "add(a.x, b.y)".
      return new SPyObject(de3, _client);
      
    } catch(Exception err) {
      processException(err); return null;
    }
  }
  
  /**
   * Applies the operation to each value of this object's data and a scalar.
   */
  PyObject computeSpatialOperation1(String method_name, float value, ComputeFloatOperation ce) {
    try {
      DataEntry de1 = getActiveDataEntry(true);
      
      float[] data_array1 = de1.getValues();
      byte    format1     = de1.getFormat();
      
      int ds1 = de1.dataSize();
      float time = de1.time();
      // The info string records the scalar, for example "mul(a.x, 2.0)".
      String info = method_name + "(" + ID() + ", "+ value + ")";
      float[] data3 = new float[ds1];
      float data_max_value = -Float.MAX_VALUE;
      float data_min_value = Float.MAX_VALUE;
      float fval;
      for(int i = 0; i < ds1; i++) {
        fval = ce.compute(data_array1[i], value);
        if(fval > data_max_value) data_max_value = fval;
        if(fval < data_min_value) data_min_value = fval;
        data3[i] = fval;
      }
      
      // The final register is set up here.
      DataEntry de3 = new DataEntry(data3, info, format1, 
                                    data_max_value, data_min_value, time);
      
      // Finally, we create a combined data set and add the result
      // to the dataset structure.
      getLocalDataSet(de3, de1);
      
      return new SPyObject(de3, _client);
      
    } catch(Exception err) {
      processException(err); return null;
    }
  }
  
  /**
   * A number operand is converted through __float__ and goes to the scalar path. Any other operand
   * must be an SPyObject; other types report their class and return null. This object's data
   * always comes first in compute, so the reflected operators swap operands inside their own
   * closures.
   */
  PyObject computeSpatialOperation(String method_name, PyObject other, ComputeFloatOperation ce) {
    if(other.isNumberType())  {
      float value = (float)other.__float__().getValue();
      return this.computeSpatialOperation1(method_name, value, ce);
    }
    try {
      return computeSpatialOperation2(method_name, (SPyObject)other, ce);
    } catch(ClassCastException err) {
      SPyInterface.error("Illegal type for this operation: " + 
                         other.__findattr__("__class__"));
      return null;
    }
  }


  /**
   * isNumberType returns false so that another SPyObject used as an operand takes the two-dataset
   * path rather than the scalar one in computeSpatialOperation.
   */
  public boolean isMappingType() { return true; }
  public boolean isNumberType()  { return false; }
  public boolean isSequenceType(){ return false; }


  //////////////////////////////////////////////////////////////////////////
  public PyObject __add__(PyObject other) {
    return this.computeSpatialOperation("add", other, 
                                        new ComputeFloatOperation() {
                                          public float compute(float f1, float f2) {
                                            return (f1 + f2);
                                          }
                                        }
                                        );
  }
  
  public PyObject __radd__(PyObject other) {
    return this.computeSpatialOperation("radd", other, 
                                        new ComputeFloatOperation() {
                                          public float compute(float f1, float f2) {
                                            return (f1 + f2);
                                          }
                                        }
                                        );
  }

  
  public PyObject __sub__ (PyObject other) {
    return this.computeSpatialOperation("sub", other, 
                                        new ComputeFloatOperation() {
                                          public float compute(float f1, float f2) {
                                            return (f1 - f2);
                                          }
                                        }
                                        );
  }
  
  public PyObject __div__ (PyObject other) {
    return this.computeSpatialOperation("div", other, 
                                        new ComputeFloatOperation() {
                                          public float compute(float f1, float f2) {
                                            return (f1 / f2);
                                          }
                                        }
                                        );
  }
  
  public PyObject __rdiv__ (PyObject other) {
    // Operands are swapped because this object's value arrives as f1: 2 / obj computes 2 / x for
    // each element, although the info label still reads "div".
    return this.computeSpatialOperation("div", other, 
                                        new ComputeFloatOperation() {
                                          public float compute(float f1, float f2) {
                                            return (f2 / f1);
                                          }
                                        }
                                        );
  }
  
  public PyObject __mul__ (PyObject other) {
    return this.computeSpatialOperation("mul", other, 
                                        new ComputeFloatOperation() {
                                          public float compute(float f1, float f2) {
                                            return (f1 * f2);
                                          }
                                        }
                                        );
  }

  public PyObject __rmul__ (PyObject other) {
    return this.computeSpatialOperation("mul", other, 
                                        new ComputeFloatOperation() {
                                          public float compute(float f1, float f2) {
                                            return (f1 * f2);
                                          }
                                        }
                                        );
  }
  


  public PyObject __pow__ (PyObject other) {
    return this.computeSpatialOperation("pow", other, 
                                        new ComputeFloatOperation() {
                                          public float compute(float f1, float f2) {
                                            return (float)(Math.pow(f1,f2));
                                          }
                                        }
                                        );
  }

  /**
   * As with __rdiv__, 2 ** obj computes 2 to the power x for each element.
   */
  public PyObject __rpow__ (PyObject other) {
    return this.computeSpatialOperation("pow", other, 
                                        new ComputeFloatOperation() {
                                          public float compute(float f1, float f2) {
                                            return (float)(Math.pow(f2, f1));
                                          }
                                        }
                                        );
  }

  /**
   * Each comparison yields a mask of 1 and 0 values with the same shape as the data.
   */
  public PyObject gt (PyObject other) {
    return this.computeSpatialOperation("gt", other, 
                                        new ComputeFloatOperation() {
                                          public float compute(float f1, float f2) {
                                            return (f1 > f2) ? 1f : 0f;
                                          }
                                        }
                                        );
  }

  /**
   * Only strictly positive values count as true, so and(0.5, -1) gives 0.
   */
  public PyObject and (PyObject other) {
    return this.computeSpatialOperation("and", other, 
                                        new ComputeFloatOperation() {
                                          public float compute(float f1, float f2) {
                                            return (f1 > 0f && f2 > 0f) ? 1f : 0f;
                                          }
                                        }
                                        );
  }

  public PyObject or (PyObject other) {
    return this.computeSpatialOperation("or", other, 
                                        new ComputeFloatOperation() {
                                          public float compute(float f1, float f2) {
                                            return (f1 > 0f || f2 > 0) ? 1f : 0f;
                                          }
                                        }
                                        );
  }

  public PyObject lt (PyObject other) {
    return this.computeSpatialOperation("lt", other, 
                                        new ComputeFloatOperation() {
                                          public float compute(float f1, float f2) {
                                            return (f1 < f2) ? 1f : 0f;
                                          }
                                        }
                                        );
  }

  public PyObject ge (PyObject other) {
    return this.computeSpatialOperation("ge", other, 
                                        new ComputeFloatOperation() {
                                          public float compute(float f1, float f2) {
                                            return (f1 >= f2) ? 1f : 0f;
                                          }
                                        }
                                        );
  }

  public PyObject le (PyObject other) {
    return this.computeSpatialOperation("le", other, 
                                        new ComputeFloatOperation() {
                                          public float compute(float f1, float f2) {
                                            return (f1 <= f2) ? 1f : 0f;
                                          }
                                        }
                                        );
  }

  public PyObject eq (PyObject other) {
    return this.computeSpatialOperation("eq", other, 
                                        new ComputeFloatOperation() {
                                          public float compute(float f1, float f2) {
                                            // This uses exact float equality, so values that
                                            // differ only by rounding compare as 0.
                                            return (f1 == f2) ? 1f : 0f;
                                          }
                                        }
                                        );
  }



  //////////////////////////////////////////////////////////////////////////
  void processException(Exception err) {
    String message = err.getMessage();
    if (message == null) message = err.toString();
    SimIO.show_error(null, message);
    err.printStackTrace();
  }

}
