package welnovio.client;

import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import welnovio.tree.AbstractTreeTableModel;
import welnovio.tree.JTreeTable;
import welnovio.util.DataEntry;
import welnovio.util.DataSet;
import welnovio.util.ProgressDialog;
import welnovio.util.SimIO;
import welnovio.xml.XMLContainer;

// wrapper to make JTreeTable as transparent to calller as possible

public class ModelObjectTree
{
    protected JTreeTable _simtree;
    protected AbstractTreeTableModel _treeModel;
    protected Module _top_simnode;

    private Toolkit _toolkit = Toolkit.getDefaultToolkit();
    private int  _data_col_width = 20;

    // tree constructor, builds columns based on argument
    public ModelObjectTree(AbstractTreeTableModel tm) {
        
        _treeModel = tm;

        // The model's root must be a Module, or this cast throws ClassCastException.
        _top_simnode = (Module)tm.getRoot();
        _simtree = new JTreeTable(_treeModel);
        _simtree.getTree().setCellRenderer(new ModelObjectTreeCellRenderer());

        // Tree and table both allow only one selection, so the table row and the tree path always
        // name the same node.
        _simtree.getTree().getSelectionModel().setSelectionMode
            (TreeSelectionModel.SINGLE_TREE_SELECTION); // for TreeEvent selections
        _simtree.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _simtree.setCellSelectionEnabled(true);
	
        formatColumns();
        
    }

    public Module getRoot() { return _top_simnode; }

    /**
     * reload() collapses the view to the root, so the root is expanded again to show its modules.
     */
    public void refresh() {
        _treeModel.reload();
        // this mimics whats done in JTree.setModel()
        // (else, can only see root)
        getTree().expandPath(getPath(_top_simnode));
    }
    
    /**
     * Takes effect only on the next formatColumns() call; the constructor has already run it with
     * the default of 20.
     */
    public void setDataColWidth(int size) { _data_col_width = size; }

    //  fill table columns after all columns have been added.
    public void formatColumns()
    {
        // With auto-resize off, the fixed widths set below are kept instead of being stretched to
        // fill the table.
        _simtree.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        TableColumnModel cm = _simtree.getColumnModel();
        TableColumn tableColumn;

        DefaultTableCellRenderer dataColumnRenderer = new DefaultTableCellRenderer()
            {
                // Icons are drawn with no text, and any other value (such as the "" the model
                // returns for a false flag) is drawn as text. null clears both.
                public void setValue(Object value)
                    {
                        if (value != null)
                            try {
                                setIcon((Icon)value);
                                setText(null);
                            } catch (ClassCastException err) {
                                setText(value.toString());
                                setIcon(null);
                            } else {
                                setText(null);
                                setIcon(null);
                            }
                    }
            };
        dataColumnRenderer.setHorizontalAlignment(SwingConstants.CENTER);

        for (int columnIndex = 0; columnIndex < _treeModel.getColumnCount(); 
             columnIndex++) {
            tableColumn = cm.getColumn(columnIndex);
            // Column 0 holds the names and gets at least 300 pixels; every data column is pinned
            // to exactly _data_col_width.
            if (columnIndex == 0) { // var name column
                tableColumn.setMinWidth(300);
            } else {
                tableColumn.setCellRenderer(dataColumnRenderer);
                tableColumn.setMinWidth (_data_col_width);
                tableColumn.setMaxWidth (_data_col_width);
            }
        }
    }

    public JTree getTree() { return _simtree.getTree(); }
    public JTreeTable getTreeTable() { return _simtree; }

    public void addTreeSelectionListener(TreeSelectionListener tsl) { 
        _simtree.getTree().addTreeSelectionListener(tsl);
    }

    public void addTreeExpansionListener(TreeExpansionListener tsl) { 
        _simtree.getTree().addTreeExpansionListener(tsl);
    }


