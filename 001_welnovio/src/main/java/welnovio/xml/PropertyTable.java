package welnovio.xml;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A two-column table of names and values.
 */
public class PropertyTable extends JTable
{
  protected DefaultTableModel _model = new DefaultTableModel(new Object[] {"", ""}, 0);

  public PropertyTable()
  {
    setModel(_model);
  }

  public static PropertyTable getTablePanel(int width, int height)
  {
    PropertyTable table = new PropertyTable();
    table.setPreferredScrollableViewportSize(new Dimension(width, height));
    return table;
  }

  public void setHeaders(String names, String values)
  {
    _model.setColumnIdentifiers(new Object[] {names, values});
  }

  /**
   * One row for each entry of either column; a null column is empty.
   */
  public void setProperties(Vector names, Vector values)
  {
    _model.setRowCount(0);
    int rows = Math.max(names == null ? 0 : names.size(), values == null ? 0 : values.size());
    for (int i = 0; i < rows; i++) {
      _model.addRow(new Object[] {
        (names != null && i < names.size()) ? names.get(i) : "",
        (values != null && i < values.size()) ? values.get(i) : ""});
    }
  }

  /**
   * Shows the list's rows; null empties the table.
   */
  public void setProperties(PropertyList list)
  {
    _model.setRowCount(0);
    if (list != null) {
      for (int i = 0; i < list.size(); i++) {
        _model.addRow(list.get(i));
      }
    }
  }
}
