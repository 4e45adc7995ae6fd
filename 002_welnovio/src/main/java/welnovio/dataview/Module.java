/*
 * Names a module and collects its variables in insertion order.
 */
package welnovio.dataview;

import java.util.Vector;

class Module {

  public Module(String name) 
    {
    _name = name;
    }

  public void addVariable(Variable v)
    {
    // Stays null until the first add.
    if (_variables == null)
      _variables = new Vector(32, 32);
    _variables.addElement(v);
    }
  
  public String _name;
  public Vector _variables;
  }
