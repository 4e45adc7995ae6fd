/*
 * Shows the simulation DataSets held in a shared tree and opens viewers, browsers and archive
 * files for the user's selection, next to a status bar for a shared static DataSocket. init builds
 * the status bar and data panel once. startSocketListener must run after it, because it writes the
 * port field that init creates. Selecting tree nodes calls treeValueChanged, which enables viewer
 * types through ViewerData. Choosing a type enables Create and Close, and CreateViewerAction
 * builds viewers by selection index and records them in _open_viewers. browse keeps one browser
 * per DataSet in _browsers, and dispose destroys both lists. Open and Save move SimulationData to
 * and from ".serial" files with Java object serialization.
 */
package welnovio.dataview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import welnovio.TGraph.TimeGraph;
import welnovio.mml.MMLException;
import welnovio.mml.SimulationRun;
import welnovio.util.AttributeValuePair;
import welnovio.util.DataEntry;
import welnovio.util.DataSet;
import welnovio.util.DisposableListDataListener;
import welnovio.util.ExtensionFileFilter;
import welnovio.util.ExternalClassStub;
import welnovio.util.IOController;
import welnovio.util.QueuedExecutable;
import welnovio.util.RepairedMutableTreeNode;
import welnovio.util.SaveFileControlPanel;
import welnovio.util.SimIO;
import welnovio.util.SimulationData;
import welnovio.util.ViewerData;
import welnovio.wizard.DirectoryChooser;

/**
 *  Control Panel for configuring view serve connection.
 */
