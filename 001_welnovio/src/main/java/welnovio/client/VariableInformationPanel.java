/*
 * Builds a Swing panel that shows a model's simulation objects in a tree table and drives a
 * simulation run through the client returned by SMEInterface.getClient(). The constructor picks
 * the tree model, and init(), reached directly or through getPanel() or startup(), lays out a
 * status bar of time-step, stop-time and current-time fields plus the data panel of buttons, tree
 * and code field. Each button is bound to a small QueuedExecutable subclass that keeps the panel
 * as owner and calls back into its fields and methods. Run, step, init and restart all go through
 * run_simulation, which steps the client in a loop while StopAction can clear the shared
 * _run_simulation flag. The shared state _time, _DT, _stop_time, _sim_started and the static
 * _frame ties these actions together.
 */
package welnovio.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import welnovio.dataview.DataTable;
import welnovio.dataview.DataTableModel;
import welnovio.tree.JTreeTable;
import welnovio.util.AttributeValuePair;
import welnovio.util.DataEntry;
import welnovio.util.DataSet;
import welnovio.util.FormattedFloat;
import welnovio.util.ProgressDialog;
import welnovio.util.QueuedExecutable;
import welnovio.util.SimIO;
import welnovio.xml.XMLContainer;

public class VariableInformationPanel extends JPanel implements ItemListener, TreeSelectionListener, TableModelListener
{
    protected JButton _creationButton;
    protected JButton _closeButton;

    protected JButton _editButton;
    protected JButton _viewButton;

    /**
     * The port, project, model and path fields, the creation and close buttons and _listBuffer are
     * declared here but nothing in this class reads or writes them.
     */
    protected int	_port;
    protected String	_proj_name;
    protected String	_model_name;
    protected String	_proj_path;


    protected JTreeTable _variableTree;

    protected String _helpText;

    protected SMEInterface _sme_interface;
    protected Vector _listBuffer = new Vector( 16, 16 );
    /**
     * Default stop time; the stop-time field is filled from this value in init(), and
     * setStopTime() overwrites it with whatever that field parses to.
     */
    protected float             _stop_time = 100.0f;
    /**
     * Current model time as last reported by sme_current_time(); RestartAction resets it to 0, and
     * run_simulation measures progress from it.
     */
    protected float             _time      = 0.0f;
    /**
     * Last time step sent to or read from the client; setTimeStep() compares the field's value
     * against it so the client is told only about changes.
     */
    protected float             _DT        = 1.0f;
    /**
     * Loop guard for run_simulation: set true at the start of each run and cleared by StopAction
     * to end the stepping loop.
     */
    protected boolean           _run_simulation;
    protected AttributeValuePair _stop_timeAVP;
    protected AttributeValuePair _timeAVP;
    protected AttributeValuePair _timestepAVP;


    protected JTextField _codeField;

    protected JTextField _searchField;

    /**
     * Static, so every panel shares one frame; startup() and setFrame() overwrite it, and
     * showPanel()/hidePanel() need it set first or they fail on null.
     */
    protected static JFrame _frame;
    protected JFrame _varSearchFrame;

    /**
     * Set by setFontSize(); create_data_panel applies it to the code field only if it is already
     * non-null at that point.
     */
    private Font _font;

    /**
     * Vertical scroll bar of the tree table, captured in create_data_panel for use by
     * scrollTreeTable().
     */
    private JScrollBar _treeTableScroller;

    private ModelObjectTree _objectTree;


    // =============================
    //  _sme_interface should be retrieved from the SMEInterface interface
    //    and not from a parameter in the constructor
    // =============================
    public VariableInformationPanel( SMEInterface intf, Module root, int shell_mode ) {
	// shell_mode 1 selects PyVariableTreeModel for the object tree; any other value, including the
	// 0 passed by startup(), selects VariableTreeModel.
	generateHelpText();

	_sme_interface = intf;
	if( shell_mode == 1 )
	    _objectTree = new ModelObjectTree( new PyVariableTreeModel(root) );
	else
	    _objectTree = new ModelObjectTree( new VariableTreeModel(root) );
    }


    public void addTreeExpansionListener( TreeExpansionListener tsl ) {
	_objectTree.addTreeExpansionListener( tsl );
    }


    /**
     * Guards init() so repeated calls, such as every getPanel(), build the layout just once.
     */
    private boolean _initialized = false;
    /**
     * False until the first run_simulation actually runs or initializes; it decides whether a stop
     * time of 0 means "initialize the model" or "step to time 0".
     */
    private boolean _sim_started = false;

