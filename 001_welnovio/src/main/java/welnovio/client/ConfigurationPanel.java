/*
 * Shows the model's modules and variables in a tree table built over the client's tree root, with
 * a Refresh button that asks the server again for every variable's configuration and then redraws
 * the tree. A double click on a variable opens a VariableConfigPanel for it, and that window reads
 * the editing flag kept here. getVariable finds a variable by a dotted module.variable name.
 */
package welnovio.client;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

import welnovio.xml.XMLContainer;

/**
 * The Configure tab: the model's variables with their configuration commands. A double click on
 * a variable opens its configuration window.
 */
public class ConfigurationPanel extends JPanel
{
    protected SMEInterface _interface;
    protected ModelObjectTree _tree;
    protected boolean _editingEnabled = true;
    protected JButton _refresh = new JButton("Refresh");

    protected ConfigurationPanel(SMEInterface intf)
    {
	super(new BorderLayout());
	_interface = intf;
	_tree = new ModelObjectTree(new ConfigurationTreeModel(SMEInterface.getClient().getTreeRoot()));
	_tree.setDataColWidth(140);
	_tree.formatColumns();
	add(new JLabel("Model configuration (double click a variable to configure it)"), BorderLayout.NORTH);
	add(_refresh, BorderLayout.SOUTH);
	_refresh.addActionListener(e -> refresh());
	add(new JScrollPane(_tree.getTreeTable()), BorderLayout.CENTER);
	_tree.getTreeTable().addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
		    TreePath path = _tree.getSelectionPath();
		    // The current selection, not the click position, picks the node: it must be the second
		    // click and the selected node a Variable, so a double click on a module does nothing.
		    if (e.getClickCount() == 2 && path != null && path.getLastPathComponent() instanceof Variable)
			new VariableConfigPanel((Variable) path.getLastPathComponent(), ConfigurationPanel.this).show();
		}
	    });
    }

    public static ConfigurationPanel getPanel(SMEInterface intf)
    {
	return new ConfigurationPanel(intf);
    }

    /**
     * @param fullName module.variable
     * @return the variable, or null
     */
    public Variable getVariable(String fullName)
    {
	// The split is at the first dot, so a name with no dot gives null, and "a.b.c" looks for
	// variable "b.c" in module "a".
	int dot = fullName.indexOf('.');
	Module m = (dot < 0) ? null : _tree.getModule(fullName.substring(0, dot));
	return (m == null) ? null : (Variable) _tree.getVariable(m, fullName.substring(dot + 1));
    }

    /**
     * Fetches every variable's configuration from the server and shows it.
     */
    public void refresh()
    {
	Module root = _tree.getRoot();
	try {
	    // Only the direct children of each module are visited, and of those only Variables; force
	    // true fetches again even variables already configured.
	    for (int i = 0; i < root.getChildCount(); i++) {
		XMLContainer m = (XMLContainer) root.getChild(i);
		for (int j = 0; j < m.getChildCount(); j++)
		    if (m.getChild(j) instanceof Variable)
			((Variable) m.getChild(j)).getConfigurationData(SMEInterface.getClient(), true);
	    }
	} catch (SNPException err) {
	    // The first failure ends both loops, so later variables keep their old configuration, but
	    // the tree is still refreshed below.
	    SNPClient.error(err.toString());
	}
	_tree.refresh();
    }

    /**
     * Whether the variables' configuration windows allow changes.
     */
    public void setEditingEnabled(boolean enabled)
    {
	// The flag is read only when a configuration window builds its buttons, so a change affects
	// only windows opened afterwards.
	_editingEnabled = enabled;
    }
}
