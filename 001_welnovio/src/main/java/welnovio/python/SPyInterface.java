/*
 * Builds and runs a Swing window around a Jython console, with all state held in static fields
 * that the class's methods share. startup builds the frame once, with a Shell tab holding the
 * console and a model-selection panel, and a Messages tab. setViewserver can later add a View tab.
 * It then queues shell init commands and starts the shell. Script text is encoded as UTF-8 streams
 * and handed to the console to execute or compile. A node chosen in the selection tree goes
 * through getSelection and setSelectedComponent, which either releases a waiting
 * getSelectedComponent call or binds the node to a shell variable through a generated choose()
 * command.
 */
package welnovio.python;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;
import javax.swing.tree.TreePath;

import welnovio.client.ModelObjectTree;
import welnovio.client.Variable;
import welnovio.dataview.ViewserverControlPanel;
import welnovio.tree.JTreeTable;
import welnovio.util.AttributeValuePair;
import welnovio.util.DataEntry;
import welnovio.util.DataSet;
import welnovio.util.MessageReader;
import welnovio.util.QueuedExecutable;
import welnovio.util.RepairedMutableTreeNode;
import welnovio.util.SimIO;
import welnovio.xml.XMLComponent;
import welnovio.xml.XMLContainer;
import welnovio.xml.XMLException;
import welnovio.xml.XMLTreeModel;

import org.python.core.PyObject;

import spyconsole.ConsoleMenubar;
import spyconsole.SPyConsole;

public class SPyInterface {

    /**
     * Built from the LIBDIR system property; if that property is unset, the path starts with the
     * text "null".
     */
    protected static String _python_dir = System.getProperty("LIBDIR")+"/python";
    
    /**
     * The single console for the process; every output, error, exec and compile call in this class
     * goes through it.
     */
    protected static SPyConsole _console = new SPyConsole();
    protected static Class _string_class;
    static protected boolean _debug = true;
    static protected boolean _initialized = false;
    /**
     * Set true by getSelectedComponent while it polls, and cleared by setSelectedComponent to end
     * the poll; volatile so the polling thread sees the write made on another thread.
     */
    static protected volatile boolean _waitForSelection = false; //need special synchronization
    static protected ModelObjectTree _selection_tree;
    protected static AttributeValuePair _time;
    protected static JPanel _selectionPanel;
    protected static DefaultStyledDocument _shell_doc;
    /**
     * Last chosen component, written by both getSelectedComponent and setSelectedComponent and
     * handed back to a waiting caller.
     */
    protected static Object _selection;
    
    protected static JTabbedPane _tabbedPanel  = new JTabbedPane();
    /**
     * Tab last switched to by selectTab, or -1 once the user moves to another tab; while it is -1,
     * only override calls can change the tab.
     */
    protected static int _autoSelectionIndex = -1;
    protected static welnovio.dataview.ViewserverControlPanel _viewserver;
    
    /**
     * Source of the default variable names v0, v1, and so on; it grows each time the dialog is
     * shown, even when the user cancels.
     */
    protected static int _choose_var_index = 0;
    
    public static void setSelectionTree( ModelObjectTree object_tree ) {
        _selection_tree = object_tree;
    }
    
    /**
     * Only the first call's style context is used; later calls ignore c and return the same
     * document.
     */
    public static DefaultStyledDocument getDocument(StyleContext c) {
        if( _shell_doc == null )
            _shell_doc = new DefaultStyledDocument(c);
        return _shell_doc;
    }

    public static String getLocalNameSpace() {
        return _console.getLocalNameSpace();
    }

    public static void main(String[] args) {
        startup(args);
    }
    
    public static void layout() {
        _selectionPanel.revalidate();
    }
    
    static void setTime( float time ) {
        // Needs startup to have created _time first.
        _time.setValue( Float.toString(time) );
    }
    
    public static void error( String message ) {
        _console.error( message );
    }
    
    public static void error( Exception err ) {
        String message = err.getMessage();
        // Some exceptions carry no message, so toString supplies at least the class name.
        if( message == null ) message = err.toString();
        _console.error( message );
        err.printStackTrace();
    }
    public static void output( String message ) {
        _console.output( message );
    }
    
    static void write( String msg ) {
        output( msg );
    }
    
    static void selectTab( int tabIndex, boolean overrideUserSelectiion ) {
        int selectedIndex = _tabbedPanel.getSelectedIndex();
        // Example: the user is on Shell (0) and the auto index is -1; selectTab(2,false) does
        // nothing, selectTab(2,true) switches and records 2, and a later selectTab(1,false) while
        // still on tab 2 switches because the auto index matches.
        if( tabIndex != selectedIndex && (overrideUserSelectiion || _autoSelectionIndex == selectedIndex) ) {
            // The index is recorded before switching, so the change event fired by
            // setSelectedIndex sees a match and TabSelectionListener keeps it.
            _autoSelectionIndex = tabIndex;
            _tabbedPanel.setSelectedIndex( tabIndex );
        }
    }

