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
import java.io.IOException;

import welnovio.util.AttributeValuePair;
import welnovio.util.FormattedFloat;
import welnovio.util.SimIO;

/**	Create a window using Java Swing Components for viewing 
	a frame window for 2D images from an animation based on the 
	program 'AnimationImage2D'.
 */


public class AnimationViewer 
implements AnimationController
{

  protected JFrame _frame;

  protected AnimationImage2D _animation;

  protected AttributeValuePair _time;
  protected AttributeValuePair _value;
  protected AttributeValuePair _scale;

  public AnimationViewer(int width, int height, int data_type,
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

    // add a window listener so that closing the window exits the viewer
    _frame.addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent e) {
	  System.exit(0);
	}
      } );

    // Size and show the window
    _frame.pack();
    _frame.setSize(400, 400);
    _frame.show();

    // all parts are created:
    _animation.AddAnimationController(this);
    _animation.setSmoothing(true);  // bilinear interpolation
    _animation.start();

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
      byte[]  data = new byte [(int) height * width];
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
