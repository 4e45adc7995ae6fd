package welnovio.util;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

//----------------------------------------------------------------------------
// AnimationControlPanel  -  Controller for a Global "Control Panel"
//----------------------------------------------------------------------------

public class AnimationControlPanel extends JPanel
  implements Runnable
{
  protected JFrame _frame;
  protected AttributeValuePair _timeDisplay;
  protected volatile Thread _animThread;
  /**
   * Holds one panel per group index. A slot is null until that group asks for a panel, and again
   * after the group closes it.
   */
  private static Vector _Panels   = new Vector(16,16);
  private volatile int   _anim_control_mode = ANIM_RUN; // "Run" default
  private boolean _forward_step    = true;
  private String _group_name;
  Vector _animations;
  float  _time = 0.0f;
  /**
   * Float.MAX_VALUE means no timestep is known yet. run() will not advance forward time while _dt
   * still has this value.
   */
  float  _dt   = Float.MAX_VALUE;

  public static final int ANIM_EXIT  = 0;
  public static final int ANIM_RUN   = 1;
  public static final int ANIM_PAUSE = 2;
  public static final int ANIM_STEP  = 3;

  //================================================================
  private AnimationControlPanel(String group_name) {
    _group_name = group_name;
    _animations = new Vector(16,16);
  }

  //================================================================
  //   GetControlPanel  -- return this_group_name's control panel  =
  //================================================================
  public static AnimationControlPanel GetControlPanel(int group_index,
				String group_name) {
    AnimationControlPanel p = null;
    try {
      // An index past the end throws, and the catch leaves p null. The same happens for a slot
      // left null by closeControlPanel, so a new panel is built.
      p = (AnimationControlPanel)_Panels.elementAt(group_index);
    } catch(ArrayIndexOutOfBoundsException err) {}
    
    if(p == null) {
      p = new AnimationControlPanel(group_name);
      // Grows the registry with 16 spare null slots past the index. For example, size 0 and index
      // 3 gives size 19, so nearby indexes fit without growing again.
      if(group_index >= _Panels.size())
	_Panels.setSize(group_index+16);
      _Panels.setElementAt(p,group_index);
    }
    return p;
  }
    
  //================================================================
  //   closeControlPanel  --  called when "exit" on frame for panel =
  //================================================================

  public static void closeControlPanel(int group_index) {
    AnimationControlPanel p = null;
    try {
      p = (AnimationControlPanel)_Panels.elementAt(group_index);
    } catch(ArrayIndexOutOfBoundsException err) {
      // This index was never allocated, so there is nothing to close.
      return;
    }
    
    if(p != null) {
      p.dispose();
      // Clearing the slot makes the next GetControlPanel call for this index build a fresh panel.
      _Panels.setElementAt(null,group_index);
    }
  }

  // ==================================================================
  //  addAnimation - add a submodule to synchronize with control panel =
  // ==================================================================
  public synchronized void addAnimation(AnimationStepper s)
    {
      _animations.addElement(s);
      // _dt keeps the smallest timestep of the animations. The panel then steps at the finest rate
      // any of its animations needs.
      float dt = s.getTimestep();
      if(dt < _dt)
	_dt = dt;
    }

  //============================================================================
  //  closeAnimation - close a window (usually watched animation)
  //============================================================================
  public synchronized int closeAnimation(AnimationStepper s)
    {
      _animations.removeElement(s);
      // run() takes the smallest timestep of the animations left at its next pass.
      _dt = Float.MAX_VALUE;
      // Returns how many animations remain, so the caller can tell when none are left.
      return _animations.size();
    }

  void setup_panels() {
    SimIO.print ("setup panels  *** ");
    setLayout (new GridLayout (2,1));
    JPanel buttonPanel = new JPanel (false);
    buttonPanel.setLayout (new FlowLayout());
      this.add(buttonPanel);
      JButton aButton;
    aButton = new JButton ("step");
      aButton.addActionListener (new StepAction());
    buttonPanel.add(aButton);

    aButton = new JButton ("reverse");
      aButton.addActionListener (new ReverseAction());
    buttonPanel.add (aButton);

    aButton = new JButton ("stop");
      aButton.addActionListener (new StopAction());
    buttonPanel.add (aButton);

    aButton = new JButton ("run");
      aButton.addActionListener (new RunAction());
    buttonPanel.add(aButton);

    JPanel infoPanel = new JPanel (false);
    infoPanel.setLayout (new FlowLayout());
      this.add(infoPanel);

    //** time display is an attribute value pair for aligning **
      _timeDisplay = AttributeValuePair.New("time",false,10);
    infoPanel.add(_timeDisplay);
  }

  public void showPanel() {
      // _timeDisplay doubles as the flag that the widgets exist, so they are built only once.
      if(_timeDisplay == null) {
        setup_panels();
      }

    if(_frame == null) {
      _frame = new JFrame (_group_name);
      _frame.setBackground(Color.lightGray);
      _frame.setContentPane(this);
      _frame.pack();
    }
    _frame.setVisible(true);
    // Does nothing if the animation thread is already running.
    start();
  }

  public void hidePanel() {
    // _frame is null if the panel was never shown.
    try {
      _frame.setVisible(false);
    } catch(NullPointerException err) {}
    stop();
  }

  public void dispose() {
    stop();
    try {
      _frame.setVisible(false);
      _frame.dispose();
    } catch(NullPointerException err) {}
  }

  //*************** Actions **************

  class StepAction implements ActionListener {
    /**
     * The button actions only set flags. The animation thread acts on them at its next tick.
     */
    public void actionPerformed (ActionEvent e) {
        _anim_control_mode = ANIM_STEP;
    }
  }

  class ReverseAction implements ActionListener {
    public void actionPerformed (ActionEvent e) {
      _forward_step = (!_forward_step);
    }
  }

  class StopAction implements ActionListener {
    public void actionPerformed (ActionEvent e) {
      _anim_control_mode = ANIM_PAUSE;
    }
  }

  class RunAction implements ActionListener {
    public void actionPerformed (ActionEvent e) {
      _anim_control_mode = ANIM_RUN;
    }
  }

  //*************** Animation Stuff **************

  public synchronized void start() 
  {
    if(_animThread == null)
      {
        // A panel stopped by hidePanel runs again, as a new one does.
        _anim_control_mode = ANIM_RUN;
        _animThread = new Thread(this);
        _animThread.start();
      }
  }

  public void stop() {
    if (_animThread != null) {
	// The running thread sees ANIM_EXIT, or that it is no longer _animThread, at its next check,
	// within about 200 ms, and returns. Clearing the field lets start() create a new thread.
	_anim_control_mode = ANIM_EXIT;
	_animThread = null;
    }
  }

  // min time unit for images -- min dt for all
  public float getTimestep() {
    // The list is copied under the lock, so the steppers are called without holding this monitor.
    // An empty list returns Float.MAX_VALUE.
    Vector l;
    synchronized(this) {
      l = (Vector) _animations.clone();
    }
    int i;
      float tmp;
      float dt = Float.MAX_VALUE;
    for(i = 0 ; i < l.size() ; i++) {
        tmp = ((AnimationStepper)l.elementAt(i)).getTimestep();
	if(tmp < dt)
	  dt = tmp;
    }
    return dt;
  }

  //## Rethink data modification
  // move all images to same time -- set by caller
  public int setGlobalImageTime(float time, boolean forward) {
    int stat;
    // The result stays 2 only if every animation reports 2 or more, meaning at its end. An empty
    // list also gives 2. Any status below 2 makes the result 0.
    int step_status = 2; // stop if everything is at the end
    Vector l;
    synchronized(this) {
      l = (Vector) _animations.clone();
    }
    for(int i = 0 ; i < l.size() ; i++) {
      stat = ((AnimationStepper)l.elementAt(i)).setAnimationTime(time,forward);
      if(stat < 2)	step_status = 0; // otherwise stay the same
    }
    //**   Update time display **
    //** _timeDisplay is an AttributeValuePair
    FormattedFloat fval = new FormattedFloat(time);
    String t = fval.toJavaFormatString(4);
    _timeDisplay.setValue(t);
    return step_status;
  }

  public void run() {
    boolean     restart  = true;
    boolean     stop     = false;
      int step_status;

    Thread curr_thread = Thread.currentThread();

    // Priority 4 is just below Thread.NORM_PRIORITY (5), so the animation yields to
    // normal-priority threads.
    curr_thread.setPriority(4);

    while(true) {
      if(_anim_control_mode == ANIM_EXIT || _animThread != curr_thread) {
        // thread status = dead   
	return;
      }
      
      // The timestep is retried on each pass until some animation supplies one.
      if(_dt == Float.MAX_VALUE) {
        _dt = getTimestep();
        // thread status = waiting
      }
      
      // The loop polls every 200 ms and makes at most one step per tick. An interrupt ends the
      // thread.
      try {Thread.sleep(200);} catch(InterruptedException e0) { return; }
      // thread status = ready (running)

      switch (_anim_control_mode) {
        case ANIM_STEP:
        case ANIM_RUN:
          if (_forward_step) {
            // The first forward tick after start, or after reaching the end, rewinds to time 0.
            // When every animation reports its end, the next tick pauses instead, and the
            // following run starts again from 0.
            if (restart) {
              _time   = 0;
              restart = false;
            } else if (stop) {
              _anim_control_mode = ANIM_PAUSE;
              stop    = false;
              restart = true;
            } else if (_dt != Float.MAX_VALUE) {
              _time += _dt; 
            }
          } else {
            // Going backward pauses at 0 and clamps at 0. For example, time 0.5 with dt 0.2 gives
            // 0.3, then 0.1, then 0, then a pause.
            if (_time == 0) {
              _anim_control_mode = ANIM_PAUSE;
            } else if (_time >= _dt) {
              _time -= _dt; 
            } else {
              _time = 0;
            }
          }
          step_status = setGlobalImageTime(_time,_forward_step);
          stop = (step_status == 2);
          // Step mode drops back to pause after one tick, so each press of "step" moves exactly
          // once.
          if (_anim_control_mode == ANIM_STEP) 
             _anim_control_mode = ANIM_PAUSE;
          break;

        case ANIM_PAUSE:
        default:
          break;
      }
    }
  }
}