public class ViewserverControlPanel extends JPanel
    implements ItemListener, IOController {
    /**
     * Static, so every panel in the JVM shares it. The first startSocketListener call creates it
     * with that panel's port and links it back to that panel; later panels reuse the same socket
     * and link.
     */
    private static DataSocket _DataSocket;

    /**
     * The three status fields are created only by init. set_status and set_inet_addr catch the
     * NullPointerException raised when init has not run yet.
     */
    protected AttributeValuePair _inet_addr;
    protected AttributeValuePair _status;
    protected AttributeValuePair _aport;
    protected JButton _creationButton;
    protected JButton _closeButton;
    /**
     * Starts as the port given to init. startSocketListener replaces it with the port the socket
     * reports after a successful socket init.
     */
    protected int _port;
    protected String _proj_name;
    protected String _model_name;
    protected String _scenario_name;
    protected String _proj_path;
    protected JTree _simtree;
    protected String _helpText;
    protected JFrame _frame;
    /**
     * Holds one browser per DataSet opened through browse, matched by object identity so a second
     * browse of the same set reuses it. dispose destroys each entry.
     */
    protected Vector _browsers = new Vector(16, 16);
    /**
     * Holds viewers built by the Create button. dispose destroys and disposes each entry.
     */
    protected Vector _open_viewers = new Vector(16, 16);
    /**
     * The three stubs are static and built lazily on first request. Their addMethod keys are the
     * names later passed to execMethod.
     */
    protected static ExternalClassStub _visad_interface;
    protected static ExternalClassStub _java3d_interface;
    protected static ExternalClassStub _python_interface;
    /**
     * Attached only to AnimationViewers that browse creates after setTableModelListener; browsers
     * that already exist do not get it.
     */
    protected TableModelListener _tableListener;
    /**
     * Start directory for ImmersaDesk output. It defaults to the user's home directory, and
     * UpdateOutputDirectoryAction replaces it when the directory chooser fires.
     */
    protected String _output_directory;
    protected JTabbedPane _tabbedPane;
    /**
     * Makes init build the layout only once, even if it is called again with another port.
     */
    protected boolean _initialized = false;
    /**
     * Holds one of the k constants below. kShellTab swaps the Python button for Choose, and
     * kStandAlone gives the File menu Quit instead of Close.
     */
    protected int _mode;
    public static final int kStandAlone = 0;
    public static final int kPortalTab = 1;
    public static final int kShellTab = 2;
    public static final int kAuxComponent = 3;

    /**
     *  Constructor.
     */
    public ViewserverControlPanel(int mode) {
        super();
        _mode = mode;
        generateHelpText();
        // System.getProperty can throw a SecurityException, so the fallback is an empty string.
        try {
            _output_directory = System.getProperty("user.home");
        } catch (Exception err) {
            _output_directory = "";
        }
    }

    /**
     * Creates the shared socket only if none exists, using the current _port; an existing socket
     * keeps its own port. Only when the socket's init succeeds is the reported port copied into
     * _port and the status bar, and then the socket is started.
     */
    public void startSocketListener() {

        if (_DataSocket == null) {
            _DataSocket = new DataSocket(_port);
            _DataSocket.setViewserverControlPanel(this);
        }
        if (_DataSocket.init()) {
            // The assignment inside the call updates _port and the displayed port in one step.
            _aport.setValue(Integer.toString(_port = _DataSocket.getPort()));
            _DataSocket.start();
        }
    }

    /**
    * interface to visad external class.
    * see doc. on welnovio.util.ExternalClassStub
    */
    public static ExternalClassStub getVisADInterface() throws MMLException {
        // The keys "3dViewer" and "python" registered here are what showVisADViewer and
        // PythonAction pass to execMethod.
        if (_visad_interface == null) {
            _visad_interface = new ExternalClassStub("welnovio.visad.stub_interface");
            _visad_interface.addMethod("3dViewer", "create3dViewer( java.util.Vector )");
            _visad_interface.addMethod("python", "createPythonEditor( java.lang.String )");
        }
        return _visad_interface;
    }

    /**
     * interface to landscape External Class.
     * see doc. on welnovio.util.ExternalClassStub
     */
    public static ExternalClassStub getJava3DInterface() throws MMLException {
        // Registers only "3dViewer", the key showJava3DViewer passes to execMethod.
        if (_java3d_interface == null) {
            _java3d_interface = new ExternalClassStub("welnovio.landscape.stub_interface");
            _java3d_interface.addMethod("3dViewer", "create3dViewer( java.util.Vector )");
        }
        return _java3d_interface;
    }

    //	public access methods
    /**
     *  sever connection to client.
     */
    public void shutdownSocketListener() {
        // Does nothing when no socket was ever created. An IOException during shutdown is printed
        // and not rethrown.
        if (_DataSocket != null) {
            try {
                _DataSocket.shutdown();
            } catch (IOException ioex) {
                SimIO.print("Problem shutting down DataSocket connection: " + ioex.getMessage());
            }
        }
    }

    public void setTabbedPane(JTabbedPane pane) {
        _tabbedPane = pane;
    }

    public void setScenarioName(String scenario_name) {
        SimIO.print("ViewServer:setScenarioName " + scenario_name);
        _scenario_name = scenario_name;
    }

    /**
     * Shuts down the static socket, so every panel sharing it loses it, not only this one. It then
     * destroys each browser and viewer, and hides and releases the frame. _frame is reset to null
     * so displayInFrame would build a new frame later.
     */
    public void dispose() {
        shutdownSocketListener();
        for (int i = 0; i < _browsers.size(); i++) {
            DisposableListDataListener ddl = (DisposableListDataListener) _browsers.get(i);
            ddl.destroy();
            ddl.dispose();
        }
        for (int i = 0; i < _open_viewers.size(); i++) {
            DisposableListDataListener ddl = (DisposableListDataListener) _open_viewers.get(i);
            ddl.destroy();
            ddl.dispose();
        }
        if (_frame != null) {
            _frame.setVisible(false);
            _frame.dispose();
            _frame = null;
        }
    }

    /**
     * Exits the JVM only when no frame is attached; with a frame it only closes the socket.
     */
    public void shutdown() {
        shutdownSocketListener();
        if (_frame == null) {
            System.exit(0);
        }
    }

    /**
     * _port is stored on every call, but the layout is built only on the first. A later call
     * changes _port without updating the displayed port.
     */
    public void init(int port) {
        _port = port;
        if (_initialized) return;
        _initialized = true;
        setLayout(new BorderLayout());
        JPanel status_panel = new JPanel(true);
        SoftBevelBorder bb = new SoftBevelBorder(BevelBorder.LOWERED);
        status_panel.setBorder(bb);
        add(status_panel, BorderLayout.SOUTH);
        _status = AttributeValuePair.New("status:", false, 10);
        _status.setValue(" (no socket) ");
        status_panel.add(_status);
        _inet_addr = AttributeValuePair.New("host:", false, 18);
        _inet_addr.setValue(" (no data) ");
        status_panel.add(_inet_addr);
        _aport = AttributeValuePair.New("port:", false, 6);
        _aport.setValue(Integer.toString(_port));
        status_panel.add(_aport);
        add(create_data_panel(), BorderLayout.CENTER);
        setBorder(BorderFactory.createEtchedBorder());
        
        // A menu bar is installed only if setFrame ran before init. create calls setFrame first
        // for this reason, while getInstance leaves the panel without a menu.
        if (_frame != null) {
            _frame.setJMenuBar(constructMenuBar());
        }
    }

    public void setFrame(JFrame f) {
        _frame = f;
    }

    /**
     * Builds two columns in a horizontal box. The left column holds the DataSet tree and its
     * buttons and may grow in both directions. The right column, capped at 250 pixels wide, holds
     * the viewer choices and the Create and Close buttons.
     */
    JPanel create_data_panel() {
        EmptyBorder eb7 = new EmptyBorder(7, 7, 7, 7);
        EmptyBorder eb3 = new EmptyBorder(3, 3, 3, 3);
        JPanel pH = new JPanel(false);
        BoxLayout aLayout;
        aLayout = new BoxLayout(pH, BoxLayout.X_AXIS);
        pH.setLayout(aLayout);
        JPanel pV0 = new JPanel(false);
        aLayout = new BoxLayout(pV0, BoxLayout.Y_AXIS);
        pV0.setLayout(aLayout);
        Border bb = BorderFactory.createCompoundBorder(new BevelBorder(BevelBorder.LOWERED), eb3);
        pV0.setBorder(bb);
        pV0.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
        pH.add(pV0);
        JPanel pV1 = new JPanel(false);
        aLayout = new BoxLayout(pV1, BoxLayout.Y_AXIS);
        pV1.setLayout(aLayout);
        bb = BorderFactory.createCompoundBorder(new BevelBorder(BevelBorder.LOWERED), eb3);
        pV1.setBorder(bb);
        pV1.setMaximumSize(new Dimension(250, Short.MAX_VALUE));
        pH.add(pV1);

        //		create DataSet tree selector.
        JLabel title = new JLabel("Available Datasets");
        title.setBorder(eb7);
        title.setAlignmentX(Component.CENTER_ALIGNMENT);
        pV0.add(title);
        JScrollPane scrollPane = new JScrollPane();
        // Every tree selection change reruns treeValueChanged, which keeps the viewer choices in
        // step with the selected DataSets.
        _simtree = DataSet.getTree();
        _simtree.setBorder(BorderFactory.createEtchedBorder());
        _simtree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                treeValueChanged();
            }
        });
        scrollPane.getViewport().setView(_simtree);
        scrollPane.setBorder(eb7);
        scrollPane.setMaximumSize(new Dimension(Short.MAX_VALUE, 600));
        pV0.add(scrollPane);

        /**
        *	Add buttons for selecting tree - open, save, delete and python.
        */

        JPanel buttonPanel = new JPanel(false);
        aLayout = new BoxLayout(buttonPanel, BoxLayout.X_AXIS);
        JButton button;
        buttonPanel.setLayout(aLayout);
        //	open.
        button = new JButton("Open");
        button.addActionListener(new OpenAction(this));
        button.setMaximumSize(new Dimension(Short.MAX_VALUE, button.getMaximumSize().height));
        buttonPanel.add(button);
        //	save.
        button = new JButton("Save");
        button.addActionListener(new SaveAction(this));
        button.setMaximumSize(new Dimension(Short.MAX_VALUE, button.getMaximumSize().height));
        buttonPanel.add(button);
        //	delete.
        button = new JButton("Delete");
        // The confirmation dialog is parented on the left column.
        button.addActionListener(new DeleteDataSetAction(pV0));
        button.setMaximumSize(new Dimension(Short.MAX_VALUE, button.getMaximumSize().height));
        buttonPanel.add(button);
        // python.
        if (_mode == kShellTab) {
            button = new JButton("Choose");
            button.addActionListener(new PythonChooseAction(this));
        } else {
            button = new JButton("Python");
            button.addActionListener(new PythonAction(this));
        }

        button.setMaximumSize(new Dimension(Short.MAX_VALUE, button.getMaximumSize().height));
        buttonPanel.add(button);

        buttonPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, buttonPanel.getMaximumSize().height));
        pV0.add(buttonPanel);

        //		create Viewer selector. 
        title = new JLabel("Available Viewers");
        title.setBorder(eb7);
        title.setAlignmentX(Component.CENTER_ALIGNMENT);
        pV1.add(title);
        // The order of these registrations matches the switch in CreateViewerAction: indexes 0 to
        // 6 run Animation2D through ParameterViewer. ContourPlot, at index 7, has no case there,
        // so Create does nothing for it. Only the panel returned by this first call is added to
        // the layout.
        JPanel p = ViewerData.NewViewerData("Animation2D", false, false, true, true, this);
        ViewerData.NewViewerData("Animation3D", false, false, true, false, this);
        ViewerData.NewViewerData("ImmersaDesk", false, false, true, true, this);
        ViewerData.NewViewerData("TimeseriesGraph", false, true, false, false, this);
        ViewerData.NewViewerData("DataSpreadsheet", true, true, true, true, this);
        ViewerData.NewViewerData("ImageSpreadsheet", false, false, true, true, this);
        ViewerData.NewViewerData("ParameterViewer", true, true, false, false, this);
        ViewerData.NewViewerData("ContourPlot", false, false, false, true, this);
        p.setAlignmentX(Component.CENTER_ALIGNMENT);
        pV1.add(p);
        Component g = Box.createVerticalGlue();
        pV1.add(g);
        buttonPanel = new JPanel(new FlowLayout());
        _creationButton = new JButton("Create");
        // Both buttons start disabled; itemStateChanged enables them once a viewer type is
        // selected.
        _creationButton.addActionListener(new CreateViewerAction(this, this));
        _creationButton.setMaximumSize(new Dimension(Short.MAX_VALUE, _creationButton.getMaximumSize().height));
        _creationButton.setEnabled(false);
        buttonPanel.add(_creationButton);
        _closeButton = new JButton("Close");
        _closeButton.addActionListener(new CloseViewersAction());
        _closeButton.setMaximumSize(new Dimension(Short.MAX_VALUE, _closeButton.getMaximumSize().height));
        _closeButton.setEnabled(false);
        buttonPanel.add(_closeButton);
        buttonPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, _creationButton.getMaximumSize().height));
        pV1.add(buttonPanel);
        return pH;
    }

    //	viewer action methods
    /**
     * 	Viewer ItemListener.itemStateChanged().
     */
    public void itemStateChanged(ItemEvent e) {
        // A selection index below zero means no viewer type is chosen, which disables both
        // buttons.
        _creationButton.setEnabled(ViewerData.getSelectionIndex() >= 0);
        _closeButton.setEnabled(ViewerData.getSelectionIndex() >= 0);
    }

    /**
     * 	Registers a listener on the DataSet tree model.
     */
    public static void addTreeModelListener(TreeModelListener l) {
        DataSet.addTreeModelListener(l);
    }

    /**
     *  selection listner responding to change in tree DataSet selection or expandment.
     */
    public void treeValueChanged() {
        // Keeps one flag per dimensionality from 0 to 3, indexed by DataSet.dims(). For example,
        // selecting a simulation whose children have dims 0 and 2 gives {true, false, true,
        // false}.
        boolean[] has_data = { false, false, false, false };
        int nSelections = _simtree.getSelectionCount();
        TreePath[] tps = _simtree.getSelectionPaths();
        for (int i = 0; i < nSelections; i++) {
            TreePath tp = tps[i];
            DefaultMutableTreeNode tn = (DefaultMutableTreeNode) tp.getLastPathComponent();
            // A path of length 3 (root, simulation, dataset) marks one DataSet. A path of length 2
            // is a simulation node and counts all its children. The root alone contributes
            // nothing.
            if (tp.getPathCount() == 3) {
                DataSet d = (DataSet) tn.getUserObject();
                has_data[d.dims()] = true;
            } else if (tp.getPathCount() == 2) {
                int cc = tn.getChildCount();
                for (int j = 0; j < cc; j++) {
                    DefaultMutableTreeNode tnc = (DefaultMutableTreeNode) tn.getChildAt(j);
                    DataSet d = (DataSet) tnc.getUserObject();
                    has_data[d.dims()] = true;
                }
            }
        }
        ViewerData.setActivation(has_data);
    }

    //	Accessors

    public int getPort() {
        // Reads the port from the shared socket, not from _port.
        return _DataSocket.getPort();
    }
    public static RepairedMutableTreeNode getRoot() {
        return DataSet.getRoot();
    }

    //	Event Call Backs
    /**
    * 	Disconnect and exit the application.
    */
    class ShutdownAction implements ActionListener {
        /**
         * Closes the socket and then ends the JVM; it is offered only in stand-alone mode.
         */
        public void actionPerformed(ActionEvent e) {
            shutdownSocketListener();
            System.exit(0);
        }
    }

    class CloseAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    }

    class DisconnectAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            shutdownSocketListener();
        }
    }

    class DeleteDataSetAction implements ActionListener {
        Component _parent;

        DeleteDataSetAction(Component parent) {
            _parent = parent;
        }

        public void actionPerformed(ActionEvent e) {
            // Any positive result from show_confirm2 counts as confirmation, and the current tree
            // selection is then deleted from DataSet.
            if (SimIO.show_confirm2(_parent, "Are you sure you want to delete the selected DataSet(s)?") > 0) {
                DataSet.deleteTreeSelection();
            }
        }
    }

    /**
     * Collects the selected DataSets into one SimulationData buffer. The buffer is constructed
     * from the first DataSet's simulation, which fixes the simulation index. Sets from any other
     * index are skipped with a printed message. The buffer, a base name and a directory then go to
     * SaveFileControlPanel, with this panel as the IOController.
     */
    class SaveAction implements ActionListener {
        IOController _ac;
        SimulationData _saveBuffer;
        int _simIndex;

        public SaveAction(IOController ac) {
            _ac = ac;
        }

        public void actionPerformed(ActionEvent e) {
            int nSelections = _simtree.getSelectionCount();
            if (nSelections <= 0) {
                return;
            }
            // start a fresh buffer for each save
            _saveBuffer = null;
            TreePath[] tps = _simtree.getSelectionPaths();
            for (int i = 0; i < nSelections; i++) {
                TreePath tp = tps[i];
                if (tp.getPathCount() == 3) {
                    DefaultMutableTreeNode tn = (DefaultMutableTreeNode) tp.getLastPathComponent();
                    addToSaveBuffer(tn);
                } else if (tp.getPathCount() == 2) {
                    DefaultMutableTreeNode tn = (DefaultMutableTreeNode) tp.getLastPathComponent();
                    int cc = tn.getChildCount();
                    for (int j = 0; j < cc; j++) {
                        DefaultMutableTreeNode tnc = (DefaultMutableTreeNode) tn.getChildAt(j);
                        addToSaveBuffer(tnc);
                    }
                }
            }
            if (_saveBuffer == null) {
                SimIO.print("No DataSets selected.");
                return;
            }
            SimIO.print("DataSets selected for save: " + _saveBuffer.size());
            String model_name = _saveBuffer.getModelName();
            // The base name is the model name followed by SimIO's date string, for example model
            // "M" gives "M" plus that string.
            String basename = model_name + SimIO.dateString();
            // The directory is projPath/model/scenario. For example, "/p", "M" and "S" give
            // "/p/M/S". It uses whatever setScenarioName last stored.
            String path = _saveBuffer.getProjPath() + "/" + model_name + "/" + _scenario_name;
            File df = new File(path);
            // mkdirs runs only when the directory is missing. If it fails, a warning is shown and
            // the save panel never opens.
            if (!(df.isDirectory() || df.mkdirs())) {
                SimIO.show_warning(null, "Cant make direcory: " + path);
            } else {
                _saveBuffer.setSimName(basename);
                SaveFileControlPanel.showControlPanel(_ac, basename, path, _saveBuffer);
            }
        }

        /**
         * The first call creates the buffer and records its simulation index; later calls add a
         * DataSet only if its simulation index matches.
         */
        void addToSaveBuffer(DefaultMutableTreeNode tn) {
            boolean doSave = true;
            DataSet d = (DataSet) tn.getUserObject();
            SimulationData sd = d.getSimulationData();
            if (_saveBuffer == null) {
                _saveBuffer = new SimulationData(sd);
                _simIndex = sd.simIndex();
            }
            else if (_simIndex != sd.simIndex()) {
                SimIO.print("All Datasets in a single archive file must be from the same simulation.");
                doSave = false;
            }
            if (doSave) {
                _saveBuffer.addElement(d);
            }
        }
    }

    class ExportAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            displayInFrame();
        }
    }

    /**
     * Registers "choose", the key PythonChooseAction passes to execMethod.
     */
    public static ExternalClassStub getPythonInterface() throws MMLException {
        if (_python_interface == null) {
            _python_interface = new ExternalClassStub("welnovio.python.SPyStubs");
            _python_interface.addMethod("choose", "set_choosen_object( java.lang.Object )");
        }

        return _python_interface;
    }

    class PythonAction implements ActionListener {
        ViewserverControlPanel _p;

        public PythonAction(ViewserverControlPanel p) {
            _p = p;
        }

        public void actionPerformed(ActionEvent e) {
            try {
                ExternalClassStub visad = getVisADInterface();
                visad.execMethod("python", new Object[] { null }); // a new script
            } catch (MMLException err) {
                SimIO.show_error(null, "Must have VisAD properly installed to use this feature.", err);
            }
        }
    }

    class PythonChooseAction implements ActionListener {
        ViewserverControlPanel _p;

        public PythonChooseAction(ViewserverControlPanel p) {
            _p = p;
        }

        public void actionPerformed(ActionEvent e) {
            try {
                ExternalClassStub python = getPythonInterface();
                // Reads the last selected node from the shared tree that DataSet.getTree returns,
                // the same tree this panel displays.
                RepairedMutableTreeNode c = (RepairedMutableTreeNode) DataSet.getTree().getLastSelectedPathComponent();
                python.execMethod("choose", new Object[] {c.getUserObject() });
            } catch (MMLException err) {
                SimIO.show_error(null, "Must have VisAD properly installed to use this feature.", err);
            }
        }
    }

    class OpenAction implements ActionListener {
        Component _parent;

        OpenAction(Component parent) {
            _parent = parent;
        }

        /**
         * The chooser starts in the current simulation's project path, or in the LIBDIR system
         * property when there is no current simulation. Any failure while building the chooser is
         * shown and ends the action. Only files matching the "serial" filter are offered.
         */
        public void actionPerformed(ActionEvent e) {
            SimulationData sd = DataSet.getCurrentSimulation();
            JFileChooser chooser = null;
            try {
                // Plattform dependent file systems are stored here.
                FileSystemView fsv = FileSystemView.getFileSystemView();
                String root_dir = (sd == null) ? System.getProperty("LIBDIR") : sd.getProjPath();
                File f = fsv.createFileObject(root_dir);
                chooser = new JFileChooser(f, fsv);
            } catch (Exception err) {
                SimIO.show_error(_parent, " Error opening file chooser: ", err);
                return;
            }
            ExtensionFileFilter filter = new ExtensionFileFilter("serial", "saved DataSets");
            chooser.setFileFilter(filter);
            int returnVal = chooser.showOpenDialog(_parent);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File f = chooser.getSelectedFile();
                importSimulationDataFromFile(f);
            }
        }
    }

    /**
     * readData shows its own error and returns null on failure, in which case nothing is added to
     * the tree.
     */
    public void importSimulationDataFromFile(File f) {
        SimulationData sd = (SimulationData) readData(f);
        if (sd != null) {
            DataSet.addSimulation(sd);
        }
    }

    /**
     * Reads with SimulationRun.readSimulationData instead of Java deserialization. Any exception
     * is shown in a dialog and nothing is added.
     */
    public void importSimulationDataFromStream(InputStream is) {
        try {
            SimulationData sd = SimulationRun.readSimulationData(is);
            DataSet.addSimulation(sd);
        } catch (Exception err) {
            SimIO.show_error(null, " Error reading simulation data: ", err);
        }
    }

    /**
     * getTreeDataSetSelections fills ds with the selected DataSets for the chosen viewer type and
     * returns their count. With none, it beeps. Otherwise, each set's data listeners are
     * destroyed.
     */
    class CloseViewersAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            int viewer_index = ViewerData.getSelectionIndex();
            Vector ds = new Vector(16, 16);
            int nSelections = DataSet.getTreeDataSetSelections(ds, viewer_index);
            if (nSelections <= 0) {
                SimIO.beep();
                return;
            }
            for (int i = 0; i < ds.size(); i++) {
                DataSet d = (DataSet) ds.elementAt(i);
                d.destroyDataListeners();
            }
        }
    }

    /**
     * This class is static, so it keeps its panel in _owner explicitly. execute collects the
     * selected DataSets for the chosen viewer index, beeps if there are none, and builds viewers
     * by index. Each new viewer is recorded in the owner's _open_viewers.
     */
    static class CreateViewerAction extends QueuedExecutable {
        ViewserverControlPanel _vcp;
        private final ViewserverControlPanel _owner;

        public CreateViewerAction(ViewserverControlPanel owner, ViewserverControlPanel cp) {
            _owner = owner;
            _vcp = cp;
        }

        public void execute() {
            int viewer_index = ViewerData.getSelectionIndex();
            Vector ds = new Vector(16, 16);
            int nSelections = DataSet.getTreeDataSetSelections(ds, viewer_index);
            if (nSelections <= 0) {
                SimIO.beep();
                return;
            }
            switch (viewer_index) {
                case 0:
                    {
                        // Builds one AnimationViewer per DataSet and registers it as an entry
                        // listener, so it receives that set's new entries. Each viewer is titled
                        // with its set's name.
                        for (int i = 0; i < ds.size(); i++) {
                            DataSet d = (DataSet) ds.elementAt(i);
                            SimulationData sd = d.getSimulationData();
                            AnimationViewer mv = new AnimationViewer(d, sd.simIndex(), sd.toString());
                            d.addEntryDataListener(mv);
                            _owner._open_viewers.add(mv);
                            mv.show(d.toString());
                        }
                        break;
                    }
                case 1:
                    {
                        // Shows a choice dialog, then passes the whole selection vector, not one
                        // set at a time, to a single external 3D viewer.
                        SimIO.print("Creating 3D viewers, " + ds.size() + " data entries. ");
                        Object[] options = { "Java3D", "VisAD" };
                        int response =
                            JOptionPane.showOptionDialog(
                                null,
                                "Please choose viewer type:",
                                "3D Viewer Selection",
                                JOptionPane.DEFAULT_OPTION,
                                JOptionPane.INFORMATION_MESSAGE,
                                null,
                                options,
                                options[0]);
                        if (response == 0) {
                            showVisADViewer(ds);
                         } else {
                            showVisADViewer(ds);
                        }
                        break;
                    }
                case 2 :
                    {
                        // The chooser's action listener writes the chosen path into
                        // _owner._output_directory. Each DataSet then gets an AnimationViewer that
                        // writes its data with the ".idesk" suffix into that directory, as read
                        // after the chooser is shown.
                        DirectoryChooser dc = DirectoryChooser.create(_owner._output_directory);
                        dc.addActionListener(_owner.new UpdateOutputDirectoryAction());
                        dc.show(true);
                        for (int i = 0; i < ds.size(); i++) {
                            DataSet d = (DataSet) ds.elementAt(i);
                            SimulationData sd = d.getSimulationData();
                            AnimationViewer mv = new AnimationViewer(d, sd.simIndex(), sd.toString());
                            d.addEntryDataListener(mv);
                            _owner._open_viewers.add(mv);
                            mv.writeData((byte) 0, _owner._output_directory, ".idesk");
                        }
                        break;
                    }
                case 3 :
                    {
                        // Builds one TimeGraph for all selected sets; each set is added as
                        // component i and registered so the graph receives new entries.
                        TimeGraph tg = new TimeGraph();
                        SimulationData sd = null;
                        SimIO.print("Adding timegraph, " + ds.size() + " data entries. ");

                        for (int i = 0; i < ds.size(); i++) {
                            DataSet d = (DataSet) ds.elementAt(i);
                            if (sd == null) {
                                sd = d.getSimulationData();
                            }
                            tg.addComponent(i, d);
                            tg.addDataEntries(d);
                            _owner._open_viewers.add(tg);
                            d.addEntryDataListener(tg);
                        }
                        tg.show(" SME timeseries ");
                        break;
                    }
                case 4 :
                    {
                        for (int i = 0; i < ds.size(); i++) {
                            DataSet d = (DataSet) ds.elementAt(i);
                            // Builds one DataTable per selected DataSet, with no shared table
                            // across sets.
                            DataTable dt = DataTable.getTable(d, false, false, true);
                            _owner._open_viewers.add(dt);
                        }
                        break;
                    }
                case 5 :
                    {
                        // Builds one ImageTable for all selected sets and titles it from the first
                        // set's simulation.
                        ImageTable iT = new ImageTable();
                        SimulationData sd = null;

                        for (int i = 0; i < ds.size(); i++) {
                            DataSet d = (DataSet) ds.elementAt(i);
                            if (sd == null) {
                                sd = d.getSimulationData();
                            }

                            iT.addDataSet(d);
                        }
                        _owner._open_viewers.add(iT);
                        iT.show(sd.toString() + " Image Table ");
                        break;
                    }
                case 6 :
                    {
                        for (int i = 0; i < ds.size(); i++) {
                            DataSet d = (DataSet) ds.elementAt(i);
                            // Builds one ParameterViewer per selected DataSet and shows its table
                            // immediately.
                            ParameterViewer P = new ParameterViewer(d, 100);
                            P.showTable();
                            _owner._open_viewers.add(P);
                        }
                        break;
                    }
            }
        }
    }

    /**
     * A failure to load or call the stub arrives as an MMLException and is shown in a dialog
     * instead of being thrown to the caller.
     */
    public static void showVisADViewer(Vector dataSets) {
        try {
            ExternalClassStub visad = getVisADInterface();
            visad.execMethod("3dViewer", new Object[] { dataSets });
        } catch (MMLException err) {
            SimIO.show_error(null, "Must have VisAD properly installed to use this viewer:", err);
        }
    }

    public static void showJava3DViewer(Vector dataSets) {
        try {
            ExternalClassStub j3d = getJava3DInterface();
            j3d.execMethod("3dViewer", new Object[] { dataSets });
        } catch (MMLException err) {
            SimIO.show_error(null, "Must have Java3D properly installed to use this viewer:", err);
        }
    }

    /**
     * The chooser's action command carries the directory path, which replaces _output_directory.
     */
    class UpdateOutputDirectoryAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            _output_directory = e.getActionCommand();
            System.out.println("Got Output directory: " + _output_directory);
        }
    }

    public void browse(DataSet ds) {
        browse(ds, null);
    }

    /**
     * Reuses an existing browser for the same DataSet if one is found. Sets with dims 0 or 1 get a
     * ParameterViewer table. Sets with dims 2 get an AnimationViewer, moved to the given entry
     * when de is not null. Other dimensionalities are ignored. For example, browsing a 2D set
     * twice with different entries opens one viewer and then moves it to the second entry.
     */
    public void browse(DataSet ds, DataEntry de) {
        DisposableListDataListener viewer = null;
        for (int i = 0; i < _browsers.size(); i++) {
            DisposableListDataListener ddl = (DisposableListDataListener) _browsers.get(i);
            if (ddl.getDataSet() == ds) {
                viewer = ddl;
                break;
            }
        }
        switch (ds.dims()) {
            case 0 :
            case 1 :
                {
                    if (viewer == null) {
                        ParameterViewer P = new ParameterViewer(ds, 100);
                        P.showTable();
                        _browsers.add(P);
                    }
                    break;
                }
            case 2 :
                {
                    if (viewer == null) {
                        SimulationData sd = ds.getSimulationData();
                        AnimationViewer mv = new AnimationViewer(ds, sd.simIndex(), sd.toString());
                        mv.show(ds.toString());
                        _browsers.add(mv);
                        if (_tableListener != null) {
                            mv.addTableModelListener(_tableListener);
                        }
                        viewer = mv;
                    }
                    if (de != null) {
                        try {
                            // Any failure here, including the cast of a reused browser or the
                            // entry index lookup, is printed and not thrown.
                            AnimationViewer mv = (AnimationViewer) viewer;
                            mv.setBrowserImage(ds.getEntryIndex(de));
                        } catch (Exception err) {
                            System.out.println("AnimationViewer Error: " + err.getMessage());
                        }
                    }
                    break;
                }
        }
    }

    public void setTableModelListener(TableModelListener l) {
        _tableListener = l;
    }

    /**
     * If init has not run, the NullPointerException is caught and the repaint is skipped.
     */
    public void set_status(String status) {
        try {
            _status.setValue(status);
        } catch (java.lang.NullPointerException err) {
            return;
        }
        repaint();
    }

    public void set_inet_addr(String inet_addr) {
        try {
            _inet_addr.setValue(inet_addr);
        } catch (java.lang.NullPointerException err) {
            return;
        }
        repaint();
    }

    /**
    * Start the application.
    */

    public static void main(String[] args) {
        // A non-integer argument prints a message and keeps the default port. Port 0 builds a demo
        // 2D DataSet of 3 images, 60 by 75. It also leaves the panel without a socket, because
        // create starts the listener only for positive ports.
        int port = 17726;

        if (args.length == 0) {
            SimIO.print("Using default port: 17726");
        } else
            try {
                port = Integer.parseInt(args[0]);
                SimIO.print("Setting port: " + port);
            } catch (NumberFormatException ex) {
                SimIO.print("Port argument must be an integer.");
            }
        if (port == 0) {
            int width = 75;
            int height = 60;
            int max_images = 3;
            DataSet.create2DDemo(max_images, height, width);
        }

        ViewserverControlPanel cp = create(port);
        cp.showFrame();
    }

    /**
        * create ControlPanel
        */

    public static ViewserverControlPanel create(int port) {
        return create(port, ViewserverControlPanel.kStandAlone);
    }

    /**
     * The frame is attached before init so init installs the menu bar. The socket starts only for
     * ports above zero. The frame is sized but stays hidden until showFrame.
     */
    public static ViewserverControlPanel create(int port, int mode) {
        ViewserverControlPanel cp = new ViewserverControlPanel(mode);

        JFrame frame = new JFrame("Viewserver Control Panel");
        frame.setBackground(Color.lightGray);
        // pass control panel & init - to construct intial window.
        cp.setFrame(frame);
        cp.init(port);
        if (port > 0) {
            cp.startSocketListener();
        }
        frame.setContentPane(cp);
        frame.setSize(700, 500);

        return cp;
    }

    public void showFrame() {
        if (_frame != null) {
            _frame.setVisible(true);
        }
    }

    /**
        * Creates a panel without a frame and starts its socket listener.
        */
    public static ViewserverControlPanel getInstance(int port, int mode) {
        // The panel gets no frame and so no menu bar. The socket listener is started for any port,
        // including 0, and the panel is tagged with the "ViewPanel" help ID.
        ViewserverControlPanel cp = new ViewserverControlPanel(mode);
        cp.init(port);
        javax.help.CSH.setHelpIDString(cp, "ViewPanel");
        cp.startSocketListener();
        return cp;
    }

    /**
     * Returns the existing frame if there is one. Otherwise, it takes the panel out of its tab,
     * builds a new frame with a menu bar and places it a quarter of the free screen space from the
     * top-left corner. For example, a 1920 by 1080 screen and a 550 by 500 frame give location
     * (342, 145).
     */
    public JFrame displayInFrame() {
        if (_frame != null)
            // already displayed
            {
                return _frame;
            } else if (_tabbedPane != null) {
                int tab_index = _tabbedPane.indexOfComponent(this);
                _tabbedPane.removeTabAt(tab_index);
                SimIO.print("Removing  ViewServer from tabbed Frame at index " + tab_index);
                _tabbedPane = null;
            }

        SimIO.print("Displaying ViewServer in seperate Frame.");
        JFrame frame = new JFrame("Viewserver Control Panel");
        frame.setBackground(Color.lightGray);
        setFrame(frame);
        frame.setContentPane(this);
        frame.setJMenuBar(constructMenuBar());
        frame.setSize(550, 500);
        Dimension paneSize = frame.getSize();
        Dimension screenSize = frame.getToolkit().getScreenSize();
        frame.setLocation((screenSize.width - paneSize.width) / 4, (screenSize.height - paneSize.height) / 4);

        frame.setVisible(true);
        return frame;
    }

    /**
     * Stand-alone mode gets Quit, which exits the JVM; other modes get Close, which disposes the
     * panel. If building the help broker fails, the exception is ignored and the help item stays
     * in the menu with no listener.
     */
    private JMenuBar constructMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenuItem menuItem;

        JMenu menu = new JMenu("File");
        menu.setBackground(Color.lightGray);
        menuBar.add(menu);
        menuItem = menu.add(new JMenuItem("Open"));
        menuItem.addActionListener(new OpenAction(this));
        menuItem = menu.add(new JMenuItem("Save"));
        menuItem.addActionListener(new SaveAction(this));
        menuItem = menu.add(new JMenuItem("Disconnect"));
        menuItem.addActionListener(new DisconnectAction());
        if (_mode == kStandAlone) {
            menuItem = menu.add(new JMenuItem("Quit"));
            menuItem.addActionListener(new ShutdownAction());
        } else {
            menuItem = menu.add(new JMenuItem("Close"));
            menuItem.addActionListener(new CloseAction());
        }
        // help functionality.
        menu = new JMenu("Help");
        menuBar.add(menu);
        try {
            menuItem = menu.add(new JMenuItem("Show help page"));
            HelpBroker hb = SimIO.getHelpBroker("SME", "ViewPanel");
            menuItem.addActionListener(new CSH.DisplayHelpFromSource(hb));
        } catch (Exception err) {
        }
        return menuBar;
    }

    void generateHelpText() {
        _helpText =
            "  To generate Viewers: \n"
                + "  1. Select the dataSet(s) to be viewed, \n"
                + "  2. Select a Viewer Type, \n"
                + "  3. Press the 'Create' button. \n"
                + "  This will create viewer(s) for all relevant selected dataSets.  \n"
                + "  A dataSet is relevant if can be displayed by the selected Viewer type. \n"
                + "  Viewer Types will be enabled if there are dataSets selected that are relevant for that type.  \n"
                + "  Selecting a simulation node will select all dataSets in that simulation. \n"
                + "  Double-click on a dataSet node to view the data objects in that set. \n"
                + "\n"
                + "  Press the 'Close' button to close all viewers of the selected Viewer type associated with the selected dataSets.";
    }

    /**
     * Deserializes a single object from the file. On any error, it shows a dialog and returns
     * null, which callers treat as nothing loaded.
     */
    public Object readData(File path) {
        FileInputStream is = null;
        ObjectInputStream ois = null;
        Object ro = null;
        try {
            is = new FileInputStream(path);
            ois = new ObjectInputStream(is);
            ro = ois.readObject();
            ois.close();
        } catch (Exception e) {
            SimIO.show_error(this, "Error reading file: " + path.getPath() + " :", e);
        }
        return ro;
    }

    /* This doesn't do anything. Use the other. */
    public void saveData(String dir, String baseName, int format, boolean saveAll) {
    }
    
    /**
     * Serializes the buffer to dir/baseName.serial, replacing any existing file. This is the
     * format readData and OpenAction read back. Errors are shown in a dialog and the stack trace
     * is printed.
     */
    public void saveData(String dir, String baseName, SimulationData saveBuffer){
        String filename = baseName + ".serial";
        File path = new File(dir, filename);
        FileOutputStream os = null;
        ObjectOutputStream oos = null;

        try {
            os = new FileOutputStream(path);
            oos = new ObjectOutputStream(os);
            oos.writeObject(saveBuffer);
            oos.close();
        } catch (Exception e) {
            SimIO.show_error(this, "Error writing file " + path.getPath() + ":", e);
            e.printStackTrace();
        }
    }

	}