    /**
     * startup adds the shell and message tabs at 0 and 1, and setViewserver inserts at 2, so the
     * View tab relies on both being present.
     */
    protected static final int kShellTab    = 0;
    protected static final int kMessageTab  = 1;
    protected static final int kViewTab     = 2;
    
    public static void startup(String[] args) {
        // Only the first call builds the window; later calls return at once.
        if( _initialized )
            return;
        else
            _initialized = true;
        JFrame frame = new JFrame("JPython Console");
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            }
        };
        frame.addWindowListener(l);
        
        frame.getContentPane().add( _tabbedPanel, BorderLayout.CENTER );

        JPanel main = new JPanel( false );
        _tabbedPanel.add( main, kShellTab );
        _tabbedPanel.setTitleAt( kShellTab, "Shell" );
        _tabbedPanel.addChangeListener( new TabSelectionListener() );
        
        // The SPyMethods client must already exist, since its message reader panel fills the
        // second tab.
        MessageReader mr = SPyMethods.getClient().getMessageReader();
        _tabbedPanel.add( mr.getPanel(), kMessageTab );
        _tabbedPanel.setTitleAt( kMessageTab, "Messages" );
        
        BoxLayout bl0 = new BoxLayout( main, BoxLayout.Y_AXIS );
        main.setLayout( bl0 );
        main.setMaximumSize(new Dimension(Short.MAX_VALUE,Short.MAX_VALUE));
        main.setBorder( BorderFactory.createEtchedBorder() );
        
        JPanel pH = new JPanel( false );
        BoxLayout bl1 = new BoxLayout( pH, BoxLayout.X_AXIS );
        pH.setLayout( bl1 );
        pH.setMaximumSize(new Dimension(Short.MAX_VALUE,Short.MAX_VALUE));
        
        JScrollPane shell_panel = _console.getConsolePanel();
        _console.setAppFrame(frame);
        ConsoleMenubar cmb = new ConsoleMenubar( _console );
        frame.setJMenuBar( cmb );
        cmb.addFileMenuItem("Script Editor", new EditScriptAction() );
        JButton hButton = new JButton("help");
        try {
            // If the help broker cannot be obtained, the error is dropped and the help menu simply
            // lacks this item, and the help button does nothing.
            HelpBroker hb = SimIO.getHelpBroker("SME", "SPyConsole");
            cmb.addHelpMenuItem( "SPyConsole help", new CSH.DisplayHelpFromSource(hb) );
            hButton.addActionListener( new CSH.DisplayHelpFromSource(hb) );
        } catch(Exception err) {}
        
        pH.add( shell_panel );
        // create_selection_panel reads _selection_tree, so setSelectionTree has to run before
        // startup.
        pH.add( create_selection_panel() );
        main.add( pH );
        
        JButton cButton = new JButton("close");
        cButton.addActionListener( new ShutdownAction(frame) );
        _time = AttributeValuePair.New("time:",false,10);
        _time.setValue(" 0.0 ");
        JPanel status_panel = new JPanel(true);
        SoftBevelBorder bb = new SoftBevelBorder(BevelBorder.LOWERED);
        status_panel.setBorder( bb );
        status_panel.setMaximumSize(new Dimension(Short.MAX_VALUE,cButton.getMaximumSize().height));
        main.add( status_panel );
        status_panel.add(cButton);
        status_panel.add(hButton);
        status_panel.add(_time);
        
        frame.setSize(900,600);
        SimIO.set_centered_location(frame, 0.5f, 0.5f);
        frame.setVisible(true);
        // These commands are queued before the shell starts. The star import makes SPyMethods'
        // static methods callable by bare name, which open() and the generated commands in this
        // class rely on.
        _console.addInitCommand( "from welnovio.python.SPyMethods import *" );
        _console.addInitCommand( "open()" );
        _console.processArgs( args );
        _console.runShell();
    }
    
    public static void exec( String script, String file_path ) {
        // file_path only names the code for the console; the script text itself comes from the
        // string.
        InputStream s = new ByteArrayInputStream( script.getBytes(StandardCharsets.UTF_8) );
        _console.execfile( s, file_path );
    }
    
    public static void exec( PyObject code ) {
        _console.exec( code );
    }
    
    public static void compile( String script, String file_path ) {
        InputStream s = new ByteArrayInputStream( script.getBytes(StandardCharsets.UTF_8) );
        // A null result ends the method with no dialog. On a cancelled dialog the compiled code is
        // discarded.
        PyObject obj = _console.compile( s, file_path );
        if( obj != null ) {
            String var_name = SimIO.showTextInputDialog(
                null, "Please specify code object name", "Python compile",
                "v0" );
            if( var_name != null ) {
                File f = new File(file_path);
                // Code is stored under the base name only. For example, "/tmp/a.py" becomes "a.py"
                // and the shell runs v0 = getCode( "a.py" ), so files with the same base name in
                // different folders share one key.
                String filename = f.getName();
                SPyMethods.putCode( filename, obj );
                String cmd = var_name + " = getCode( \"" + filename + "\" )";
                _console.executeCommand( cmd );
            }
        }
    }
    
    public static void execfile( String file_path ) {
        _console.execfile( file_path );
    }
    
    public static void setViewserver( welnovio.dataview.ViewserverControlPanel cp ) {
        _viewserver = cp;
        // The listener registered below switches to the View tab whenever nodes are inserted
        // directly under the viewserver root, even over the user's own tab choice.
        cp.setTabbedPane( _tabbedPanel );
        _tabbedPanel.add( cp, kViewTab );
        _tabbedPanel.setTitleAt( kViewTab, "View" );
        ViewserverControlPanel.addTreeModelListener( new ViewPanelInsertionListener() );
    }
    
    public static void browseDataSet( DataSet ds, DataEntry de ) {
        // Needs setViewserver to have been called first.
        _viewserver.browse( ds, de );
    }
    
    /**
     * The panel is also kept in _selectionPanel, which layout and refresh revalidate.
     */
    static JPanel create_selection_panel( ) {
        EmptyBorder eb7 = new EmptyBorder( 7, 7, 7, 7 );
        EmptyBorder eb3 = new EmptyBorder( 3, 3, 3, 3 );
        JPanel pV = new JPanel( true );
        BoxLayout bl = new BoxLayout( pV, BoxLayout.Y_AXIS );
        pV.setLayout( bl );
        Border bb = BorderFactory.createCompoundBorder(
            eb3, new BevelBorder(BevelBorder.LOWERED)
        );
        pV.setBorder( bb );
        
        JLabel title = new JLabel( "Selection:" );
        title.setBorder( eb7 );
        title.setAlignmentX( Component.CENTER_ALIGNMENT );
        pV.add( title );        
        JScrollPane scrollPane = new JScrollPane();
        JTreeTable tt = _selection_tree.getTreeTable();
        tt.setBorder(BorderFactory.createEtchedBorder());
        scrollPane.getViewport().setView( tt );
        scrollPane.setBorder(bb);
        // The tree column is held between 300 and 400 pixels wide, so the console on its left
        // takes the remaining width.
        scrollPane.setMaximumSize(new Dimension(400,Short.MAX_VALUE));
        scrollPane.setMinimumSize(new Dimension(300,300));
        pV.add( scrollPane );
        
        JPanel buttonPanel = new JPanel( false );
        bl = new BoxLayout( buttonPanel, BoxLayout.X_AXIS );
        buttonPanel.setLayout( bl );
        
        JButton chooseButton = new JButton( "Choose" );
        chooseButton.addActionListener( new ChooseAction() );
        chooseButton.setMaximumSize(new Dimension(Short.MAX_VALUE, chooseButton.getMaximumSize().height));
        buttonPanel.add( chooseButton );
        
        JButton viewButton = new JButton( "View" );
        viewButton.addActionListener( new ViewAction() );
        viewButton.setMaximumSize(new Dimension(Short.MAX_VALUE, viewButton.getMaximumSize().height));
        buttonPanel.add( viewButton );
        
        buttonPanel.setMaximumSize(new Dimension(400,buttonPanel.getMaximumSize().height));
        pV.add( buttonPanel );
        
        _selectionPanel = pV;
        return pV;
    }
    
    public static void addSelectionNode( XMLContainer parent, XMLComponent node ) {
        // A null parent means the tree root.
        if( parent == null )
            parent = (XMLContainer)getTreeModel().getRoot();
        try {
            parent.addChild(node);
        } catch (XMLException err) {
            SimIO.print( err.getMessage() );
        }
    }
    
    public static String addDependencies() {
        AddDependenciesAction ad =
            new AddDependenciesAction(null);
        ad.executeOnEventDispatchTread();
        return ""; //make it usable from SPython shell
    }
    
    public static String addDependencies(Variable v) {
        AddDependenciesAction ad =
            new AddDependenciesAction(v);
        ad.executeOnEventDispatchTread();
        return ""; //make it usable from SPython shell
    }
    
    public static void refresh() {
        // The whole model is reloaded, then the panel is laid out and repainted so the tree shows
        // the new nodes.
        XMLTreeModel tm = getTreeModel();
        tm.reload();
        _selectionPanel.revalidate();
        _selectionPanel.repaint();
    }
    
    public static JTree getSelectionTree() {
        return _selection_tree.getTree();
    }
    
    public static ModelObjectTree getModelObjectTree() {
        return _selection_tree;
    }
    
    static XMLTreeModel getTreeModel() {
        JTree tree = getSelectionTree();
        // The cast assumes the selection tree was built with an XMLTreeModel; any other model
        // throws ClassCastException.
        return (XMLTreeModel)tree.getModel();
    }
    
    static class TabSelectionListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JTabbedPane tabbed_pane = (JTabbedPane)e.getSource();
            int selectedIndex = tabbed_pane.getSelectedIndex();
            // Events caused by selectTab carry the recorded index and leave it alone; any other
            // tab change means the user chose, so auto-switching stops.
            if( selectedIndex != _autoSelectionIndex )
                _autoSelectionIndex = -1;
        }
    }

    public static void saveFile( String filename ) throws IOException {
        // A null name is passed on as a null File.
        File file = (filename == null) ? null : new File( filename );
        saveFile(file);
    }
    public static void saveFile( File file ) throws IOException {
        // The console text is encoded with the platform default charset; the finally block closes
        // the stream even when the write fails.
        byte[] bytes = _console.getText().getBytes();
        FileOutputStream out = new FileOutputStream( file );
        try {
            out.write( bytes );
        } finally {
            out.close();
        }
    }

    static XMLComponent getSelection() {
        try {
            // When nothing is selected, getSelectionPath gives null and the next call throws
            // NullPointerException. A selected node that is not an XMLComponent throws
            // ClassCastException. Both cases beep and return null.
            TreePath tp = _selection_tree.getTree().getSelectionPath();
            XMLComponent tn = (XMLComponent)tp.getLastPathComponent();
            SimIO.print( "Got Selected Object: " + tn.ID() );
            return tn;
            
        } catch (NullPointerException err) {
            SimIO.beep();
        } catch (ClassCastException err) {
            SimIO.beep();
        }         
        return null;
    }
    
    public static void setSelectedComponent( Object c ) {
        _selection = c;
        // When getSelectedComponent is polling, clearing the flag hands it _selection and no
        // dialog appears.
        if( _waitForSelection )
            _waitForSelection = false;
        else { //the default case
            // Example: on the first call the dialog offers "v0"; if accepted, the shell runs v0 =
            // choose("v0"). Cancel returns null and nothing is run.
            String var_name = SimIO.showTextInputDialog(
                null, "Please specify variable name", "Python variable import",
                "v"+_choose_var_index++ );
            if( var_name != null ) {
                String cmd = var_name + " = choose(\"" + var_name + "\")";
                _console.executeCommand( cmd );
            }
        }
    }

    public static Object getSelectedComponent( boolean waitForSelection ) {
        _selection = getSelection();
        // Without waiting, the current tree selection is returned as is, possibly null.
        if( !waitForSelection ) {
            return _selection;
        }
        if( _selection != null ) {
            return _selection;
        }
        // Otherwise the thread polls every 200 ms until setSelectedComponent clears the flag or
        // the thread is interrupted, then returns whatever _selection then holds.
        _waitForSelection = true;
        SimIO.show_info( null, "Please choose node in selection tree and click on <choose> button" );
        while( _waitForSelection ) {
            try {
                Thread.sleep(200);
            } catch(InterruptedException e0) {
                break;
            }
        }
        return _selection;
    }
    
    /**
     * The only instance method; it returns the console's result for the command.
     */
    public boolean executeCommand( String cmd ) {
        return _console.executeCommand( cmd );
    }
    
    static class EditScriptAction extends QueuedExecutable {
        public void execute() {
            SPyMethods.read();
        }
    }
    
    static class ChooseAction extends QueuedExecutable {
        public void execute() {
            // Passes the current tree selection, or null when none is valid, so a waiting caller
            // may be released with null.
            SPyInterface.setSelectedComponent(SPyInterface.getSelection());
        }
    }
    
    static class ViewAction extends QueuedExecutable {
        public void execute() {
            SPyMethods.view();
        }
    }
    
    static class ViewPanelInsertionListener implements TreeModelListener {
        public void treeNodesInserted( TreeModelEvent e ) {
            TreePath parent_path = e.getTreePath();
            Object parent = parent_path.getLastPathComponent();
            RepairedMutableTreeNode root = ViewserverControlPanel.getRoot();
            // Only insertions whose parent is the viewserver root switch tabs; insertions deeper
            // in that tree are ignored.
            if( parent == root )
                SPyInterface.selectTab( kViewTab, true );
        }
        /**
         * Changes, removals and structure changes do not affect the tab.
         */
        public void treeNodesChanged( TreeModelEvent e ) {
        }
        public void treeNodesRemoved( TreeModelEvent e ) {
        }
        public void treeStructureChanged( TreeModelEvent e ) {
        }
    }
}
