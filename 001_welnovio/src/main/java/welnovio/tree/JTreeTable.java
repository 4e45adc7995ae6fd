package welnovio.tree;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A table whose rows are the visible rows of a tree: the tree is drawn in the column whose class
 * is TreeTableModel, the other columns show the model's values for each row's node. Table row i
 * is tree row i; selecting a row selects its tree path and the other way round.
 */
public class JTreeTable extends JTable
{
    protected TreeTableModel _treeTableModel;
    protected TreeColumn _tree;
    private boolean _syncing = false;

    public JTreeTable(TreeTableModel model)
    {
	_treeTableModel = model;
	_tree = new TreeColumn(model);
	super.setModel(new Rows());
	setDefaultRenderer(TreeTableModel.class, _tree);
	setShowGrid(false);
	setRowHeight(18);
	_tree.setRowHeight(18);
	getSelectionModel().addListSelectionListener(e -> {
		int row = getSelectedRow();
		if (!_syncing && row >= 0) sync(() -> _tree.setSelectionRow(row));
	    });
	_tree.addTreeSelectionListener(e -> {
		int row = _tree.getRowForPath(e.getNewLeadSelectionPath());
		// a row the table does not show yet is selected once it does (changed)
		if (!_syncing && row >= 0 && row < getRowCount()) sync(() -> setRowSelectionInterval(row, row));
	    });
	addMouseListener(new MouseAdapter() {
		// a click left of a node's label (on its handle), or a double click, expands or
		// collapses it
		public void mousePressed(MouseEvent e) {
		    int col = columnAtPoint(e.getPoint());
		    if (col < 0 || getColumnClass(col) != TreeTableModel.class) return;
		    TreePath path = _tree.getPathForRow(rowAtPoint(e.getPoint()));
		    Rectangle label = (path == null) ? null : _tree.getPathBounds(path);
		    if (label != null && (e.getClickCount() == 2 || e.getX() - getCellRect(0, col, true).x < label.x)) {
			if (_tree.isExpanded(path)) _tree.collapsePath(path);
			else _tree.expandPath(path);
		    }
		}
	    });
    }

    private void sync(Runnable r)
    {
	_syncing = true;
	try {
	    r.run();
	} finally {
	    _syncing = false;
	}
    }

    public JTree getTree()
    {
	return _tree;
    }

    /**
     * The tree, drawn one row at a time as the tree column's cells.
     */
    class TreeColumn extends JTree implements TableCellRenderer
    {
	private int _row;

	TreeColumn(TreeTableModel model)
	{
	    super(model);
	}

	public void setBounds(int x, int y, int w, int h)
	{
	    super.setBounds(x, 0, w, JTreeTable.this.getHeight());
	}

	public void paint(Graphics g)
	{
	    g.translate(0, -_row * getRowHeight());
	    super.paint(g);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
						       boolean focus, int row, int column)
	{
	    setBackground(selected ? table.getSelectionBackground() : table.getBackground());
	    _row = row;
	    return this;
	}
    }

    /**
     * The table's view of the tree: a row for each visible tree row.
     */
    class Rows extends AbstractTableModel implements TreeExpansionListener, TreeModelListener
    {
	Rows()
	{
	    _tree.addTreeExpansionListener(this);
	    _treeTableModel.addTreeModelListener(this);
	}

	public int getRowCount()
	{
	    return _tree.getRowCount();
	}

	public int getColumnCount()
	{
	    return _treeTableModel.getColumnCount();
	}

	public String getColumnName(int column)
	{
	    return _treeTableModel.getColumnName(column);
	}

	public Class getColumnClass(int column)
	{
	    return _treeTableModel.getColumnClass(column);
	}

	public Object getValueAt(int row, int column)
	{
	    TreePath path = _tree.getPathForRow(row);
	    return (path == null) ? null : _treeTableModel.getValueAt(path.getLastPathComponent(), column);
	}

	public boolean isCellEditable(int row, int column)
	{
	    return getColumnClass(column) != TreeTableModel.class
		&& _treeTableModel.isCellEditable(_tree.getPathForRow(row).getLastPathComponent(), column);
	}

	/**
	 * The rows changed: the table reads them again and selects the tree's selection again.
	 */
	void changed()
	{
	    SwingUtilities.invokeLater(() -> {
		    fireTableDataChanged();
		    int row = _tree.getLeadSelectionRow();
		    if (row >= 0) sync(() -> setRowSelectionInterval(row, row));
		});
	}

	public void treeExpanded(TreeExpansionEvent e) { changed(); }
	public void treeCollapsed(TreeExpansionEvent e) { changed(); }
	public void treeNodesChanged(TreeModelEvent e) { changed(); }
	public void treeNodesInserted(TreeModelEvent e) { changed(); }
	public void treeNodesRemoved(TreeModelEvent e) { changed(); }
	public void treeStructureChanged(TreeModelEvent e) { changed(); }
    }
}
