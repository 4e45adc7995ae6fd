/*
 * Carries one display event from a component to a DataDisplayListener: a point or region selection
 * with shift state, text input, a time change, or scale settings. Each constructor sets only its
 * kind's fields and the id that tells the kinds apart; the scale constructor leaves the id at 0.
 * Data coordinates, value and time are set afterwards through setters. valid() is true only for
 * ids above INVALID, so invalidate() marks an event as spent, and a scale event never counts as
 * valid.
 */
package welnovio.util;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.EventObject;

// ====================== DataDisplayEvent ======================

public class DataDisplayEvent extends EventObject
{
   public static final int FIRST_ID = 1500;
   public static final int INVALID = FIRST_ID;
   public static final int POINT_SELECTED  = 1501;
   public static final int REGION_SELECTED = 1502;     //## Rethink Region
   public static final int TEXT_INPUT      = 1503;

   protected int _x, _y, _id;   
   protected int _data_x, _data_y;
   protected float _value;
   protected int _width, _height;

   /**
    * Defaults to 1; only the point constructor sets it from the caller.
    */
   protected int _clickCount = 1;
   protected boolean _isShiftDown;

   protected boolean _autoScale;
   protected boolean _scaleFrame;

   protected double _scale;
   protected double _offset;

   protected float _time;

   protected String _text;
//================================================================
//  Constructor  - public   DataDisplayEvent
//================================================================

  public DataDisplayEvent(Component source,double scale, double offs,boolean auto,boolean frame)
    {
      super(source);
      _autoScale = auto;
      _scaleFrame = frame;
      _scale = scale;
      _offset = offs;
    }

  public DataDisplayEvent(Component source, int x, int y,int clickCount, boolean shiftDown)
    {
      super(source);
      _x = x;
      _y = y;
      _clickCount = clickCount;
      _id = POINT_SELECTED;
      _isShiftDown = shiftDown;
    }


//================================================================
//  Constructor  - public  DataDisplayEvent  - for a region event
//================================================================
  public DataDisplayEvent(Component source, int x, int y, int width, int height, boolean shiftDown)
    {
      super(source);
      _x = x;
      _y = y;
      _width = width;
      _height = height;
      _id = REGION_SELECTED;
      _isShiftDown = shiftDown;
    }


//================================================================
//  Constructor  - public  DataDisplayEvent  - for an text (ddf) event
//================================================================
  public DataDisplayEvent(Component source, String text)
    {
      super(source);
      _text = text;
      _id = TEXT_INPUT;
    }
//  -- Time change
  public DataDisplayEvent(Component source) 
    {
      super(source);
      // Id 1504, one above TEXT_INPUT, marks a time change; this class has no named constant for
      // it.
      _id = TEXT_INPUT+1;
    }


   public int getX() 
	{
	  return _x;
	}


   public float getValue()
       {
	   return _value;
       }

   public int getDataX() 
	{
	  return _data_x;
	}

   /**
    * Returns the same field as getDataX; setDataX and setDataWidth both write it.
    */
   public int getDataWidth()
	{
	  return _data_x;
	}

   public void setDataX(int x)
	{
	  _data_x = x;
	}

   /**
    * Sets the screen point and the value; the data coordinates stay as they were.
    */
   public void setPointData(int x, int y, float value)
       {
	   _x = x;
	   _y = y;
	   _value = value;
       }

   public void setDataWidth(int x)
	{
	  _data_x = x;
	}

   public int getWidth() 
	{
	  return _width;
	}

   public int getHeight()
       {
	  return _height;
	}

   public String getText()
       {
	  return _text;
	}

   public void setText(String s)
       {
	 _text = s;
       }

   public int getY() 
	{
	  return _y;
	}

   public int getDataY() 
	{
	  return _data_y;
	}

   /**
    * Returns the same field as getDataY; setDataY and setDataHeight both write it.
    */
   public int getDataHeight() 
	{
	  return _data_y;
	}

   public void setDataY(int y)
	{
	  _data_y = y;
	}

   public void setDataHeight(int y)
	{
	  _data_y = y;
	}

   /**
    * Same field as getValue, written by setPointData and setDataValue.
    */
   public float getDataValue()
	{
	  return _value;
	}

   public void setDataValue(float v)
	{
	  _value = v;
	}

  public Point getPoint()
    {
      return new Point(_x, _y);
    }

  public int getClickCount() {
    return _clickCount;
  }

  public boolean isShiftDown() {
    return _isShiftDown;
  }

  public int getDataDisplayEventID() {
    return _id;
  }

  /**
   * Built from the stored fields on each call, e.g. a region at (10,20) sized 30 by 40 gives
   * Rectangle(10,20,30,40).
   */
  public Rectangle getRegion() {
    return new Rectangle(_x, _y, _width, _height);
  }

   public final double getScaleFactor()    // min      / (max, 0, -min +1
       { return _scale; }

   public final double getOffsetFactor()   // offset   / (0, +min-1, 0)
       { return _offset; }

   public final boolean getAutoScale()     // min max at run time 
       { return _autoScale; }

   public final boolean getScaleFrame()    // use local frame min/max
       { return _scaleFrame; }

   public final float getTime()            // Accessor and Modifier
       { return _time; }

   public final void setTime(float time)            
       { _time = time; }
 
  /**
   * True for POINT_SELECTED, REGION_SELECTED, TEXT_INPUT and the time id 1504; false for INVALID
   * and for the 0 id a scale event has.
   */
  public final boolean valid() { return (_id > INVALID); }
  
  public final void invalidate() { _id = INVALID; }

}