    public void init() {

	if( !_initialized ) {
	    _initialized = true;
	    setLayout( new BorderLayout() );
	    // Registers this panel's valueChanged(), which copies an Action node's code into the code
	    // field; create_data_panel adds a second listener on the inner tree.
	    _objectTree.addTreeSelectionListener( this );
	    // Called before create_data_panel so _font is non-null when the code field is created and
	    // receives the 10-point font.
	    setFontSize(10.0f);
	    CSH.setHelpIDString( this, "ControlPanel" );

	    JPanel status_panel = new JPanel( true );
	    Border bb = new SoftBevelBorder(SoftBevelBorder.LOWERED);
	    status_panel.setBorder( bb );
	    add( status_panel, BorderLayout.SOUTH );


	    JPanel time_step_panel = new JPanel( new FlowLayout() );
	    time_step_panel.setBorder( bb );
	    status_panel.add( time_step_panel );
	    _timestepAVP = AttributeValuePair.New( "time step:", true, 6 );

	    try {
		// The assignment also stores the client's time step in _DT; if the call throws, the error
		// is reported, _DT keeps 1.0 and the field gets no value.
		_timestepAVP.setValue( Float.toString( _DT = SMEInterface.getClient().sme_model_timestep() ) );
	    }
	    catch (SNPException ex) { SMEInterface.getClient().error( ex.toString() ); }
	    time_step_panel.add( _timestepAVP );

	    JPanel stop_time_panel = new JPanel( new FlowLayout() );
	    stop_time_panel.setBorder( bb );
	    status_panel.add( stop_time_panel );
	    _stop_timeAVP = AttributeValuePair.New( "stop time:", true, 6 );
	    // Seeds the field with the 100.0 default so RunAction and RestartAction have a number to
	    // parse back through setStopTime().
	    _stop_timeAVP.setValue( Float.toString( _stop_time ) );
	    stop_time_panel.add( _stop_timeAVP );

	    JPanel time_panel = new JPanel( new FlowLayout() );
	    time_panel.setBorder( bb );
	    status_panel.add( time_panel );
	    _timeAVP = AttributeValuePair.New( "current time:", false, 6 );
	    try {
		// The current-time field starts at the client's start time; later updates come from
		// UpdateTimeAction during runs and from RestartAction.
		_timeAVP.setValue( Float.toString( SMEInterface.getClient().sme_model_start_time() ) );
	    }
	    catch (SNPException ex) { SMEInterface.getClient().error( ex.toString() ); }
	    time_panel.add( _timeAVP );

	    add(create_data_panel(), BorderLayout.CENTER);
	    setBorder( BorderFactory.createEtchedBorder() );
	}
    }

    public JPanel getPanel() {
	init();
	return this;
    }


    public JTree getTree() {
	// Lazily fetches the tree table, so this works even before create_data_panel has stored it.
	if( _variableTree == null ) {
	    _variableTree = _objectTree.getTreeTable();
	}
	return _variableTree.getTree();
    }

    public ModelObjectTree getModelObjectTree() {
	return _objectTree;
    }

    // =========================
    //    The JFrame is needed to find the location for
    //    popping up additional dialogs.
    // =========================
    public void setFrame( JFrame f ) {
	_frame = f;
    }

