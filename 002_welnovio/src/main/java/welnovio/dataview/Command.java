/*
 * Holds a named command with one code string and a list of dependency names.
 */
package welnovio.dataview;

import java.util.Vector;

class Command {
  public String _name;
  public String _code;
  public Vector _dependencies;
  
  public Command (String name) {
    _name = name;
  }

  public void addCode (String code) {
    // A later call replaces the earlier code instead of appending to it.
    _code = code;
  }
  
  public void addDependency (String dependance) {
    // The list stays null until the first dependency arrives, so readers must check for null.
    if (_dependencies == null) _dependencies = new Vector(5, 5);
    _dependencies.addElement(dependance);
  }

}
