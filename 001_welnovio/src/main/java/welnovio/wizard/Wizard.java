package welnovio.wizard;

import java.awt.GridLayout;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welnovio.xml.ScriptExecutable;
import welnovio.xml.XMLComponent;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLData;
import welnovio.xml.XMLException;
import welnovio.xml.XMLHandler;
import welnovio.xml.XMLParser;

import org.xml.sax.Attributes;

/**
 * A wizard asks for the values of its fields and then runs its script for them. It is defined
 * in the resource wizards/NAME.xml: a "wizard" element (its "name" is the dialog's title) with
 * a "field" element for each value (id, "label", optional "value" and space-separated
 * "choices") and an optional "script" element. Each field is a data child of the wizard, whose
 * "value" property holds what was entered.
 */
public class Wizard extends XMLContainer
{
  public Wizard(Attributes atts)
  {
    super(atts);
  }

  /**
   * @return the wizard of that name, or null if there is none
   */
  public static Wizard getWizard(String name, Object parent)
  {
    InputStream in = Wizard.class.getResourceAsStream("/wizards/" + name + ".xml");
    if (in == null) {
      return null;
    }
    try {
      XMLParser p = XMLParser.getParser(null, new WizardHandler());
      p.parse(new InputStreamReader(in, StandardCharsets.UTF_8));
      return (Wizard) p.getRootComponent();
    } catch (XMLException err) {
      System.out.println(err.getMessage());
      return null;
    }
  }

  /**
   * Asks for the field values in a dialog (always modal); unless it is cancelled, runs the
   * script with the callback.
   */
  public void show(boolean modal, ScriptExecutable callback)
  {
    JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
    JComponent[] inputs = new JComponent[getDataCount()];
    for (int i = 0; i < inputs.length; i++) {
      XMLData field = getData(i);
      Object choices = field.getProperty("choices");
      Object value = field.getProperty("value");
      inputs[i] = (choices == null) ? new JTextField(value == null ? "" : value.toString(), 20)
              : new JComboBox<String>(choices.toString().split(" "));
      panel.add(new JLabel(String.valueOf(field.getProperty("label"))));
      panel.add(inputs[i]);
    }
    if (JOptionPane.showConfirmDialog(null, panel, toString(), JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
      return;
    }
    for (int i = 0; i < inputs.length; i++) {
      getData(i).addAttribute("value", (inputs[i] instanceof JTextField)
              ? ((JTextField) inputs[i]).getText()
              : (String) ((JComboBox) inputs[i]).getSelectedItem());
    }
    run(callback);
  }

  /**
   * Runs the script for the values the fields hold.
   */
  void run(ScriptExecutable callback)
  {
    Object script = getProperty("script");
    callback.execute(script == null ? null : script.toString(), this);
  }

  static class WizardHandler extends XMLHandler
  {
    public XMLComponent getComponentFromName(String name, Attributes atts, XMLComponent parent,
            boolean create)
    {
      try {
        if (name.equals("wizard")) {
          return new Wizard(atts);
        } else if (name.equals("field")) {
          XMLData field = new XMLData(atts);
          parent.addData(field);
          return field;
        }
      } catch (XMLException err) {
        System.out.println(err.getMessage());
      }
      return null;
    }
  }
}