    /**
     * Lays out a horizontal box: a wide left column with the tree, the
     * Find/Equations/View/Edit/Animate row and the code field, and a right column capped at 250
     * pixels wide holding the run-control buttons.
     */
    JPanel create_data_panel() {
	EmptyBorder eb7 = new EmptyBorder( 7, 7, 7, 7 );
	EmptyBorder eb3 = new EmptyBorder( 3, 3, 3, 3 );
	JPanel pH = new JPanel( false );
	BoxLayout bl = new BoxLayout( pH, BoxLayout.X_AXIS );
	pH.setLayout( bl );

	JPanel pV0 = new JPanel( false );
	bl = new BoxLayout( pV0, BoxLayout.Y_AXIS );
	pV0.setLayout( bl );
	Border bb = BorderFactory.createCompoundBorder( new BevelBorder(BevelBorder.LOWERED), eb3 );
	pV0.setBorder( bb );
	pV0.setMaximumSize( new Dimension( Short.MAX_VALUE, Short.MAX_VALUE ) );

	pH.add( pV0 );

	JPanel pV1 = new JPanel( false );
	bl = new BoxLayout( pV1, BoxLayout.Y_AXIS );
	pV1.setLayout( bl );
	bb = BorderFactory.createCompoundBorder( new BevelBorder(BevelBorder.LOWERED), eb3 );
	pV1.setBorder( bb );
	pV1.setMaximumSize( new Dimension( 250, Short.MAX_VALUE ) );

	pH.add( pV1 );

	JLabel title1 = new JLabel( "Run Control:" );
	title1.setBorder( eb7 );
	pV1.add( title1 );

	JButton initButton = new JButton( "init" );
	initButton.addActionListener( new InitAction( this ) );
	// A maximum width of Short.MAX_VALUE with the button's own height lets each run-control button
	// stretch to the column width without growing taller.
	initButton.setMaximumSize( new Dimension(Short.MAX_VALUE, initButton.getMaximumSize().height) );
	pV1.add( initButton );

	JButton stepButton = new JButton( "step" );
	stepButton.addActionListener( new StepAction( this ) );
	stepButton.setMaximumSize( new Dimension(Short.MAX_VALUE, stepButton.getMaximumSize().height) );
	pV1.add( stepButton );

 	JButton runButton = new JButton("run");
 	runButton.addActionListener( new RunAction(this) );
	runButton.setMaximumSize( new Dimension(Short.MAX_VALUE, runButton.getMaximumSize().height) );
 	pV1.add( runButton );

 	JButton stopButton = new JButton("stop");
 	stopButton.addActionListener( new StopAction(this) );
	stopButton.setMaximumSize( new Dimension(Short.MAX_VALUE, stopButton.getMaximumSize().height) );
 	pV1.add( stopButton );

  	JButton rsButton = new JButton("restart");
  	rsButton.addActionListener( new RestartAction(this) );
	rsButton.setMaximumSize( new Dimension(Short.MAX_VALUE, rsButton.getMaximumSize().height) );
	pV1.add( rsButton );

  	JButton dumpButton = new JButton("dump");
  	dumpButton.addActionListener( new DumpAction(this) );
	dumpButton.setMaximumSize( new Dimension(Short.MAX_VALUE, dumpButton.getMaximumSize().height) );
	pV1.add( dumpButton );

  	JButton dbButton = new JButton("debug");
  	dbButton.addActionListener( new DebugAction(this) );
	dbButton.setMaximumSize( new Dimension(Short.MAX_VALUE, dbButton.getMaximumSize().height) );
	pV1.add( dbButton );



	JLabel title = new JLabel( "Simulation Objects:" );
	title.setBorder( eb7 );
	title.setAlignmentX( Component.CENTER_ALIGNMENT );
	pV0.add( title );

	JScrollPane scrollPane = new JScrollPane();
	// Stores the tree table here as well, so getTree() reuses this same instance.
	_variableTree = _objectTree.getTreeTable();
	_variableTree.setBorder( BorderFactory.createEtchedBorder() );
	// This listener forwards each selection to treeValueChanged(), which is an empty hook in this
	// class.
	_objectTree.getTree().addTreeSelectionListener(new TreeSelectionListener() {
	    public void	valueChanged(TreeSelectionEvent e) { treeValueChanged(); }
	});
	scrollPane.getViewport().setView(_variableTree);
	scrollPane.setBorder( eb7 );
	scrollPane.setMaximumSize( new Dimension(Short.MAX_VALUE, 500) );
	// Kept so VarSearchFindAction can scroll to a match through scrollTreeTable().
	_treeTableScroller = scrollPane.getVerticalScrollBar();

	pV0.add(scrollPane);


	JPanel buttonPanel = new JPanel(false);
	bl = new BoxLayout( buttonPanel, BoxLayout.X_AXIS );
	buttonPanel.setLayout( bl );
	buttonPanel.setBorder( eb7 );


	JButton findButton = new JButton("Find");
	findButton.addActionListener( new FindAction(this) );
	findButton.setMaximumSize( new Dimension( Short.MAX_VALUE, 50 ) );
	buttonPanel.add(findButton);

  	JButton openButton = new JButton("Equations");
  	openButton.addActionListener( new AddDependenciesAction(this) );
	openButton.setMaximumSize( new Dimension( Short.MAX_VALUE, 50 ) );
	buttonPanel.add(openButton);

  	_viewButton = new JButton("View");
  	_viewButton.addActionListener( new ViewAction(this) );
	_viewButton.setMaximumSize( new Dimension( Short.MAX_VALUE, 50 ) );
        // View and Edit start disabled; run_simulation enables them through setViewingEnabled()
        // once _sim_started is true.
        _viewButton.setEnabled( false );
	buttonPanel.add( _viewButton);

  	_editButton = new JButton( "Edit" );
  	// The panel is passed twice: once as owner for selection lookup and once as the table-model
  	// listener that receives edits.
  	_editButton.addActionListener( new EditAction(this, this) );
	_editButton.setMaximumSize( new Dimension (Short.MAX_VALUE, 50 ) );
        _editButton.setEnabled( false );
	buttonPanel.add( _editButton );

  	JButton animateButton = new JButton("Animate");
  	animateButton.addActionListener( new PipeViewServerAction(this) );
	animateButton.setMaximumSize( new Dimension( Short.MAX_VALUE, 50 ) );
	buttonPanel.add(animateButton);

	buttonPanel.setMaximumSize( new Dimension( Short.MAX_VALUE, 50 ) );
	buttonPanel.setPreferredSize( new Dimension( 500, 40 ) );

	pV0.add( buttonPanel );

	// 512 columns gives a very wide preferred width, which is why the field sits in a scroll pane
	// with a 600x30 preferred size.
	_codeField = new JTextField( 512 );
	scrollPane = new JScrollPane();
	scrollPane.getViewport().setView( _codeField );

	if( _font != null )
	    _codeField.setFont( _font );

	scrollPane.setMaximumSize( new Dimension(Short.MAX_VALUE, 50 ) );
	scrollPane.setPreferredSize( new Dimension(600,30) );
	pV0.add(scrollPane);

	return pH;

    }

