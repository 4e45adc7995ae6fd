package welnovio.util;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a table cell's text on as many lines as it has.
 */
public class TextPaneTableCellRenderer extends JTextPane implements TableCellRenderer {

	public void setFontSize(float size) {
		setFont(getFont().deriveFont(size));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		setText(value == null ? "" : value.toString());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return this;
	}

} // class TextPaneTableCellRenderer
