/*
 * Names a variable and collects its commands in insertion order; the flag and type fields have no
 * setters and are written directly.
 */
package welnovio.dataview;

import java.util.Vector;

class Variable {

  public Variable(String name) 
    {
    _name = name;
    }

  public void addCommand(Command c)
    {
    if (_commands == null)
      _commands = new Vector(4, 4);
    _commands.addElement(c);
    }
  
  public String _name;
  public Vector _commands;
  
  public boolean _isSpatial;
  public boolean _isTemporal;
  public boolean _isImport;

  public byte _type;
  public byte _initMode;
  }
