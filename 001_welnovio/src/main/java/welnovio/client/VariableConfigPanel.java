package welnovio.client;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import welnovio.xml.XMLData;

/**
 * The configuration window of a variable: its configuration commands, one a row.
 */
public class VariableConfigPanel
{
    protected Variable _variable;
    protected boolean _editable;
    protected JFrame _frame;
    protected DefaultTableModel _model = new DefaultTableModel(new Object[] {"Configuration"}, 0);

    public VariableConfigPanel(Variable v, boolean editable)
    {
	_variable = v;
	_editable = editable;
	for (int i = 0; i < v.getDataCount(); i++) {
	    XMLData cmd = v.getData(i);
	    _model.addRow(new Object[] {cmd.toString()});
	}
	_frame = new JFrame(v._module.ID() + "." + v.ID());
	_frame.getContentPane().add(new JScrollPane(new JTable(_model)), BorderLayout.CENTER);
	_frame.addWindowListener(new VariableConfigPanelWindowAdapter(this));
	_frame.setSize(400, 200);
    }

    public void show()
    {
	_frame.setVisible(true);
    }
}
