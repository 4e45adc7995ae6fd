package welnovio.xml;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * An error in an XML document or in the tree built from it.
 */
public class XMLException extends Exception
{
  protected XMLComponent _component;

  public XMLException(String message)
  {
    super(message);
  }

  public XMLException(String message, XMLComponent source)
  {
    super(message);
    _component = source;
  }

  /**
   * The component the error was found in, or null.
   */
  public XMLComponent getComponent()
  {
    return _component;
  }

  /**
   * Shows the message in an error dialog; without a display (a server) it is printed.
   */
  public static void show_error(Component parent, String message)
  {
    if (GraphicsEnvironment.isHeadless()) {
      System.out.println("Error: " + message);
    } else {
      JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Asks a yes/no question; true for yes. Without a display the answer is no.
   */
  public static boolean show_confirm(Component parent, String message)
  {
    if (GraphicsEnvironment.isHeadless()) {
      System.out.println("Not confirmed: " + message);
      return false;
    }
    return JOptionPane.showConfirmDialog(parent, message, "Confirm",
            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
  }
}
