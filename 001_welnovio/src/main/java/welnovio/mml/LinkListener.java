/*
 * Refills a property table whenever the tree selection changes. A selected MMLContainer shows its
 * port IDs next to the ports they connect to. Any other node, or a missing path, clears the table
 * instead.
 */
package welnovio.mml;

import java.util.Vector;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import welnovio.xml.PropertyList;
import welnovio.xml.PropertyTable;

class LinkListener implements TreeSelectionListener
{
  PropertyTable _table;

  LinkListener(PropertyTable ta)
  {
    _table = ta;
  }

  public void valueChanged(TreeSelectionEvent e)
  {
    try {
        MMLContainer n = (MMLContainer) e.getPath().getLastPathComponent();
        // Both lists walk every port in the same order, so entry i of each describes the same
        // port.
        Vector ports = n.getPortStrings(true, false);
        Vector links = n.getPortStrings(false, true);
        _table.setProperties(ports, links);
    } catch ( ClassCastException err ) {
        _table.setProperties((PropertyList)null);
    } catch ( NullPointerException err ) {
        _table.setProperties((PropertyList)null);
    }
  }
}
