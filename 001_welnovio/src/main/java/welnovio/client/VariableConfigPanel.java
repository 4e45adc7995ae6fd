package welnovio.client;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import welnovio.xml.XMLData;

/**
 * The configuration window of a variable: its configuration commands, one a row. While editing
 * is enabled, Add sends the command typed (its name, then its arguments) to the server, Delete
 * removes the selected command there, and Save has the server save the configuration under the
 * scenario's name; the window then shows the server's configuration.
 */
public class VariableConfigPanel
{
    protected Variable _variable;
    protected ConfigurationPanel _panel;
    protected JFrame _frame;
    protected DefaultTableModel _model = new DefaultTableModel(new Object[] {"Configuration"}, 0);
    protected JTable _table = new JTable(_model);
    protected JTextField _command = new JTextField(24);

    public VariableConfigPanel(Variable v, ConfigurationPanel panel)
    {
	_variable = v;
	_panel = panel;
	JPanel edit = new JPanel(new FlowLayout());
	edit.add(_command);
	edit.add(button("Add", () -> SMEInterface.getClient().sme_configure_variable(v._module.ID(), v.ID(), command(_command.getText()))));
	edit.add(button("Delete", () -> {
		    int row = _table.getSelectedRow();
		    if (row >= 0) SMEInterface.getClient().sme_delete_configuration(v._module.ID() + "." + v.ID(),
			new ConfigCommand(new StringTokenizer((String) _model.getValueAt(row, 0)).nextToken()));
		}));
	edit.add(button("Save", () -> SMEInterface.getClient().sme_save_configuration(SMEInterface.getClient().getScenarioName())));
	_frame = new JFrame(v._module.ID() + "." + v.ID());
	_frame.getContentPane().add(new JScrollPane(_table), BorderLayout.CENTER);
	_frame.getContentPane().add(edit, BorderLayout.SOUTH);
	_frame.addWindowListener(new VariableConfigPanelWindowAdapter(this));
	_frame.setSize(500, 220);
	show_configuration();
    }

    interface Request
    {
	void send() throws SNPException;
    }

    JButton button(String text, Request request)
    {
	JButton b = new JButton(text);
	b.setEnabled(_panel._editingEnabled);
	b.addActionListener(e -> {
		try {
		    request.send();
		    _variable.getConfigurationData(SMEInterface.getClient(), true);
		} catch (SNPException err) {
		    SNPClient.error(err.toString());
		}
		show_configuration();
		_panel._tree.refresh();
	    });
	return b;
    }

    /**
     * The command of a line: its first word names it, the others are its arguments.
     */
    static ConfigCommand command(String line)
    {
	StringTokenizer words = new StringTokenizer(line);
	ConfigCommand cmd = new ConfigCommand(words.hasMoreTokens() ? words.nextToken() : "");
	while (words.hasMoreTokens()) cmd.addArg(words.nextToken());
	return cmd;
    }

    void show_configuration()
    {
	_model.setRowCount(0);
	for (int i = 0; i < _variable.getDataCount(); i++) {
	    XMLData cmd = _variable.getData(i);
	    _model.addRow(new Object[] {cmd.toString()});
	}
    }

    public void show()
    {
	_frame.setVisible(true);
    }
}
