package welnovio.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import welnovio.mml.ProjectHandler;
import welnovio.util.SimIO;

/**
 * The users of a workbench, kept in the file NAME.users of the workbench directory.
 */
public class UserRegister
{
  protected File _file;
  protected HashMap _users;

  public UserRegister(ProjectHandler workbench)
  {
    String name = (workbench == null) ? "SME" : workbench.getWorkBenchName();
    _file = new File(SimIO.getWorkbenchDirectory(), name + ".users");
  }

  /**
   * @return the users as written last, none if nothing was written
   */
  public HashMap getUsers() throws IOException, ClassNotFoundException
  {
    if (_users == null) {
      if (!_file.exists()) return new HashMap();
      try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(_file))) {
        _users = (HashMap) in.readObject();
      }
    }
    return _users;
  }

  public void setUsers(HashMap users)
  {
    _users = users;
  }

  public void write() throws IOException
  {
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(_file))) {
      out.writeObject(_users);
    }
  }
}
