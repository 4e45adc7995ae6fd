package welnovio.dataview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.TableModelListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import welnovio.util.AnimationControlPanel;
import welnovio.util.AnimationStepper;
import welnovio.util.AttributeValuePair;
import welnovio.util.DataEntry;
import welnovio.util.DataSet;
import welnovio.util.DisposableListDataListener;
import welnovio.util.FormattedFloat;
import welnovio.util.SimIO;

/**	Create a window using Java Swing Components for viewing 
	a frame window for 2D images from an animation based on the 
	program 'AnimationImage2D'.
 */


public class AnimationViewer 
implements AnimationController, AnimationStepper, DisposableListDataListener
{

  protected JFrame _frame;

  protected AnimationImage2D _animation;

  protected AttributeValuePair _time;
  protected AttributeValuePair _value;
  protected AttributeValuePair _scale;

  protected DataSet _dataSet;
  protected int _simIndex;
  protected String _simName;
  /**
   * How many of the DataSet's entries are shown.
   */
  protected int _loaded = 0;
  boolean _browse = false;
  protected AnimationControlPanel _control;
  protected DataTable _table;

  public AnimationViewer(int width, int height, int data_type,
			 String name, byte[] region_map) {
    build(width, height, data_type, name, region_map);

    // add a window listener so that closing the window exits the viewer
    _frame.addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent e) {
	  System.exit(0);
	}
      } );

    _frame.show();
    _animation.start();
  }

  /**
   * A viewer of a DataSet's 2-D entries. It steps with the other viewers of its simulation
   * through the simulation's animation control panel. A viewer of a browse-mode DataSet follows
   * the DataSet's new entries by itself.
   */
  public AnimationViewer(DataSet d, int simIndex, String simName) {
    build(d.size(0), d.size(1), 1, d.toString(), d.getActiveRegion());
    _frame.addWindowListener(new AnimationViewerCloseListener(this));
    _dataSet = d;
    _simIndex = simIndex;
    _simName = simName;
    _browse = d.browse() > 0;
    if (_browse) d.addEntryDataListener(this);
    addEntries();
  }

  private void build(int width, int height, int data_type,
			 String name, byte[] region_map) {
    // use the cross-platform (ie Java) look and feel
    try {
      UIManager.setLookAndFeel(
			       UIManager.getCrossPlatformLookAndFeelClassName());
    }
    catch (Exception exc) {
      System.err.println("Error loading L&F: " + exc);
    }

    //Create the menu bar.
    JMenuBar menuBar = constructMenuBar();

    //Create the main content panel.
    JPanel panel = new JPanel(true);
    _frame = new JFrame(name);
    _frame.getContentPane().add("Center", panel);
    _frame.setJMenuBar(menuBar);
    _frame.setBackground(Color.lightGray);

    // create the animation component
    _animation = new AnimationImage2D(width, height, data_type, region_map);
    _animation.setBorder(BorderFactory.createLoweredBevelBorder());

    // create the panel layout
    panel.setLayout(new BorderLayout());

    // add the animation
    panel.add("Center", _animation);

    // add the animation controls
    panel.add("South",  constructOptionsPanel());

    // Size the window
    _frame.pack();
    _frame.setSize(400, 400);

    // all parts are created:
    _animation.AddAnimationController(this);
    _animation.setSmoothing(true);  // bilinear interpolation

  }

  /**
   * Shows the frames of the entries not shown yet.
   */
  synchronized void addEntries() {
    for (; _loaded < _dataSet.size(); _loaded++) {
      DataEntry de = _dataSet.getEntry(_loaded);
      _animation.CreateImage(raster(de), de.toString(),
			     new float[] {de.max(), de.min()}, de.time());
    }
  }

  /**
   * The entry's levels over the whole grid; a compressed entry holds the active cells only.
   */
  short[] raster(DataEntry de) {
    if (_dataSet.format() == 0) return de.getData();
    int[] cells = _dataSet.generateCompressionMap();
    short[] grid = new short[cells.length];
    for (int i = 0; i < cells.length; i++)
      if (cells[i] >= 0) grid[i] = de.getData()[cells[i]];
    return grid;
  }

  public void show(String title) {
    _frame.setTitle(title);
    _frame.setVisible(true);
    _animation.start();
    _control = AnimationControlPanel.GetControlPanel(_simIndex, _simName);
    _control.addAnimation(this);
    _control.showPanel();
  }

  /**
   * Shows the entry of that index.
   */
  public void setBrowserImage(int index) {
    setAnimationIndex(index);
  }

  /**
   * Opens the DataSet in a spreadsheet whose edits go to the listener.
   */
  public void addTableModelListener(TableModelListener l) {
    if (_table == null) _table = DataTable.getTable(_dataSet, false, true, true);
    _table.addTableModelListener(l);
  }

  /**
   * Writes the DataSet to the file NAME+suffix in dir: a line "width height entries", then for
   * each entry a line "time max min" and its values, a line a row.
   */
  public void writeData(byte format, String dir, String suffix) {
    File f = new File(dir, _dataSet.toString().replace(' ', '_') + suffix);
    try (PrintWriter out = new PrintWriter(new FileWriter(f))) {
      int width = _dataSet.size(0);
      int height = _dataSet.size(1);
      out.println(width + " " + height + " " + _dataSet.size());
      for (int i = 0; i < _dataSet.size(); i++) {
	DataEntry de = _dataSet.getEntry(i);
	out.println(de.time() + " " + de.max() + " " + de.min());
	for (int row = 0; row < height; row++) {
	  StringBuffer line = new StringBuffer();
	  for (int col = 0; col < width; col++)
	    line.append(col == 0 ? "" : " ").append(_dataSet.getValue(row, col, de));
	  out.println(line);
	}
      }
      SimIO.print("Wrote " + f);
    } catch (IOException ioex) {
      SimIO.show_error(null, "Can't write " + f, ioex);
    }
  }

  public DataSet getDataSet() {
    return _dataSet;
  }

  /**
   * Stops following the DataSet and closes the viewer.
   */
  public void destroy() {
    _dataSet.removeEntryDataListener(this);
    dispose();
  }

  public void dispose() {
    if (_control != null) _control.closeAnimation(this);
    if (_animation._animThread != null) _animation._animThread.interrupt();
    if (_table != null) _table.dispose();
    _frame.dispose();
  }

  public void intervalAdded(ListDataEvent e) {
    addEntries();
  }

  public void intervalRemoved(ListDataEvent e) {
  }

  public void contentsChanged(ListDataEvent e) {
  }

  // AnimationStepper: the simulation's control panel moves all its viewers to one time

  public void stepAnimation() {
    _animation.StepAnimation();
  }

  public void runAnimation() {
    _animation.RunAnimation();
  }

  public void pauseAnimation() {
    _animation.PauseAnimation();
  }

  public void setAnimationIndex(int index) {
    _animation.SetCurrentImage(index);
    _animation.DisplayCurrentImage();
  }

  /**
   * Shows the entry nearest the time.
   *
   * @return 2 at the last entry in the direction of play, else 1
   */
  public int setAnimationTime(float t, boolean forward) {
    DataEntry de = _dataSet.getEntry(t);
    if (de == null) return 2;
    int index = _dataSet.getEntryIndex(de);
    setAnimationIndex(index);
    return (forward ? index == _dataSet.size() - 1 : index == 0) ? 2 : 1;
  }

  public float getTime() {
    DataEntry de = _dataSet.getSelectedEntry();
    return (de == null) ? 0.0f : de.time();
  }

  public float getTimestep() {
    return _dataSet.getTimestep();
  }

  public float getBaseTimestep() {
    return getTimestep();
  }

  public void CreateImage (Object data, String info, 
			   float[] scale, float time) {
    _animation.CreateImage(data, info, scale, time);
  }

  private JMenuBar constructMenuBar() {
    // create the basic menu bar
    JMenuBar menu_bar = new JMenuBar();

    // add menu options - file first
    JMenu menu = new JMenu("File");
    menu.setBackground(Color.lightGray);
    menu_bar.add(menu);

    // add the options to the menu
    JMenuItem menuItem = menu.add(new JMenuItem("Save"));
    menuItem.addActionListener(new SaveAction());

    menuItem = menu.add(new JMenuItem("Quit"));
    menuItem.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  System.exit(0);
	}
      } );

    // add a view menu
    menu = new JMenu("View");
    menu_bar.add(menu);

    // add view options to the view menu
    menuItem = menu.add(new JMenuItem("1"));
    menuItem = menu.add(new JMenuItem("2"));
    menuItem = menu.add(new JMenuItem("3"));

    // add a panel to display the value
    _value = AttributeValuePair.New("value:", false, 15);
    menu_bar.add(_value);

    return menu_bar;

  }

  private JPanel constructOptionsPanel() {
    // the controls are placed in a pane with two rows:  
    // the buttons are in the top row
    // the image details are displayed in the bottom row

    // set up the main panel which has all the animation controls
    JPanel button_panel = new JPanel(false);
    
    // the main pane is a border layout
    JPanel border_pane = new JPanel(false);
    border_pane.setLayout(new BorderLayout());
    
    // set the buttons layout to center them
    button_panel.setLayout(new FlowLayout());

    // add the buttons
    JButton aButton = new JButton("step");
    aButton.addActionListener(new StepAction());
    button_panel.add(aButton);
    
    aButton = new JButton("stop");
    aButton.addActionListener(new StopAction());
    button_panel.add(aButton);
    
    aButton = new JButton("run");
    aButton.addActionListener(new RunAction());
    button_panel.add(aButton);
    
    aButton = new JButton("rescale");
    aButton.addActionListener(new ScaleAction());
    button_panel.add(aButton);

    JCheckBox aCheckbox = new JCheckBox("smooth");
    aCheckbox.setSelected(true);
    aCheckbox.addChangeListener(new SmoothImagesChangeListener());
    button_panel.add(aCheckbox);

    // place the button panel is the top area of the controls
    border_pane.add(button_panel, "North");

    // the image information is placed below the buttons
    JPanel info_panel = new JPanel(false);
    info_panel.setLayout(new FlowLayout());
    _time = AttributeValuePair.New("time", false, 8);
    info_panel.add(_time);
    _scale = AttributeValuePair.New("scale", false, 18);
    info_panel.add(_scale);
    
    // place the info pane in the bottom area of the controls
    border_pane.add(info_panel, "South");

    return border_pane;
  }


  public static void main(String argv[]) {
    //test the viewer (initial version just crates a greyscale image)
    int width  = 100;
    int height = 100;
    
    AnimationViewer av = new AnimationViewer(width, height, 0, 
					     "test animator", null);

    int max_images = 3;
    
    float[] scale = new float[2];
    scale[0] = 1;  scale[1] = 0;

    for (int i=0; i<max_images; i++) {
      // make a test pattern for each image
      byte[]  data = new byte [height * width];
      int value;
      for (int j=0; j< height;  j++) {
	for (int k=0; k< width; k++) {
	  int index = k + j * width;
	  value = ((k / (max_images - i) + j / (i+1)) % 256);
	  data[index] = (byte) (value < 128 ? value : value - 256);
	}
      }
      
      av.CreateImage(data, "", scale, (float) i);
    }
  }

  public void pointSelected(int i0, int i1, float value) {
    FormattedFloat fval = new FormattedFloat(value);
    String val = "(" + Integer.toString(i0) + "," + Integer.toString(i1) + 
      "): " + fval.toJavaFormatString(4);
    _value.setValue(val);
  }

  public void regionSelected(int ir0, int jr0, int ir1, int jr1) {
  }

  public void scaleChangedMM(float max, float min) {
    FormattedFloat fmax = new FormattedFloat(max);
    FormattedFloat fmin = new FormattedFloat(min);
    String val = "max: " + fmax.toJavaFormatString(4) + ", min: " + 
      fmin.toJavaFormatString(4);
    _scale.setValue(val);
  }

  public void scaleChangedSO(float scale, float offset) {
    FormattedFloat fscale = new FormattedFloat(scale);
    FormattedFloat foffset = new FormattedFloat(offset);
    String val = "s: " + fscale.toJavaFormatString(4) + ", o: " + 
      foffset.toJavaFormatString(4);
    _scale.setValue(val);
  }

  public void timeChanged(float time, int index) {
    // set the time value
    _time.setValue(Float.toString(time));
    _time.refreshImmediately();
  }

  class SmoothImagesChangeListener
    implements ChangeListener
  {
    public void stateChanged(ChangeEvent e) {
      JCheckBox button = (JCheckBox) e.getSource();
      _animation.setSmoothing(button.isSelected());
    }
  }

  class SaveAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      try {
	_animation.SaveJPEG();
      }
      catch (IOException ioex) {
	SimIO.print("Error saving jpeg file: " + ioex);
      }
    }
  }

  class StepAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      _animation.StepAnimation();
    }
  }
  
  class StopAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      _animation.PauseAnimation();
    }
  }
  
  class RunAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      _animation.RunAnimation();
    }
  }

  class ScaleAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      _animation.SetAutoscale(true);
    }
  }

} // end of AnimationViewer