    /** remove all modules, variables and actions, but leave the top node */
    public void clear() {
        // Only the root's children are dropped. The reload makes the view match.
        _top_simnode.removeChildren();
        _treeModel.reload();
    }


    public static TreePath getPath(XMLContainer tn) { 
        return new TreePath(tn.getPath()); 
    }


    /** return the tree path of the row selected on the table */
    public TreePath getSelectionPath() {
        
        // Table rows and tree rows line up, so the selected table row indexes the tree directly.
        // With no selection the row is -1 and the path is null.
        int row = _simtree.getSelectedRow();        /* selected on the table */
        return getTree().getPathForRow(row);
        
    }


    /** select next variable matching substring after the current selection.
        returns the found row as a fraction of the row count */
    public float selectNextVariableContaining(String variable_name_string) {
        // If nothing is selected, tp is null and the NullPointerException below leaves both nodes
        // null, so the search starts at the first module; so does a selected root.
        XMLContainer module_node = null;
        XMLContainer var_node = null;
        TreePath tp = getSelectionPath();
        int found_row = -1;

        // either var or mod matched or null if root selected.
        try {
            XMLContainer selected_node 
                = (XMLContainer)tp.getLastPathComponent();
            if (Variable.class.isInstance(selected_node)) {
                var_node = selected_node; // start after current selection
                module_node = (XMLContainer)selected_node.getParent();
            } else if (Module.class.isInstance(selected_node)
                       && selected_node != _top_simnode) {
                var_node = null;
                module_node = selected_node; // start within module
            } else if (Action.class.isInstance(selected_node)) {
                // With an action selected, the search continues after the action's owning
                // variable.
                var_node = (XMLContainer)selected_node.getParent();
                module_node = (XMLContainer)var_node.getParent(); 
                // start after var of selected action
            }
        } catch (ClassCastException err) { 
        }
        catch (NullPointerException err) { 
        }

        Module top = _top_simnode;
        int mstart= 0;
        if (module_node != null) { mstart = top.getChildIndex(module_node); }
        XMLContainer found_var_node = null;
        // only partial search of last Module
        for (int i = mstart; i < top.getChildCount(); i++) {
            module_node = (XMLContainer)top.getChild(i);
            found_var_node = getNextVariableContaining
                (module_node, var_node, variable_name_string);
            if (found_var_node != null) { break; }
            var_node = null; // full search of 2nd Module, ...
        }

        if (found_var_node != null) {

            TreePath new_selection = getPath(found_var_node);
            getTree().makeVisible(new_selection); // unhide var
            found_row = getTree().getRowForPath(new_selection);
            _simtree.setRowSelectionInterval(found_row, found_row); // onto table
            getTree().setSelectionPath(new_selection); // onto tree
        } else {
            SimIO.beep(); // could not find another variable
        }

        // The row as a fraction of all rows, e.g. row 30 of 120 gives 0.25. When nothing is found,
        // -1 gives a negative fraction.
        return (float)found_row / (float)_simtree.getRowCount();
        
    }



    /** searches for a module and if found returns reference */
    public Module getModule(String module_name) {
        Module top_node = _top_simnode;
        // Children that are not Modules are skipped through the ClassCastException. Matching is
        // exact and case-sensitive.
        for (int i = 0; i < top_node.getChildCount(); i++) {
            XMLContainer n = (XMLContainer)top_node.getChild(i);
            try {
                Module m = (Module)n;
                if (module_name.equals(m.ID())) { return m; }
            } catch (ClassCastException err) { }
        }
        return null;        // module not present
    }


    /** adds a module to tree and returns it */
    public Module addModule(Module m) {
        _treeModel.addChild(_top_simnode, m);
        // Expanding the root keeps newly added modules visible under it.
        getTree().expandPath(getPath(_top_simnode)); // peel away root node
        return m;
    }


