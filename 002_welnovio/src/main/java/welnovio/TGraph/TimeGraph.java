/*
 * Applet that plots up to eight component lines on a GraphCanvas, under a row of buttons that
 * zoom, reset, open a setup frame or an about text, and close. The bounds _t0, _tf, _dt, _y0,
 * _ymax and time_units are the view that Reset returns to; setDimensions, Enlarge and Reset push
 * them to the canvas, while addDataEntries copies them back from the canvas after DataSet entries
 * arrive through intervalAdded. start launches a thread that polls the canvas's brokenMsg once a
 * second and shows each message through Break. destroy unregisters from the DataSets, disposes the
 * frames and then disposes the enclosing Frame.
 */
package welnovio.TGraph;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.event.ListDataEvent;

import welnovio.util.AppContainer;
import welnovio.util.AppletController;
import welnovio.util.DataSet;
import welnovio.util.DisposableListDataListener;
import welnovio.util.SimIO;
import welnovio.util.TextFrame;

// ------------------------------------------------------------------------
// Applet showing a GraphCanvas, with buttons for configuring the plot,
// zooming, resetting the view, showing an about text and closing.
// ------------------------------------------------------------------------

public class TimeGraph extends Applet implements Runnable, ActionListener, DisposableListDataListener {

	/**
	 * Number of component slots the canvas is built with, and the initial capacity of _dataSets.
	 */
	static final int _numGraphs = 8;
	protected static final boolean _DEBUG = false;

	/**
	 * Cleared by stop and stop_thread; the polling loop in run exits once it is false.
	 */
	protected boolean _run = true;
	protected boolean _highestGroups;
	protected boolean _graphDeltas;
	protected boolean _usDates;
	protected int _dynamicMemorySize;

	protected Button _zoomIn, _zoomOut, _openSetup, _openAbout, _Reset, _close;

	protected SetupFrame _setupFrame;
	GraphCanvas _canvas;

	protected Thread _engine = null;
	/**
	 * Together with _y0, _ymax and _dt, these bounds are what Reset restores; Enlarge requires
	 * time_units and _dt to match its arguments.
	 */
	protected int _t0, _tf, time_units;
	protected float _y0, _ymax;
	protected float _dt;

	protected String AboutText;
	protected TextFrame _helpScreen;
	protected AppletController _ac;
	protected AppContainer _container;
	/**
	 * The DataSet of each component, for graphs of DataSets.
	 */
	protected Vector _dataSets = new Vector(_numGraphs);
	
	/**
	 * A graph of DataSets, sized by their entries as they are added. A timestep of -1 tells the
	 * canvas that no entry was added yet.
	 */
	public TimeGraph() {
		_dt = -1;
		// init builds the canvas while every bound is still zero and _dt is -1.
		init();
		setSize(500, 250);
	}

	public TimeGraph(int t0, int tf, float dt, float y0, float ymax, int units, AppletController ac) {
		// _canvas is still null here, so setDimensions calls init, which uses the bounds just
		// stored.
		setDimensions(t0, tf, dt, y0, ymax, units);
		_ac=ac;
	}

	public TimeGraph(AppletController ac) {
		// No canvas is built here; _canvas stays null until init or setDimensions runs, and every
		// method that uses the canvas needs that first.
		_ac=ac;
	
	}	

	public void Break(String msg) {
		// Wraps msg into lines by cutting at the first space at or after ind+50. With spaces at 55
		// and 110 in a 130-character message, the chunks are 0–55 and 55–110. Then indexOf from
		// 160 returns -1, substring throws, and the catch appends 110–130 and ends the loop.
		String result = "";
		int ind = 0, nextSpc;
		while (ind < msg.length()) {
			result += "\n";
			try {
				nextSpc = msg.indexOf((int) ' ', ind + 50);
				result += msg.substring(ind, nextSpc);
			} catch (StringIndexOutOfBoundsException e) {
				nextSpc = msg.length();
				result += msg.substring(ind);
			}
			ind = nextSpc;
		}
		TextFrame.NewDisposable("TimeGraph Error", result,_ac);
	}

	public void Enlarge(int t0, int tf, float dt, float y0, float ymax, int units) {
		// Bounds only grow, to cover both the stored and the given range. A dt or unit mismatch is
		// just printed, and the stored _dt and time_units are kept.
		if (_t0 > t0)
			_t0 = t0;
		if (_tf < tf)
			_tf = tf;
		if ((_dt != dt) || (time_units != units))
			SimIO.print("Error, unmatched dt's in graph");
		if (_y0 > y0)
			_y0 = y0;
		if (_ymax < ymax)
			_ymax = ymax;

		_canvas.setDimensions(_t0, _tf, _dt, _y0, _ymax, time_units);
	}

