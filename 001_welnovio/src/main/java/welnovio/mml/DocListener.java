/*
 * Puts the "doc" property of the node at a tree selection's lead path into a text area, or clears
 * the area.
 */
package welnovio.mml;

import javax.swing.JTextArea;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import welnovio.xml.XMLComponent;

/**
 * Shows the documentation of the selected component.
 */
public class DocListener implements TreeSelectionListener
{
  JTextArea _text;

  public DocListener(JTextArea text)
  {
    _text = text;
  }

  public void valueChanged(TreeSelectionEvent e)
  {
    TreePath path = e.getNewLeadSelectionPath();
    // The path is null when the selection is cleared. The cast requires tree nodes to be
    // XMLComponents.
    Object doc = (path == null) ? null : ((XMLComponent) path.getLastPathComponent()).getProperty("doc");
    _text.setText(doc == null ? "" : doc.toString());
  }
}
