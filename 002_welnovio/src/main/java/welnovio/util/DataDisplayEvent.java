/*
 * Carries one display interaction, a point click, region drag, text entry or scale change, to
 * DataDisplayListener methods. Each constructor fills only the fields its kind needs and sets the
 * id that valid tests; data coordinates, value and time are filled in afterwards with setters.
 */
package welnovio.util;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.EventObject;

public class DataDisplayEvent
extends EventObject
{
  /**
   * IDs count up from FIRST_ID, and valid accepts only IDs above INVALID, so 1501 to 1504 pass
   * while 1500 and the default 0 do not.
   */
  public static final int FIRST_ID = 1500;
  public static final int INVALID     = FIRST_ID;
  public static final int POINT_SELECTED  = FIRST_ID + 1;
  public static final int REGION_SELECTED = FIRST_ID + 2;
  public static final int TEXT_INPUT      = FIRST_ID + 3;
  protected int _x, _y, _data_x, _data_y;
  protected float _value;
  protected int _width, _height;
  
  protected int _id;
  protected boolean _isShiftDown;
  /**
   * Defaults to one so region and text events report a single click.
   */
  protected int _clickCount = 1;

  protected boolean _autoScale;
  protected boolean _scaleFrame;    // if true, set scale and offset
  protected double _scale;
  protected double _offset;

  protected float _time;
  protected String _text;

  public DataDisplayEvent(Component source)
  {
    super(source);
    // One past TEXT_INPUT, 1504, so an event built this way is valid yet matches none of the named
    // kinds.
    _id = TEXT_INPUT+1;
  }

  public DataDisplayEvent(Component source, 
			  double scale, double offset,
			  boolean autoScale, boolean scaleFrame)
  {
    // No id is set here, so _id stays 0 and valid returns false for a scale event.
    super(source);
    _autoScale = autoScale;
    _scaleFrame = scaleFrame;
    _scale = scale;
    _offset = offset;
  }
  
  public DataDisplayEvent(Component source, 
		       int x, int y, int width, int height,
		       boolean isShiftDown)
  {
    super(source);
    _x = x; _y = y;
    _width = width; _height = height;
    _id = REGION_SELECTED;
    _isShiftDown = isShiftDown;
  }

  public DataDisplayEvent(Component source, int x, int y, int clickCount,
			  boolean isShiftDown)
  {
    super(source);
    _x = x; _y = y;
    _clickCount = clickCount;
    _id = POINT_SELECTED;
    _isShiftDown = isShiftDown;
  }

  public DataDisplayEvent(Component source,
			  String s)
  {
    super(source);
    _text = s;
    _id = TEXT_INPUT;
  }

  public final boolean getAutoScale()
  { return _autoScale; }

  /**
   * Data height and width share storage with data Y and X: setDataWidth(5) makes getDataX return
   * 5.
   */
  public int    getDataHeight() 
  {return _data_y; }

  public int    getDataWidth() 
  { return _data_x; }

  public int    getDataX() 
  { return _data_x; }

  public int    getDataY() 
  { return _data_y; }

  public float getDataValue()
  { return _value; }
  
  public int    getClickCount() 
  { return _clickCount; }
 
  public int getDataDisplayEventID()
  { return _id; }

  public int    getHeight() 
  { return _height; }
  
  public final double getOffsetFactor() { return _offset; }

  /**
   * Point and region are new objects on each call, so changing them leaves the event untouched.
   */
  public Point  getPoint() { return new Point(_x, _y); }

  public Rectangle  getRegion() 
  { return new Rectangle(_x, _y, _width, _height); }

  public final double getScaleFactor() { return _scale; }

  public final boolean getScaleFrame()
  { return _scaleFrame; }

  public String getText()
  { return _text; }

  public final float getTime()
  { return _time; }

  public float getValue()
  { return _value; }
  
  public int getWidth() { return _width; }
  public int getX() { return _x; }
  public int getY() { return _y; }

  // do not construe as set _id to none ;
  // instead, invalidate or make invalid
  public final void invalidate()
  { _id = INVALID; }
  
  public boolean isShiftDown() 
  {return _isShiftDown;}

  public void setDataHeight(int y) { _data_y = y; }
  
  public void setDataValue(float v) { _value = v; }

  public void setDataWidth(int x) { _data_x = x; }
  
  public void setDataX(int x) { _data_x = x; }
  
  public void setDataY(int y) { _data_y = y; }

  /**
   * Sets the screen point, not the data coordinates, along with the value.
   */
  public void setPointData(int x, int y, float value)
  {
    _x = x;
    _y = y;
    _value = value;
  }

  public void setText(String s)
  { _text = s; }

  public final void setTime(float time)
  { _time = time; }

  public final boolean valid()
  { return _id > INVALID; }
}