    /**
     * Both methods are empty hooks: itemStateChanged satisfies ItemListener, and treeValueChanged
     * is the target of the inner tree listener.
     */
    public void	itemStateChanged(ItemEvent e) { }
    public void	treeValueChanged() { }


    // ==========================
    //    should this be synchronized?
    // ==========================
    public	void	showVarSearch() {

	// The search frame is built once and reused.
	if( _varSearchFrame == null ) {

	    _varSearchFrame = new JFrame( "Search" );
	    WindowListener l = new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    // closing the search window is ignored
		}
	    };
	    _varSearchFrame.addWindowListener( l );

	    EmptyBorder eb7 = new EmptyBorder( 7, 7, 7, 7 );

	    JPanel search_panel = (JPanel)_varSearchFrame.getContentPane();

	    JLabel msgLabel = new JLabel( "Find next variable whose name contains:", JLabel.RIGHT );
	    msgLabel.setBorder( eb7 );

	    JPanel button_panel = new JPanel( new FlowLayout() );
	    button_panel.setBorder( eb7 );

	    JButton cancelButton = new JButton( "cancel" );
	    cancelButton.addActionListener( new VarSearchCancelAction(this) );
	    button_panel.add( cancelButton );

	    JButton findButton = new JButton( "find" );
	    findButton.addActionListener( new VarSearchFindAction(this) );
	    button_panel.add( findButton );

	    _searchField = new JTextField( 30 );
	    _searchField.setBorder( new BevelBorder(BevelBorder.LOWERED) );

	    search_panel.add( BorderLayout.NORTH, msgLabel );
	    search_panel.add( BorderLayout.CENTER, _searchField );
	    search_panel.add( BorderLayout.SOUTH, button_panel );

	    _varSearchFrame.pack();
	    _varSearchFrame.setResizable( false );

