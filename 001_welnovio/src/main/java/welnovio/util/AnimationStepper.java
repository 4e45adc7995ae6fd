package welnovio.util;

//************** Module Interface ***************

//## rethink
//** Refine interface - would make a reasonable window part

//** This is the interface used by the Control Panel **
//** Several methods do the same thing but are used differently **

public interface AnimationStepper
{
  public void   stepAnimation();
  public void   runAnimation();
  public void   pauseAnimation();
  public void   setAnimationIndex(int i);    // e.g. time from data base
  /**
   * A return of 2 or more tells the control panel this animation is at its end. Anything below 2
   * keeps the run going.
   */
  public int    setAnimationTime(float t, boolean forward);
  public float  getTime();
  public float  getTimestep();
  public float  getBaseTimestep();
}