    /** looks for a var in module and if found returns reference */
    public XMLContainer getVariable(XMLContainer module_node, String variable_name) {
        // Non-Variable children are skipped. A null variable_name throws NullPointerException.
        for (int i = 0; i < module_node.getChildCount(); i++) {
            XMLContainer n = (XMLContainer)module_node.getChild(i);
            try {
                Variable v = (Variable)n;
                if (variable_name.equals(v.ID())) { return v; }
            } catch (ClassCastException err) { 
            }
        }
        return null;        // variable not present
    }


    /** searches for a var in module after given var and if found returns
        reference */
    public XMLContainer getNextVariableContaining(XMLContainer module_node, 
                                                 XMLContainer var_node, 
                                                 String variable_name_string) {
        int start = 0;
        if (var_node != null) {
            start = module_node.getChildIndex(var_node);
        }
        // A negative index for var_node means nothing is searched and null is returned.
        if (start >= 0) {
            for (int i = (var_node == null) ? 0 : start+1; i < module_node.getChildCount(); i++) {
                XMLContainer n = (XMLContainer)module_node.getChild(i);
                try {
                    Variable v = (Variable)n;
                    // A substring match, so "emp" matches "Temp".
                    if (v.ID().indexOf(variable_name_string) >= 0) { return n; }
                } catch (ClassCastException err) { 
                }
            }
        }
        return null;        // none found
    }


    /** adds a var to module and returns */
    public XMLContainer addVariable(XMLContainer module_node, Variable v) {
        _treeModel.addChild(module_node, v);
        return v;
    }


    /** adds a action to var and returns */
    public XMLContainer addAction(XMLContainer var_node, Action a, boolean visible) {
        _treeModel.addChild(var_node, a);
        // Callers adding many actions pass false so the tree is not expanded and scrolled on every
        // addition.
        if (visible) {          // flag for mass additions
            getTree().expandPath(getPath(var_node));
            getTree().scrollPathToVisible(getPath(var_node));
        }
        return a;
    }
    
    
    /** loads the actions of a variable and their dependencies into the tree */
    public void addDependencies(SNPClient client, Module m, Variable v) {
        boolean debug = false;

        // Actions already in the tree are not fetched again; the variable is only expanded.
        if (v.nActions() > 0) { // already gotten them all?
            expand(v);
            return;
        }

        try {
            // This buffer is reused for each action and emptied before each dependency query.
            Vector listBuffer = new Vector(16,16); // holds dependencies
            Vector actionList = new Vector(16,16);
            
            client.sme_var_actions(v._module.ID(), v.ID(), actionList);
        
            if (debug) System.out.println("\nGot Actions and Dependencies: ");
            for (int i = 0; i < actionList.size(); i++) { // for each action
                String action_name = (String)actionList.elementAt(i);
                if (debug) {
                    System.out.println("Action: " + action_name );
                }

                // get the data for this action
                 String action_data = client.sme_var_actioninfo(v._module.ID(), 
                                                                v.ID(), 
                                                                action_name);
                // build an Action object
                 if (action_data != null) { //  (got valid data)

                     Action a = new Action(action_name, action_data); // create new action object
                     XMLContainer act_node = addAction(v, a, true);
                   
                     // get the deps for this action
                     listBuffer.setSize(0);
                     client.sme_var_dependencies(v._module.ID(), v.ID(), 
                                                 action_name, listBuffer);
                                                           
                     // mark deps as being gotten
                     if (debug) System.out.println("\nGot dep: ");
                     for (int j = 0; j < listBuffer.size(); j++) { // for each dep
                         // get the variable we used
                         String dep_name = (String)listBuffer.elementAt(j);

                         // The four-character suffix is stripped, so "Temp_Dep" is looked up as
                         // "Temp".
                         if (dep_name.endsWith("_Dep")) {
                             dep_name = 
                                 dep_name.substring( 0, dep_name.length()-4 );
                         }
                         if (debug) {
                             System.out.println("\t\tD: "+dep_name);
                         }
                         // Dependencies are resolved only among the variables of module m. Names
                         // not found there are reported and skipped.
                         XMLContainer vn = getVariable( m, dep_name );
                         if ( vn != null ) {
                             Variable dv = (Variable)vn;
                             if ( dv.isImport() ) {
                                 // can't add a dep to import stuff!
                                 continue;
                             }
                             addDependency(act_node, dv); // got it
                         } else {
                             System.out.println("Unknown Variable dependency: "+dep_name);
                         }
                     } // for each dep
                 } else System.out.println( "Unknown Action:"+action_name);
            } // for each action
        } catch (SNPException err) { System.out.println(err);
        } catch (NullPointerException err) {
            System.out.println("No known Variable selected");
        }
    }


