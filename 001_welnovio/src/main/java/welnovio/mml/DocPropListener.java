/*
 * Refreshes a text area from property change events, reacting only to the "doc" property.
 */
package welnovio.mml;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextArea;

/**
 * Shows a component's documentation again when it changes.
 */
public class DocPropListener implements PropertyChangeListener
{
  JTextArea _text;

  public DocPropListener(JTextArea text)
  {
    _text = text;
  }

  public void propertyChange(PropertyChangeEvent e)
  {
    if ("doc".equals(e.getPropertyName())) {
      // String.valueOf turns a null new value into the text "null".
      _text.setText(String.valueOf(e.getNewValue()));
    }
  }
}