	    // ==============================
	    //  Set the position of the dialog
	    // ==============================
	    Dimension paneSize = _varSearchFrame.getSize();
	    // Example: a 1920x1080 screen and a packed frame of 400x120 give a location of (760, 480).
	    Dimension screenSize = _varSearchFrame.getToolkit().getScreenSize();
	    // The search window is centred on the screen.
	    _varSearchFrame.setLocation(((screenSize.width - paneSize.width) / 2),
					  ((screenSize.height - paneSize.height) / 2));
	}

	_varSearchFrame.setVisible( true );
    }


    static class VarSearchCancelAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	VarSearchCancelAction(VariableInformationPanel owner) {
	    this.owner = owner;
	}
	public void execute() {
	    // Only hides the frame, so the search text and frame are kept for the next Find.
	    owner._varSearchFrame.setVisible( false );
	}
    }

    static class VarSearchFindAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	VarSearchFindAction(VariableInformationPanel owner) {
	    this.owner = owner;
	}
	public void execute() {
	    String value  = owner._searchField.getText();
	    // A negative result is treated as no match; any other value is used as a fraction of the
	    // scroll range, so the tree does not move when nothing is found.
	    float fvalue = owner._objectTree.selectNextVariableContaining( value );
	    if( fvalue >= 0 ) {
		owner.scrollTreeTable( fvalue );
	    }
	}
    }




    // ================================
    //    run simulation to the stop time
    // ================================
    static class RunAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	RunAction(VariableInformationPanel owner) {
	    this.owner = owner;
	}
	public void execute()  {
	    try {
		// The stop-time field is parsed first; if it does not parse, the previous _stop_time is
		// used.
		owner.setStopTime();
		owner.run_simulation( owner._stop_time );
	    }
	    catch(SNPException ex) { SMEInterface.getClient().error( ex.toString() ); }
	}
    }

    static class InitAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	InitAction(VariableInformationPanel owner) {
	    this.owner = owner;
	}
	public void execute()  {
	    try {
		// A target of 0 before any run makes run_simulation send one sme_run(0); once started, a
		// target of 0 does no steps as long as _time is not negative.
		owner.run_simulation( 0.0f );
	    }
	    catch(SNPException ex) { SMEInterface.getClient().error( ex.toString() ); }
	}
    }

    // ==================================
    //    this doesn't belong here:
    //       move it to Module
    // ==================================
    public	DataSet getParameters( HashMap map ) {
	return _objectTree.getParameters( map, SMEInterface.getClient() );
    }



    // =====================================
    //    methods that should be called via events
    // =====================================
    public void setViewingEnabled( boolean enable ) {
	_editButton.setEnabled( enable );
	_viewButton.setEnabled( enable );
    }

    /**
     * With stop_time 0 and no run started yet, this makes one sme_run(0) call to initialize the
     * model. Otherwise it steps until _time reaches stop_time, the dialog is closed, the thread is
     * interrupted, a step fails, or StopAction clears _run_simulation.
     */
    void run_simulation( float stop_time ) throws SNPException {
	// The flag is reset to true at every start, so a StopAction pressed earlier does not cancel
	// this run.
	_run_simulation = true;
	ProgressDialog pd = new ProgressDialog( "Running Model" );
	UpdateTimeAction timeUpdate = new UpdateTimeAction( this );

	pd.show( false );
	// Progress is measured from the time at entry, not from 0.
	float start_time = _time;

	if( stop_time != 0 || _sim_started ) {
	    // The time-step field is re-read before stepping, so a changed step reaches the client
	    // before the first sme_step().
	    setTimeStep();

	    while( _run_simulation && !(_time >= stop_time ) ) {
		// Set inside the loop, so it becomes true only once at least one iteration is entered.
		_sim_started = true;
		// Each step is paced by a 200 ms sleep; an interrupt ends the run like a stop.
		try { Thread.sleep( 200 ); }  catch (InterruptedException e0) { 
		    break;
		}
		// Closing the progress dialog ends the run before the next step.
		if( !pd.isShowing() ) {
		    break;
		}

		// Example: start 10, stop 20, _time 15 gives 0.5; the loop is entered only while _time is
		// below stop_time, so the divisor is positive here.
		pd.setValue( (_time-start_time) / (stop_time-start_time) );
		try {
		    SMEInterface.getClient().sme_step();
		    // _time comes from the client rather than being added locally, so the loop ends by the
		    // model's own clock.
		    _time = SMEInterface.getClient().sme_current_time();
		    SMEInterface.getClient().retrieve_messages( "step model, time = " + _time );
		    // The current-time field is updated through the event-dispatch thread, since this loop
		    // may run elsewhere.
		    timeUpdate.executeOnEventDispatchTread();
		}
		catch (SNPException ex) { SMEInterface.getClient().error( ex.toString() ); break; }
		repaint();
	    }
	}
	else {
	    _sim_started = true;
	    try {
		SMEInterface.getClient().sme_run( 0.0f );
		SMEInterface.getClient().retrieve_messages( "initialize model, time = " + _time );
	    }
	    catch (SNPException ex) { SMEInterface.getClient().error( ex.toString() ); }
	}
	pd.finalize();
	// View and Edit become enabled after the first run or initialization and stay as they are
	// otherwise.
	setViewingEnabled( _sim_started );
    }

    static class UpdateTimeAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	UpdateTimeAction(VariableInformationPanel owner) {
	    this.owner = owner;
	}
	public void execute() {
	    // Copies _time into the current-time field; run_simulation queues this after each step.
	    owner._timeAVP.setValue( Float.toString( owner._time ) );
	}
    }

    static class StepAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	StepAction(VariableInformationPanel owner) {
	    this.owner = owner;
	}
	public void execute()  {
	    try {
		owner.setTimeStep();
		// setTimeStep() runs first so _DT is current; example: _time 5 and a field value of 0.5
		// give a target of 5.5, and run_simulation's own setTimeStep() then sees no change.
		owner.run_simulation( owner._time+owner._DT );
	    }
	    catch(SNPException ex) { SMEInterface.getClient().error( ex.toString() ); }
	}
    }

    static class StopAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	StopAction(VariableInformationPanel owner) {
	    this.owner = owner;
	}
	public void execute() {
	    // Takes effect when run_simulation next checks its loop condition, after the current step
	    // finishes.
	    owner._run_simulation = false;
	}
    }

    static class DebugAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	DebugAction(VariableInformationPanel owner) {
	    this.owner = owner;
	}
	public void execute() {
	    try { 
		// The returned code is only printed to standard output.
		int code = SMEInterface.getClient().sme_start_debugger();
		System.out.println( "sme_start_debugger returned code " + code );
	    }
	    catch (SNPException ex) { SMEInterface.getClient().error( ex.toString() ); }
	}
    }

    static class DumpAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	DumpAction(VariableInformationPanel owner) {
	    this.owner = owner;
	}
	public void execute() {
	    // TO DO ...........
	}
    }

    static class RestartAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	RestartAction(VariableInformationPanel owner) {
	    this.owner = owner;
	}
	public void execute() {
	    try { 
		// The client restarts first; then the local time and field are reset to 0, and step and
		// stop time are re-read before running to the stop time from 0.
		SMEInterface.getClient().sme_restart();
		owner._time = 0.0f;
		owner._timeAVP.setValue( "0.0" );
		owner.setTimeStep();
		owner.setStopTime();
		owner.run_simulation( owner._stop_time );
	    }
	    catch (SNPException ex) {  SMEInterface.getClient().error( ex.toString() ); }
	}
    }



    void setStopTime() {
	try {
	    String val = _stop_timeAVP.getValue();
	    // Parses the stop-time field; on a NumberFormatException a message is printed and
	    // _stop_time is left unchanged.
	    Float stop = new Float( val );
	    _stop_time = stop.floatValue();
	}
	catch (NumberFormatException ex) { SimIO.print(" NumberFormatException "); }
    }

    void setTimeStep() {
	try {
	    String val = _timestepAVP.getValue();
	    Float DT = new Float( val );
	    // Example: a field of "0.5" with _DT 1.0 sends 0.5 to the client and stores it; an
	    // unchanged value sends nothing.
	    if( DT.floatValue() != _DT )  SMEInterface.getClient().sme_set_timestep( (_DT = DT.floatValue()) );
	}
	catch (NumberFormatException ex) { SimIO.print(" NumberFormatException "); }
    }



    static class ShutdownAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	ShutdownAction(VariableInformationPanel owner) {
	    this.owner = owner;
	}
	public void execute() {
	    try { 
		// The model is stopped and closed, and failures or a missing client are ignored so the
		// process still exits.
		SMEInterface.getClient().stop_model();
		SMEInterface.getClient().close_model();
	    }
	    catch (SNPException ex) { }
	    catch (NullPointerException ex) { }
	    System.exit(0);
	}
    }

    static class OpenAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	public OpenAction(VariableInformationPanel owner) {
            // Passes a name and null to the QueuedExecutable constructor; execute() has no body.
            super( "Open", null );
	    this.owner = owner;
	}
	public void execute() {
	}
    }

    static class SaveAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	public SaveAction(VariableInformationPanel owner) {
            super( "Save", null );
	    this.owner = owner;
	}
	public void execute() {
	}
    }

    static class PipeViewServerAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	PipeViewServerAction(VariableInformationPanel owner) {
	    this.owner = owner;
	}
	public void execute() {
	    // A null from getSelectedVariable() makes v.display() throw NullPointerException, which is
	    // reported as no variable selected.
	    Variable v =  owner.getSelectedVariable();
	    try {
		v.display();
		// The variable is displayed locally first, then the client is asked to display its data by
		// module ID and variable ID.
		SMEInterface.getClient().sme_var_display_data( v._module.ID() , v.ID() );
		owner.repaint();
	    }
	    catch ( SNPException   err ) { System.out.println( err ); } 
	    catch ( NullPointerException err ) { System.out.println("No known Variable selected"); } 
	}
    }


    private void  show_messages( Vector info, Vector warn, Vector error ) {
    }

    private void scrollTreeTable( float fvalue ) {

	int max = _treeTableScroller.getMaximum();
	int min = _treeTableScroller.getMinimum();
	// Maps the fraction linearly onto the bar's range; example: min 0, max 1000, fvalue 0.25 gives
	// 250.
	int ivalue = (int)(min + (max-min) * fvalue );
	_treeTableScroller.setValue( ivalue );
	repaint();
    }

    /**
     * Returns null and beeps when nothing is selected (NullPointerException), when the path has
     * fewer than two components (IllegalArgumentException from getPathComponent(1)), or when the
     * leaf is not a Variable (ClassCastException).
     */
    Variable getSelectedVariable() {
	Variable v = null;
	try {
	    TreePath tp = _objectTree.getSelectionPath();

	    XMLContainer tn = (XMLContainer)tp.getLastPathComponent();

	    XMLContainer mn = (XMLContainer)tp.getPathComponent( 1 );
	    v = (Variable)tn;
	    System.out.println( "Got variable:" + v._module.ID() + ":" + v.ID() );
	}
	catch ( NullPointerException err ) { SimIO.beep(); } 
	catch ( ClassCastException err ) { SimIO.beep(); } 
	catch ( IllegalArgumentException err ) { SimIO.beep(); }
	return v;
    }



    static class FindAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	FindAction(VariableInformationPanel owner) {
	    this.owner = owner;
	}
	public void execute() {
	    owner.showVarSearch();
	}
    }

    static class ViewAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	ViewAction(VariableInformationPanel owner) {
	    this.owner = owner;
	}
	public void execute() {
	    Variable v =  owner.getSelectedVariable();
	    try { 
		// Differs from EditAction only in the third argument and in not registering a table-model
		// listener first.
		SMEInterface.getClient().sme_var_browse_data( v._module.ID() , v.ID(), false , true );
	    }
	    catch ( SNPException   err ) { System.out.println( err ); } 
	    catch ( NullPointerException err ) { System.out.println("No known Variable selected"); } 
	}
    }

    static class EditAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	VariableInformationPanel _panel;
	EditAction(VariableInformationPanel owner, VariableInformationPanel panel ) {
	    this.owner = owner;
	    _panel = panel;
	}
	public void execute() {
	    Variable v =  owner.getSelectedVariable();
	    try { 
		// The panel is registered on the view server before the data is opened, so edits in the
		// table reach tableChanged() and then SetValueAction.
		SMEInterface.getClient().getViewserver().setTableModelListener( _panel );
		SMEInterface.getClient().sme_var_browse_data( v._module.ID() , v.ID(), true , true );
	    }
	    catch ( SNPException   err ) { System.out.println( err ); } 
	    catch ( NullPointerException err ) { System.out.println("No known Variable selected"); } 
	}
    }

    static class SetValueAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	SetValueAction(VariableInformationPanel owner) {
	    this.owner = owner;
	}

	public void execute() {

	    // Casts the inherited _event to the TableModelEvent that tableChanged() passes to
	    // processEvent().
	    TableModelEvent e = (TableModelEvent) _event;
	    int type = e.getType();
	    
	    if( type == TableModelEvent.UPDATE ) {	

		int col = e.getColumn();
		int row = e.getFirstRow();
		
		// A negative column, as TableModelEvent.ALL_COLUMNS, is skipped, so only single-cell edits
		// are sent.
		if( col >= 0 ) {
		    DataTableModel tm = (DataTableModel)e.getSource();
		    DataTable dt = tm.getDataTable();
		    FormattedFloat ff = (FormattedFloat)tm.getValueAt( row, col );
		    String value = ff.toString();
		    
		    DataEntry de = tm.getDataSet().getSelectedEntry(); 
		    String label = de.toString();

		    // ==============================
		    //    retrieve the name of the variable (from the table label)
		    // ==============================
		    int namelen = label.indexOf( '(' );
		    // Example: a label "Temp(2D)" gives "Temp"; a label with no '(' is used whole.
		    String vname = namelen < 0 ? label : label.substring( 0, namelen );

		    // Converts table indices to model coordinates: a column of 3 with offset 10 becomes
		    // 12, and a row of 2 with offset 5 becomes 7.
		    col += dt.getOffset(0)-1;
		    row += dt.getOffset(1);
		    
		    System.out.println( "\ninfo: Setting value for variable " + vname + " at: ( " + row + " , " + col + " ) : " + value );
		    // The column is passed before the row; a failure is printed and the edited cell is not
		    // reverted.
		    try { SMEInterface.getClient().sme_set_spatial_at( vname, col, row, value ); } 
		    catch (SNPException err) { System.out.println( "error setting value: " + err.toString() ); }
		}
	    }
	}
    }

    public void tableChanged( TableModelEvent e ) {
	// Each table event gets a fresh action, so no event state is shared between edits.
	SetValueAction setValueAction = new SetValueAction( this );
	setValueAction.processEvent( e );
    }



    static class AddDependenciesAction extends QueuedExecutable {
	private final VariableInformationPanel owner;
	AddDependenciesAction(VariableInformationPanel owner) {
	    this.owner = owner;
	}
	public void execute() {

	    // Expects the module at path depth 1 and a Variable as the leaf; any other selection beeps
	    // and does nothing.
	    TreePath tp = owner._objectTree.getSelectionPath();
	    
	    try {
		XMLContainer tn = (XMLContainer)tp.getLastPathComponent();
		XMLContainer mn = (XMLContainer)tp.getPathComponent( 1 );
		Variable v = (Variable)tn;
		Module m = (Module)mn;

		owner._objectTree.addDependencies( SMEInterface.getClient(), m, v );
	    }
	    catch ( NullPointerException err ) { SimIO.beep(); return; } 
	    catch ( ClassCastException err ) { SimIO.beep(); return; } 
	    catch ( IllegalArgumentException err ) { SimIO.beep(); return; }
	}
    }


    public	XMLContainer	addVariable( XMLContainer module_node, Variable v ) {
	return _objectTree.addVariable( module_node, v );
    }

    public	XMLContainer	addModule( Module m ) {
	return _objectTree.addModule( m );
    }

    public	XMLContainer	addDependency( XMLContainer var_node, Variable v ) {
	return _objectTree.addDependency( var_node, v );
    }

    /**
     * Reached from the object tree's selection listener; a cleared selection gives a null path and
     * is ignored.
     */
    public	void valueChanged(TreeSelectionEvent e) { 

	TreePath tp = e.getNewLeadSelectionPath() ;
	if( tp == null )
	    return;
	XMLContainer tn = (XMLContainer)tp.getLastPathComponent();
	Action a = null;
	try { 
	    // Only nodes of the Action type have code to show; other node types return here through
	    // the ClassCastException.
	    a = (Action)tn;
	}
	catch ( NullPointerException err ) { return; } 
	catch ( ClassCastException err ) { return; } 

	if( a != null ) {
	    String code = a.getCode();
	    
	    SimIO.print( "Action code: " + code );
	    _codeField.setText( code );
	    repaint();
	}
    }


    public void setFontSize( float font_size ) {
	// The font carries only a size attribute, so other attributes keep Font's defaults; it affects
	// the code field only if called before create_data_panel.
	HashMap font_attr = new HashMap();
	font_attr.put( TextAttribute.SIZE, new Float(font_size) );
	_font = new Font( font_attr );
    }



    public void paint( Graphics g ) {
	// Column formatting is redone before every paint, so column widths follow the tree's current
	// contents.
	_objectTree.formatColumns();
	super.paint( g );
    }


    // ================================
    //   MAIN
    // ================================
    public static void main( String args[] ) {
    }


    public static JFrame startup( SMEInterface intf, Module root ) {
	// Mode 0 selects the plain VariableTreeModel.
	VariableInformationPanel cp = new VariableInformationPanel( intf, root, 0 );
	_frame = new JFrame( "Variable Information Panel" );

	cp.setFrame( _frame );
	cp.init();

	_frame.setContentPane( cp );
	// Example: a fixed 650x650 frame on a 1280x1024 screen is placed at (315, 187); the frame is
	// returned hidden until showPanel().
	_frame.setSize( 650, 650 );
        _frame.setResizable( false );
        Dimension paneSize = _frame.getSize();
        Dimension screenSize = _frame.getToolkit().getScreenSize();
        _frame.setLocation(((screenSize.width - paneSize.width) / 2),
			  ((screenSize.height - paneSize.height) / 2));

	return _frame;
    }


    public static void showPanel() {
	_frame.setVisible( true );
    }

    public static void hidePanel() {
	_frame.setVisible( false );
    }



    void generateHelpText() {
	// Stored in _helpText; the constructor calls this first.
	_helpText = 
"  To generate Viewers: \n"+
"  1. Select the dataSet(s) to be viewed, \n"+
"  2. Select a Viewer Type, \n"+
"  3. Press the 'Create' button. \n"+
"  This will create viewer(s) for all relevant selected dataSets.  \n"+
"  A dataSet is relevant if can be displayed by the selected Viewer type. \n"+
"  Viewer Types will be enabled if there are dataSets selected that are relevant for that type.  \n"+
"  Selecting a simulation node will select all dataSets in that simulation. \n"+
"  Double-click on a dataSet node to view the data objects in that set. \n" +
"\n"+
"  Press the 'Close' button to close all viewers of the selected Viewer type associated with the selected dataSets.";

    }
}