    /** returns a list of parameter DataEntrys.  If map is non-null then a map
        from dataentry to variable is generated for parameter map */
    public DataSet getParameters(HashMap map, SNPClient client) {
        ProgressDialog pd = 
            new ProgressDialog("Downloading Configuration data");
        pd.show(false);
        
        SimIO.print("Getting parameter data ");

        DataSet parm_data = new DataSet(1, 1, 1, (byte) 0,
                                        "Parameters", null, null,
                                        (byte) 0,
                                        (byte) 0);

        DataEntry de;
        Module top_node = _top_simnode;
        // The same one-element array, holding -1, is shared by every entry in the set.
        short[] sdata = new short[1];
        sdata[0] = -1;
        for (int i = 0; i < top_node.getChildCount(); i++) {
            XMLContainer module_node = (XMLContainer)top_node.getChild(i);
            // Closing the dialog stops the download, and the entries gathered so far are returned.
            if (!pd.isShowing()) break;
            // The progress value is the share of modules started, e.g. module 3 of 12 gives 0.25.
            pd.setValue( (float)i / top_node.getChildCount());
            String name = "** Module "+module_node+" ** ";
            de = new DataEntry(sdata, name, Float.NaN, 0, 0);
            parm_data.addElement(de);
            for (int j = 0; j < module_node.getChildCount(); j++) {
                XMLContainer n = (XMLContainer)module_node.getChild(j);

                try {
                    Variable v = (Variable)n;
                    try { v.getConfigurationData(client, false); }
                    
                    catch (SNPException err) {
                        // After an error, the variable is still checked using the values it
                        // already holds.
                        SimIO.print("Error getting parameter data: "+err); 
                    }
                    
                    // init mode 5 marks a parameter
                    if ((v._initMode == 5) 
                        && !v.isImport() && !v.isSpatial()) {
                        float value = v.Value();
                        de = new DataEntry(sdata, v.ID(), value, 0, 0);
                        parm_data.addElement(de);
                        // Only parameter entries go into the map. The module header entries do
                        // not.
                        if (map != null) {
                            map.put(de, v);
                        }
                    }
                } catch (ClassCastException err) { }
            } 
        }
        pd.finalize();
        return parm_data;
    }


    /** expand the path to the node and scroll it into view */
    public void expand(XMLContainer node) {
        TreePath tp = ModelObjectTree.getPath(node);
        getTree().expandPath(tp);
        getTree().scrollPathToVisible(tp);
    }


    /** adds a dependency on a var to an action and returns it */
    public XMLContainer addDependency(XMLContainer act_node, Variable v) { 
        return addDependency(act_node, v, true);
    }

    /** adds a dependency on a var to an action and returns it */
    public XMLContainer addDependency(XMLContainer act_node, Variable v,
                                     boolean visible) { 
        Dependency dep = new Dependency(v);
        _treeModel.addChild(act_node, dep, false);
        if (visible) {          // visible indicates isolated addition
            // Each isolated addition expands and scrolls to the new node, so the action it hangs
            // from becomes visible too.
            getTree().expandPath(getPath(dep));
            getTree().scrollPathToVisible(getPath(dep));
        }
        return dep;
    }

}