	// --------------------------------------------------------------------
	// Event Handling
	// --------------------------------------------------------------------

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == _zoomIn) {
			_canvas.zoomIn();
		}

		else if (source == _zoomOut) {
			_canvas.zoomOut();

		}

		else if (source == _Reset) {
			_canvas.setDimensions(_t0, _tf, _dt, _y0, _ymax, time_units);

		}

		else if (source == _close) {
			// Close stops the polling thread before destroy tears down the frames.
			stop();
			destroy();
		}

		else if (source == _openSetup) {
			if (_setupFrame == null)
				_setupFrame = new SetupFrame("Setup Graph", _canvas);
			_setupFrame.setVisible(true);

		}

		else if (source == _openAbout) {
			if (_helpScreen == null)
				_helpScreen = TextFrame.New("About the TimeGraph applet", AboutText,_ac);
			_helpScreen.setVisible(true);

		}
	}

	/////// TimeGraph methods

	public void addComponent(int component_index, String color, String name) {
		// Only sets the line's colour and name; no DataSet is stored, so getDataSet and destroy do
		// not see this component.
		_canvas.setComponent(component_index, color, name);
	}

	public void destroy() {

		if (_ac != null)
			_ac.notifyDestroyed(this);
		// Slots padded by setSize in addComponent hold null and are skipped.
		for (int i = 0; i < _dataSets.size(); i++)
			if (_dataSets.get(i) != null)
				((DataSet) _dataSets.get(i)).removeEntryDataListener(this);
		if (_setupFrame != null) {
			_setupFrame.setVisible(false);
			_setupFrame.dispose();
			_setupFrame = null;
		}
		if (_helpScreen != null) {
			_helpScreen.setVisible(false);
			_helpScreen.dispose();
			_helpScreen = null;
		}
		// Walks up the parents; when the applet sits in no Frame this is null and nothing more is
		// disposed.
		Frame frame = getFrame();
		super.destroy();
		// dispose the enclosing frame explicitly
		if (frame != null)
			frame.dispose();
	}

	public void dispose() {
		// Same teardown as the Close button.
		stop();
		destroy();
	}

	/**
	 * Shows the graph in a window of its own, titled title.
	 */
	public void show(String title) {
		// The container is built once; later calls only retitle it and show it again.
		if (_container == null)
			_container = new AppContainer(title, this, _ac);
		_container.setTitle(title);
		_container.setVisible(true);
	}

	/**
	 * Makes the DataSet's values the component's line, labelled with the DataSet's name.
	 */
	public void addComponent(int component_index, DataSet d) {
		_canvas.setComponent(component_index, null, d.toString());
		// setSize pads with nulls, so indexes may skip. Adding index 3 to an empty vector gives
		// size 4, with slots 0–2 null.
		if (component_index >= _dataSets.size())
			_dataSets.setSize(component_index + 1);
		_dataSets.set(component_index, d);
	}

	/**
	 * Adds the DataSet's entries not yet drawn to its line; Reset then returns to the whole data.
	 */
	public void addDataEntries(DataSet d) {
		// indexOf gives -1 when d was never passed to addComponent.
		_canvas.setDataValues(_dataSets.indexOf(d), d);
		// The stored bounds follow the canvas's original bounds, so Reset afterwards shows all the
		// data received so far.
		_t0 = _canvas.xOrigMin;
		_tf = _canvas.xOrigMax;
		_dt = _canvas.xInc;
		_y0 = _canvas.yOrigMin;
		_ymax = _canvas.yOrigMax;
	}

	public DataSet getDataSet() {
		// Only slot 0 is returned; this is null when the vector is empty or slot 0 is still
		// padding.
		return _dataSets.isEmpty() ? null : (DataSet) _dataSets.get(0);
	}

	public void intervalAdded(ListDataEvent e) {
		// The event source must be the DataSet that changed, or the cast fails.
		addDataEntries((DataSet) e.getSource());
	}

	/**
	 * Removals and content changes do not alter the graph.
	 */
	public void intervalRemoved(ListDataEvent e) {
	}

	public void contentsChanged(ListDataEvent e) {
	}

	public final Frame getFrame() {
		for (Container c = this;;) {
			c = c.getParent();
			if (c == null)
				return null;
			if (c instanceof Frame)
				return (Frame) c;
		}
	}

	public void init() {
		// Returns at once on a second call, so the constructors and the applet host may both call
		// it.
		if (_canvas != null)
			return;

		_canvas = new GraphCanvas(_numGraphs);
		_canvas.setDimensions(_t0, _tf, _dt, _y0, _ymax, time_units);

		_openSetup = new Button("Configure...");
		_openSetup.addActionListener(this);
		_zoomIn = new Button("Zoom In");
		_zoomIn.addActionListener(this);
		_zoomOut = new Button("Zoom Out");
		_zoomOut.addActionListener(this);
		_Reset = new Button("Reset");
		_Reset.addActionListener(this);
		_openAbout = new Button("About");
		_openAbout.addActionListener(this);
		_close = new Button("Close");
		_close.addActionListener(this);
		// One constraints object is reused and each field is set again before every add. Row 0
		// holds the canvas across six columns, with weighty 1 so it takes all spare height. Row 1
		// holds the six buttons, each one column with weightx 0.25.
		GridBagConstraints constraints = new GridBagConstraints();
		GridBagLayout gridbag = new GridBagLayout();
		setLayout(gridbag);
		// Define position and extent of "_canvas object" using constraints
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 6;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.weightx = 1;
		constraints.weighty = 1;

		// Set the gridbag layout manager and add the components

		gridbag.setConstraints(_canvas, constraints);
		add(_canvas);

		// Define "Setup" constraints
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 0.25;
		constraints.weighty = 0;
		constraints.insets = new Insets(1, 5, 1, 5);
		gridbag.setConstraints(_openSetup, constraints);
		add(_openSetup);
		// Define "ZoomIn" constraints
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 0.25;
		constraints.weighty = 0;
		constraints.insets = new Insets(1, 5, 1, 5);

		gridbag.setConstraints(_zoomIn, constraints);
		add(_zoomIn);
		// Define "ZoomOut" constraints
		constraints.gridx = 2;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 0.25;
		constraints.weighty = 0;
		constraints.insets = new Insets(1, 5, 1, 5);
		gridbag.setConstraints(_zoomOut, constraints);
		add(_zoomOut);
		// Define "Reset" constraints
		constraints.gridx = 3;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 0.25;
		constraints.weighty = 0;
		constraints.insets = new Insets(1, 5, 1, 5);
		gridbag.setConstraints(_Reset, constraints);
		add(_Reset);
		// Define "About" constraints
		constraints.gridx = 4;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 0.25;
		constraints.weighty = 0;
		constraints.insets = new Insets(1, 5, 1, 5);
		gridbag.setConstraints(_openAbout, constraints);
		add(_openAbout);
		// Define "Close" constraints
		constraints.gridx = 5;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 0.25;
		constraints.weighty = 0;
		constraints.insets = new Insets(1, 5, 1, 5);
		gridbag.setConstraints(_close, constraints);
		add(_close);
		AboutText = "This graph viewer is based on some classes extracted for "
				+ "the TimeGraph applet developed by...";

	}

	// Checks the canvas for error messages once a second until stopped
	public void run() {
		// Loop condition: an interrupted sleep is swallowed, and a new thread from start makes
		// this one exit because _engine no longer refers to it.
		Thread currentThread = Thread.currentThread();
		currentThread.setPriority(Thread.NORM_PRIORITY);
		// Polls once a second; an interrupted sleep is ignored, and stop (or stop_thread) ends the
		// loop. Each message is shown once.
		while (_run && _engine == currentThread) {
			// brokenMsg is cleared before Break, so each message opens a single frame.
			String msg = _canvas.brokenMsg;
			if (msg != null) {
				_canvas.brokenMsg = null;
				Break(msg);
			}
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				;
			}
		}
		// One last repaint after the loop ends.
		_canvas.repaint();

	}

	public void setDataValues(int component_index, int x0, int npoints, float[] data) {
		_canvas.setDataValues(component_index, x0, npoints, data);
	}

	public void setDimensions(int t0, int tf, float dt, float y0, float ymax, int units) {
		// These values become what Reset restores, as well as the canvas's current view.
		_t0 = t0;
		_tf = tf;
		_dt = dt;
		_y0 = y0;
		_ymax = ymax;
		time_units = units;

		if (_canvas == null)
			init();
		else
			_canvas.setDimensions(_t0, _tf, _dt, _y0, _ymax, time_units);
		// The size is fixed at 500 by 250 pixels whatever the bounds.
		setSize(500, 250);
	}

	public void start() {
		// Only one polling thread runs at a time; calling start while _engine is set does nothing.
		if (_engine == null) {
			_run = true;
			_engine = new Thread(this);
			_engine.start();
		}
	}

	public void stop() {
		_run = false;
		// Clearing _engine lets a later start create a new thread, and also ends the old loop if
		// _run is set again.
		_engine = null;
	}

	public void stop_thread() {
		// _engine stays set, so start will not launch another thread after this.
		_run = false;
	}

}
