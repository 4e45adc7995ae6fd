/*
 * Plots one or more series of float samples as line graphs in a Swing component, with a labelled
 * grid, rubber-band zoom, step zoom and reset. The setDataValues overloads store Float values by
 * integer step index in one Vector per component, created by setComponent, and widen the shared
 * original x and y limits. The view limits xMin..xMax and yMin..yMax start equal to those limits;
 * the zoom methods narrow or widen them and reset restores them. paint renders each time into an
 * off-screen image: renderImage lays out margins, derives pixel ratios and tick intervals, draws
 * grid and labels, then calls drawGraph per component, which may widen the y limits and request
 * another repaint. Mouse press, drag and release record a selection rectangle that zoomIn later
 * turns into new view limits.
 */
package welnovio.TGraph;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JComponent;

import welnovio.util.DataEntry;
import welnovio.util.DataSet;
import welnovio.util.FormattedFloat;
import welnovio.util.SimIO;

class GraphCanvas extends JComponent implements MouseListener,MouseMotionListener {
  /**
   * Default colour for each component index, copied into graphColour by fullReset; its length caps
   * how many graphs fullReset can set up.
   */
  protected Color[] _Ccolor = { Color.red, Color.blue, Color.green,
                        Color.pink, Color.orange, Color.yellow, Color.magenta,
                        Color.cyan };
   
  static final boolean  DEBUG     = false;
  static final boolean  MOREDEBUG = false;
  /**
   * Precision passed to FormattedFloat when formatting both x and y tick labels.
   */
  static final int _precision = 4;
   
  /**
   * Pixel bounds of the plot frame, recomputed by renderImage on each render from the component
   * size and label sizes; the pixel mapping, tick drawing and mouse clamping all read them.
   */
  protected int         left,
      top,
      right,
      bot,	/* coordinates of graph paper drawing area */
      strHeight,
      strWidth;	/* sizes of strings in axis labels */
  protected FontMetrics fm;			/* Font metrics */
  public boolean        abbreviate = false;	/* Use K / M suffixes on the y axis */
	protected Color gridColour;				/* Different colours for different grid lines */
	protected Color gridHalfColour;
	protected Color gridQtrColour;
	
  /* Original and current plot ranges; xOrigMin = -Integer.MAX_VALUE marks "no data yet" */


  protected int xOrigMin = -Integer.MAX_VALUE,
      xOrigMax= -Integer.MAX_VALUE,
      xMin    = -9999,
      xOffset = 0,
      xMax,
      xRange;
  /**
   * xInc is the time per x step and, while negative, marks that no data has been loaded;
   * xScaleRatio and yScaleRatio are pixels per plot unit, and xScale and yScale are tick intervals
   * in plot units.
   */
  protected float yOrigMin = 0,
      yOrigMax = 1,
      yMin, yMax,
      yRange,
      yScale,
      xScale,
      xInc = -1,
      yScaleRatio,
      xScaleRatio;
  /* zoom step in pixels */
  protected int         zoomJumpX, zoomJumpY;

  /* corners of the zoom rectangle and the last dragged position */
  protected int         zX1, zX2, lzX;
  /**
   * zX1 and zY1 hold -1 when no selection rectangle is pending, which makes zoomIn fall back to
   * its default inset.
   */
  protected int         zY1, zY2, lzY;
  public boolean        zooming;	/* True if we're zooming */
  protected boolean     initialized;
  protected Color       graphColour[];		/* Graph colours */
  protected int         numGraphs, numComponents;
	String                param[], label[], scale[];
  /**
   * Bit flags per component; the DELTA bit makes drawGraph plot differences between successive
   * samples.
   */
  int flags[];
  static final int DELTA = 1;
  public String        brokenMsg;			/* Set by Break() */
  /**
   * One Vector of Float per component, indexed by x step; gaps hold null, and drawGraph draws
   * missing values at yOrigMin.
   */
  protected Vector      _data[];		/* Variable to put data values in */
  protected int time_units;

  /* units of the time axis */
  public static final int  SECONDS= 1;
  public static final int  DAYS   = 2;
  public static final int  MONTHS = 3;
  public static final int  YEARS  = 4;
  String lastXTick;	/* Last x Tick printed */
  int lastXTickPos;	/* last printed x Tick position in labels */

  /**
   * Buffer that paint renders into before copying to the screen; reallocated whenever the
   * component size changes.
   */
  private BufferedImage _offImg;

  /**
   * Fill colour used to clear the off-screen buffer before each render.
   */
  private Color _background = Color.white;


	/**
	 * The selection corners start at -1 so zoomIn uses its default inset; num must not exceed the
	 * length of _Ccolor, which fullReset indexes per graph.
	 */
	public GraphCanvas(int num) {		/* constructor - called with number of graphs being drawn */
		super();
		fullReset(num);
		zX1  = -1;
		zY1  = -1;
		lastXTick  = null;
		_data = new Vector[num];
	}

	/**
	 * The initialized flag stops repeated calls from setDataValues or setDimensions adding
	 * duplicate listeners that would handle every mouse event twice.
	 */
	public void init() {	/* registers the mouse listeners once */
		if(!initialized) {
			addMouseListener(this);
			addMouseMotionListener(this);
			initialized = true;
		}
	}	

	/**
	 * Fills the indices strictly between x0 and x1 with values on a straight line between the two
	 * end samples, which must already hold Floats. For v[2]=1 and v[6]=9, nelem is 4 and s is 2,
	 * so indices 3, 4 and 5 get 3, 5 and 7. Adjacent or reversed ends change nothing.
	 */
	public void interpolateDataValues(int component_index, int x0, int x1) {
		if(_data[component_index]==null) return;
		if  (x1 <= x0+1) return;
		Vector v = _data[component_index];

		float v0 = ((Float)v.get(x0)).floatValue();
		float v1 = ((Float)v.get(x1)).floatValue();

		int nelem = x1-x0;

		float s = (v1 - v0)/nelem;
		
		for  (int i = 1;  i < nelem;  i++){
			int index = i+x0;
			Float val = new Float(v0 + i*s);
			// Grows the vector to 16 slots past the index, padded with null, so setElementAt stays
			// in range.
			if  (index >= v.size()){
				v.setSize(index + 16);
			};
			v.setElementAt(val, index);
		}
		repaint();
	}

	/**
	 * Writes data[0..npoints-1] to indices x0 onward and logs them; indices below zero are
	 * dropped, so x0=-2 with five points keeps only the last three, at 0, 1 and 2. Does nothing
	 * until setComponent has created the component's vector.
	 */
	public void setDataValues(int component_index, int x0, int npoints, float[] data) {
		if(_data[component_index]==null) return;
		String outs = "Set data values: x0 = "+ x0 + ", npoints = " + npoints + ", data = ";
		Vector v   = _data[component_index];
		for(int i= 0; i<npoints;i++) {
			Float val = new Float(data[i]);
			int   index = i+x0;

			if  (index >= 0){
				// Pads with nulls up to the index so setElementAt has a slot; those nulls are the
				// gaps drawGraph treats as missing.
				if (index >= v.size()){
					for  (int j=v.size(); j<=index; j++){
						v.add(null);
					}
				}
				v.setElementAt(val, index);
				outs += val + ", ";
			}
		}
		SimIO.print(outs);
		repaint();
	}

	/**
	 * Reads one value per DataSet entry at the given array indices. The first entry fixes the step
	 * size xInc and makes its own step the x origin through xOffset, so labels computed as (x +
	 * xOffset) * xInc give back the time: for a first entry at time 5.0 with dt 0.5, xOffset is
	 * 10, and a later entry at 6.0 has relative x 2. Values are stored in entry order from the
	 * first entry's relative x. An entry with a different dt ends the call before anything is
	 * stored.
	 */
	public void setDataValues(int component_index, DataSet d, int arrayIndex0,
	                          int arrayIndex1, int arrayIndex2) {
		init();

    int start=0;
		int dsize = d.size();
		float[] data = new float[dsize];
		for(int i=0; i<=dsize; i++){
			DataEntry de = d.getEntry(i);
			if  (de != null){
				float value = de.getValue(arrayIndex0, arrayIndex1, arrayIndex2);
				float dt = de.dt();
				float time = de.time();
				// A zero step is treated as 1 so the division below stays finite.
				if  (dt == 0) dt=1;
				int xAbsolute = (int)(time/dt);
				SimIO.print("Adding data entry: time = " + time +  ",  dt = " + dt + ",  index0 = "
						+ arrayIndex0 + ", val = " + value);
				// The sentinel left by fullReset means no data yet, so this entry sets the step
				// size, the x origin and both y limits.
				if  (xOrigMin == -Integer.MAX_VALUE){
					xInc = dt;
					xOffset = xAbsolute;

					xMin = 0;
					xOrigMin = 0;
					yMin = value;
					yOrigMin = value;
					yMax = value;
					yOrigMax = value;
				} else if  (xInc != dt) {
					SimIO.print("Graph viewer can't handle "
							+ "variable timesteps: "
							+ xInc + " vs " + dt);
					return;
				}

				int xRel = xAbsolute - xOffset;
				if  (i == 0) start = xRel;
				xMax = xRel;
				xOrigMax = xRel;
				if(yOrigMin > value) {
					yOrigMin = value;
					yMin = value;
				}
				if(yOrigMax < value) {
					yOrigMax = value;
					yMax = value;
				}
				data[i]= value;
			}
		}
		setDataValues(component_index, start, dsize, data);
	}
	
	/**
	 * Loads entries that each hold a block of values starting at step time/dt; each entry's min
	 * and max widen the y limits, and xMax grows to the block's last step. A negative xInc marks
	 * the first load, which also sets xMin from the first block's step. Needs the component's
	 * vector from setComponent, and a dt differing from the first one stops the load.
	 */
	public void setDataValues(int component_index, DataSet d) {
		init();
		for(int i=0; i<=d.size(); i++){
			DataEntry de = d.getEntry(i);
			if  (de != null){
				SimIO.print("Adding data entry: time = " + de.time() +  ",  dt = " + de.dt());
				int start = (int) ( de.time()/de.dt());
				if  (xInc <  0){
					xInc = de.dt();
					xMin = start;
					xOrigMin = start;
					yMin = de.min();
					yOrigMin = yMin;
					yMax = de.max();
					yOrigMax = yMax;
				} else if  (xInc != de.dt()) {
					SimIO.print("Graph viewer can't handle "
							+ "variable timesteps: "
							+ xInc + " vs " + de.dt());
					return;
				}

				// Only blocks that begin at or after the component's last point are added, so a
				// DataSet passed again does not overwrite earlier points.
				if  (start >= _data[component_index].size()){
					float[] data = de.getValues();
					xMax = Math.max(xOrigMax, start + de.dataSize() -1);
					xOrigMax = xMax;
					if(yOrigMin > de.min()) {
						yMin = de.min();
						yOrigMin = yMin;
					}
					if(yOrigMax < de.max()) {
						yMax = de.max();
						yOrigMax = yMax;
					}
					setDataValues(component_index, start, de.dataSize(), data);
				}
			}
		}
	}

	/**
	 * Takes one value per entry from the given row and column, stores it at step time/dt and fills
	 * the steps skipped since the previous point by linear interpolation. For a previous point at
	 * step 3 holding 1 and a new one at step 7 holding 5, steps 4, 5 and 6 get 2, 3 and 4.
	 */
	public void setDataValues(int component_index, DataSet d, int row, int col) {
		init();
		float[] data = new float[1];
		for(int i=0; i<=d.size(); i++){
			DataEntry de = d.getEntry(i);
			if  (de != null){
				SimIO.print("Adding data entry: time = " + de.time() 
						+  ",  dt = " + de.dt());
				int time_index = (int) ( de.time()/de.dt());
				data[0]= d.getValue(row, col, de);

				if  ( xInc <  0 ) {
					xInc = de.dt();
					xMin = time_index;
					xOrigMin = time_index;
					yMin = data[0];
					yOrigMin = yMin;
					yMax = data[0];
					yOrigMax = yMax;
				} else if  (xInc != de.dt()) {
					SimIO.print("Graph viewer can't handle "
							+ "variable timesteps: "
							+ xInc + " vs " + de.dt());
					return;
				}

				// xOrigMax still holds the previous point's step here, so it is captured before
				// being overwritten to know where the gap starts.
				int old_time_index = xOrigMax;
				xMax = time_index;
				xOrigMax = time_index;
				if(yOrigMin > data[0]) {
					yMin = data[0];
					yOrigMin = yMin;
				}

				if(yOrigMax < data[0]) {
					yMax = data[0];
					yOrigMax = yMax;
				}
				setDataValues(component_index, time_index, 1, data);
				// A negative xOrigMax, such as the sentinel set by fullReset, means there is no
				// previous point to join.
				if  (old_time_index >= 0){ 
					interpolateDataValues(component_index, old_time_index, time_index);
				}
			}
		}
	}

	/**
	 * Sets view and original limits together, so reset later returns to exactly these values.
	 */
	public void setDimensions(int t0, int tf, float dt, float ymin, float ymax, int units) {
		init();
    xMin = t0;
		xOrigMin = t0;
    xMax = tf;
		xOrigMax = tf;
    yMin = ymin;
		yOrigMin = ymin;
    yMax = ymax;
		yOrigMax = ymax;
    xInc = dt;
    time_units = units;
		repaint();
	}

	/**
	 * Creates a fresh empty vector for the component, discarding any values it held, and names it,
	 * which makes drawGraph draw it. Only the listed lower-case colour names are recognised; any
	 * other keeps the current colour. Indices at or beyond numGraphs are ignored.
	 */
	public void setComponent(int component_index, String color, String name) {
		if  (component_index < numGraphs) {
			int dataSize = xOrigMax - xOrigMin;
			_data[component_index]  = new Vector();
			label[component_index]  = name;
			if ("red".equals(color)) {
				graphColour[component_index] = Color.red; 
			}	else if ("blue".equals(color)) {
				graphColour[component_index] = Color.blue;
			}	else if ("cyan".equals(color)) {
				graphColour[component_index] = Color.cyan;
			}	else if ("green".equals(color)) {
				graphColour[component_index] = Color.green;
			}	else if ("pink".equals(color)) {
				graphColour[component_index] = Color.pink;
			}	else if ("orange".equals(color)) {
				graphColour[component_index] = Color.orange;
			}	else if ("yellow".equals(color)) {
				graphColour[component_index] = Color.yellow;
			}	else if ("magenta".equals(color)) {
				graphColour[component_index] = Color.magenta;
			}
			if  (component_index >= numComponents) {
				numComponents = component_index + 1;
			}
		}
	}

	/**
	 * Reallocates the per-component arrays for num graphs, marks every component "(unused)" so
	 * drawGraph skips it, restores the no-data sentinels and resets the view; the vectors in _data
	 * are left untouched.
	 */
	public void fullReset(int num) {	/* Completely reset all fields */
		numGraphs   = num;
		label       = new String[numGraphs];
		param       = new String[numGraphs];
		scale       = new String[numGraphs];
		flags = new int[numGraphs];
		graphColour = new Color[numGraphs];
		for(int i = 0; i < num; i++) {
			label[i]       = "(unused)";
			param[i]       = Integer.toString(i);
			scale[i]       = "1";
			flags[i] = 0;
			graphColour[i] = _Ccolor[i];
		}
		xOrigMin = -Integer.MAX_VALUE;
		xOrigMax = -Integer.MAX_VALUE;
		yOrigMin = 0;
		yOrigMax = 1;
		reset();
	}

  /**
   * Order matters: margins come from font metrics first, then pixel ratios and tick intervals from
   * the view limits, and only then can grid, labels and graphs be mapped to pixels.
   */
  public void renderImage(Graphics2D g) {
    g.setColor(Color.black);
    fm        = getFontMetrics( getFont() );

    if  (fm == null) {
      strWidth  = 30;
      strHeight = 20;
    } else {
    	/* determine length of string representing number in y axis */
      Float F = new Float(yMax/3.0);
      String s = F.toString();
      strHeight = fm.getHeight();	/* height of string */
      strWidth  = fm.stringWidth(s);
    }
    // Leaves 30 pixels below the frame for the x labels, which xTickMark draws 20 pixels under
    // bot.
    right       = getSize().width  - 10;
    bot         = getSize().height - 30;
    top         = 10 + strHeight/3;
    left        = 15+strWidth;
    g.drawLine(left, top, left, bot);
    g.drawLine(left, bot, right, bot);
    g.drawLine(left, top, right, top);
    g.drawLine(right, top, right, bot);
		
		Color bg = getBackground();
		if (bg == null) bg = Color.gray;
		// Grid colours blend toward the background: the half-grid colour lies one third of the way
		// from the background to the darker grid colour.
		gridColour = bg.darker();
		gridHalfColour = new Color((gridColour.getRed() + 2*bg.getRed())/3,
															 (gridColour.getGreen() + 2*bg.getGreen())/3,
															 (gridColour.getBlue() + 2*bg.getBlue())/3);
		gridQtrColour = new Color((gridHalfColour.getRed() + 2*bg.getRed())/3,
															(gridHalfColour.getGreen() + 2*bg.getGreen())/3,
															(gridHalfColour.getBlue() + 2*bg.getBlue())/3);

    // Ranges and scales
    if  (yMax == yMin){ 
      // Equal limits would make yRange zero and the pixel ratio infinite, so the range is opened
      // by 0.5 on each side.
      yMax += 0.5f;
      yMin -= 0.5f;
    }
    yRange= yMax - yMin;
    yScaleRatio = (float)(bot-top)/yRange;
    yScale= determineYTickInterval(yRange);
    // NaN when the padding above is lost on large equal limits.
    if  (yScale == 0 || Float.isNaN(yScale)) {
      SimIO.print("Uncommensible Y scale: ymax = "
                  + yMax
                  + " ymin = "
                  + yMin);
      return;
    }

    // x limits
    xRange = xMax - xMin;
    // When xMax equals xMin this ratio is infinite, and the x ticks below are skipped.
    xScaleRatio = (float)(right - left)/xRange;
    xScale = determineXTickInterval(xRange);
		
    /* Step used when zooming in or out */
    zoomJumpX= (right - left)/10;
    zoomJumpY= (bot - top)/10;

		/* Draw x grid values */
    try {
      if  ( ! Float.isInfinite(xScaleRatio)) {
        for(float xg = xMin; xg <= xMax; xg += xScale) {
          int x = xPlotToPixel(xg);
          // Tick positions are relative steps; adding xOffset and multiplying by xInc turns them
          // back into times for the label.
          float value = (xg + xOffset)*xInc;
          xTickMark(g, x, value, 0);
        }
        /* Draw half-grid lines */
        for (float xg = xMin + xScale/2; xg <= xMax; xg += xScale) {
          int x = xPlotToPixel(xg);
          float value = (xg + xOffset)*xInc;
          // Half-grid ticks lie midway between main ticks and are passed level 1, so xTickMark
          // draws them fainter and without a label.
          xTickMark(g, x, value, 1);
        }
      }
    } catch (Exception ex) {
      SimIO.print("X tick mark exception " + ex);
			ex.printStackTrace();
    } 

    SimIO.print("Generating y tick marks ( "
                + Float.toString(yMin)
                + ", "
                + Float.toString(yMax)
                + ", "
                + Float.toString(yScale)
                + ") ");
    if  ( yScale < 0 ) {
      SimIO.print(" error: Illegal yScale: "
                  + Float.toString(yScale));
      return;
    }

    // A tick interval below the float resolution at yg no longer moves yg, which ends the ticks.
    for(float yg = yMin; yg <= yMax && yg + yScale > yg; yg += yScale) {
      yTickMark(g, yPlotToPixel(yg), yg, false);
    }
    /* Draw half-grid lines */
    for (float yg = yMin + (yScale/2); yg <= yMax && yg + yScale > yg; yg += yScale) {
      yTickMark(g, yPlotToPixel(yg), yg, true);
    }
    // The zero line is drawn only when zero lies strictly inside the frame; with a limit exactly
    // at zero it would sit on the frame edge.
    if (yMin != 0 && yMax != 0) {
      g.setColor(Color.black);
      int zeroLine = yPlotToPixel(0);
      if ((zeroLine > top) && (zeroLine < bot)) {
	g.drawLine(left, zeroLine, right, zeroLine);
      }
    }
    // Draw every graph
    for(int i = 0; i < numGraphs; i++) {
      drawGraph(g, i);
    }
  }


	/**
	 * Draws one component as joined segments over the current x view, then its name in brackets at
	 * the top right, stacked by index. The scale string is parsed as an integer multiplier, or 1
	 * if it is not one. A value outside the original y limits widens them to a power of ten and
	 * requests a repaint so the next render uses them; the view limit follows only if it was not
	 * zoomed on that side.
	 */
	private void drawGraph(Graphics2D g, int which)  {
		Float f;
		int plotX, plotY, lastX = -1, lastY = -1, myScale;
		float y, lastYDatum;
		boolean graphDeltas;
		boolean limitsChanged = false;
		String s;
		int w, h;

		lastYDatum = 0;
		if (label[which].equals("(unused)"))
			return;
		try {
			graphDeltas = ((flags[which] & DELTA) != 0);
		} catch (NullPointerException ex) {
			return;
		}

		try {
			myScale = Integer.parseInt(scale[which]);
		} catch (NumberFormatException ex) {
			myScale = 1;
		}

    g.setColor(graphColour[which]);

    // In delta mode the first point needs the sample before xMin; failing that it uses xMin
    // itself, then index 1, and without any of them the graph is not drawn.
    if  (graphDeltas){
      try {
				f = (Float) _data[which].elementAt(xMin-1);
      } catch (Exception ex) {
				try {
					f = (Float) _data[which].elementAt(xMin);
				} catch (Exception ex2) {
					try {
					  f = (Float) _data[which].elementAt(1);
					} catch (Exception ex3) {
						return;
					}
				}
      }
      lastYDatum = f.floatValue();
    }

    for(int x = xMin; x <= xMax; x++) {
      try {
				// Indices past the end and null gaps throw here and are caught below.
				f  = (Float) _data[which].elementAt(x);
				y  = f.floatValue();
				if  (graphDeltas) {
				  float tmp = y;
				  y = y - lastYDatum;
				  lastYDatum = tmp;
				}
				y *= myScale;
      } catch (Exception ex) {
				y = yOrigMin;			/* Rather than breaking off the graph at an undetermined point, draw a straight line to a defined zone */
      }
      if  (y < yOrigMin) {
        float  py = prettifyYRange(y);
        // A positive value takes the power of ten below it, e.g. 1 for 3.
        if  (py > y) py /= 10;
        if  (yMin == yOrigMin)
          yMin = py;
        yOrigMin        = py;
        limitsChanged= true;
      }
      if (y > yOrigMax) {
        float py = prettifyYRange(y);
        // A negative value takes the power of ten above it, e.g. -1 for -3.
        if (py < y) py /= 10;
        if (yMax == yOrigMax)
          yMax = py;
        yOrigMax = py;
        limitsChanged = true;
      }
      plotX = xPlotToPixel(x);
      plotY = yPlotToPixel(y);
      /* Clamp to the drawing area */
      if (plotY < top)
				plotY = top;
      if (plotY > bot)
				plotY = bot;
      // The first point becomes a zero-length segment so later points have a previous point to
      // join.
      if (lastX == -1) {
				lastX = plotX;
				lastY = plotY;
      }
      g.drawLine(lastX, lastY, plotX, plotY);
      lastX = plotX;
      lastY = plotY;
    }
    s = "[" + label[which] + "]";
    h = fm.getHeight() + 1;
    w = fm.stringWidth(s);
    g.drawString(s, right - w, top + h * which);
    if  (limitsChanged) {
      repaint();
    }
  }


	/**
	 * 60/xScaleRatio is the plot distance spanned by 60 pixels, so the division counts ticks: 600
	 * pixels over a range of 100 gives a ratio of 6, 10 ticks and an interval of 10. xScaleRatio
	 * must be set before this runs.
	 */
	float determineXTickInterval(float xRange) {	/* roughly one tick every 60 pixels */
		return xRange/Math.round(xRange/(60/xScaleRatio));
	}

	/**
	 * Starts near one tick per 60 pixels and counts down, while the count stays above one tick per
	 * fifth of the plot height (about 5), until it divides yRange. For a 420-pixel plot with
	 * yRange 100 it tries 7, then 6, stops at 5 and returns 20.
	 */
	float determineYTickInterval(float yRange) {	/* roughly one tick every 60 pixels, preferring even divisions */
		int i = Math.round(yRange/(60/yScaleRatio));
		
		while (i > Math.round(yRange/((bot - top)/5/yScaleRatio)) && i > 0) {
			if (yRange % i == 0)
				break;
			i--;
		}
		return yRange/i;
	}

	/**
	 * Pixel rows grow downward, so y is flipped: yMin maps to bot and larger values move up.
	 */
	int yPlotToPixel(float plotY) {
		return (int) (bot - (plotY - yMin) * yScaleRatio);
	}
	int xPlotToPixel(float plotX) {
		return (int) (left + (plotX - xMin) * xScaleRatio);
	}

	/**
	 * Rounds the magnitude to a power of ten and keeps the sign. 37 gives 100, 0.037 gives 0.1,
	 * -250 gives -1000, 0 gives 0, and exact powers are returned unchanged.
	 */
	float prettifyYRange(float y) {
		float newy = 1;
		boolean  neg;

		if  (y == 0) return 0;

		if  (y < 0) {
			neg = true; 
			y   = -y;
		} else neg = false;
		while  (newy < y){
			if  (newy*10 > y) return (neg) ? -1*(newy*10) : newy*10;
			else newy *= 10;
		}
		while  (!(newy/10 < y)){
			newy /= 10;
		}
		return (neg) ? -1*newy : newy;
	}
	/**
	 * With abbreviate set, values over a million are shown in millions to one decimal, so
	 * 2,345,678 becomes 2.3 with an M, and values over a thousand in thousands, so 4,560 becomes
	 * 4.6 with a K; negatives are never abbreviated. Grid lines exactly on the frame edges are
	 * skipped, and half ticks get only a faint line with no stub or label.
	 */
	void yTickMark(Graphics g, int y, float val, boolean isSubTick) {
		String s;
		FormattedFloat i, mmms;

		if (abbreviate == true) {
			if (val > 1000000.0f)	{			/* Standard Kilo / Mega formating */
				mmms = new FormattedFloat(Math.round(val / 100000.0)/10.0);
				s = mmms.toJavaFormatString(_precision) + "M";
			} else if (val > 1000.0f)
				{
					mmms = new FormattedFloat(Math.round(val / 100.0)/10.0);
					s = mmms.toJavaFormatString(_precision) + "K";
				}
			else {
				i = new FormattedFloat(val);
				s = i.toJavaFormatString(_precision);
			}
		} else {
			i = new FormattedFloat(val);
			s = i.toJavaFormatString(_precision);
		}
		if ((y != top) && (y != bot)) {
			if (isSubTick)
				g.setColor(gridHalfColour);
			else
				g.setColor(gridColour);
			g.drawLine(left + 1, y, right - 1, y);
		}
		g.setColor(Color.black);
		if (! isSubTick) {
			g.drawLine(left - 5, y, left, y);
			g.drawString(s, 5, y + strHeight/2); 
		}
	}

 /**
  * Rendering off-screen and copying with one drawImage keeps a half-drawn frame off the screen;
  * nothing is drawn while the component has no area.
  */
 public void paint(Graphics g) {
   Graphics2D g2 = createGraphics2D(g);
   if(g2 == null) return;

   renderImage(g2);

   g2.dispose();

   if(_offImg != null) {
     if(isShowing()) {
     g.drawImage(_offImg, 0, 0, this);
     };
   };
 };

 /**
  * Returns null when the size is zero or createImage gives no image, as it can before the
  * component is displayable; otherwise a Graphics2D on a freshly cleared buffer, which the caller
  * disposes.
  */
 public Graphics2D createGraphics2D(Graphics g) {
   Graphics2D g2 = null;
   int width = getSize().width;
   int height = getSize().height;
   if(width > 0 && height > 0) {
     if((_offImg == null) ||
        (_offImg.getWidth() != width) ||
        (_offImg.getHeight() != height)) {
       _offImg = (BufferedImage)(createImage(width, height));
     };
     if(_offImg != null) {
       g2 = _offImg.createGraphics();
       g2.setBackground(_background);
       g2.clearRect(0, 0, width, height);
     };
   } else {
     return null;
   };
   return g2;
 };

	/**
	 * A stored position of 0 switches off xTickMark's distance check.
	 */
	void clearLastXTick() {	/* forgets the last drawn x tick */
		lastXTick = "";
		lastXTickPos = 0;
	}

	/**
	 * Skips a tick within 10 pixels of the last drawn one or carrying the same label, which drops
	 * crowded ticks and ticks whose values format to the same text. The last tick is remembered
	 * across calls and renders until clearLastXTick runs.
	 */
	void xTickMark(Graphics g, int x, float value, int subTickLevel) {
		FormattedFloat f= new FormattedFloat(value);
    String s = f.toJavaFormatString(_precision);

		/* Trap duplicate ticks */
		if (lastXTickPos > 0 &&
				x < lastXTickPos + 10 && x > lastXTickPos - 10)	/* If last tick was drawn within 10 pixels on either side */
			return;

		if (lastXTick != null && lastXTick.equals(s))
			return;
		lastXTick = s;
		lastXTickPos = x;
		
    if  (fm == null) {
      strWidth = 30;
    } else strWidth  = fm.stringWidth(s);
		
		if (x != left && x != right) {
			if (subTickLevel > 0)
				g.setColor(gridHalfColour);
			else
				g.setColor(gridColour);
			g.drawLine(x, top + 1, x, bot - 1);
		}
		// Half ticks get a grid-coloured stub and no label; main ticks get a black stub and a
		// centred label.
		if (subTickLevel > 0) {
			g.setColor(gridColour);
		} else
			g.setColor(Color.black);
		g.drawLine(x, bot, x, bot + 5);
		if (subTickLevel == 0) {
			g.drawString(s, x - strWidth/2, bot + 20);
		}
		g.setColor(Color.black);
	}


	/**
	 * Stores the message under the component's lock, replacing any earlier one.
	 */
	public synchronized void Break(String msg) {
		brokenMsg = msg;
	}
			



	/**
	 * In XOR mode against the background, drawing the same rectangle twice restores the pixels,
	 * which is how the rubber band is erased. The corners are ordered so width and height are
	 * non-negative, as drawRect expects.
	 */
	protected void xorZoomRect(int x1, int y1, int x2, int y2) {
		Graphics g;

		g = getGraphics();
		g.setXORMode(getBackground());

		int x = x1, xw = x2-x1;
		if (x2 < x1) {
			x = x2; xw = x1-x2;
		}
		int y = y1, yw = y2-y1;
		if (y2 < y1) {
			y = y2; yw = y1-y2;
		}
		g.drawRect(x, y, xw, yw);
		g.setColor(getForeground());
		g.setPaintMode();
		g.dispose();
	}

	/**
	 * Maps the selected rectangle's pixel corners back to plot values as the new view. With no
	 * selection it insets one zoom step on each side: for left 50, right 650 and x from 0 to 100
	 * (6 pixels per unit, step 60) the new x view is 10 to 90.
	 */
	public void zoomIn() {
	    if  (zX1 == -1 || zY1 == -1) {
	    	zX1 = left + zoomJumpX;
	    	zX2 = right - zoomJumpX;
	    	zY1 = top  + zoomJumpY;
	    	zY2 = bot  - zoomJumpY;
	    }
	    int tmp;
	    if  (zX2 < zX1) {
	    	tmp = zX2; zX2 = zX1; zX1 = tmp;
	    }
	    if  (zY2 < zY1) {
	    	tmp = zY2; zY2 = zY1; zY1 = tmp;
	    }
	    // xMax and yMax are computed first because their formulas need the old xMin and yMin,
	    // which the following lines replace.
	    xMax = (int)((zX2 - left)/xScaleRatio + xMin);
	    xMin = (int)((zX1 - left)/xScaleRatio + xMin);
	    // The top pixel row zY1 gives the new yMax, since pixel y grows downward.
	    yMax = (bot - zY1)/yScaleRatio + yMin;
	    yMin = (bot - zY2)/yScaleRatio + yMin;
	    zY1  = -1; 
	    lzY  = -1;
	    zX1  = -1; 
	    lzX  = -1;
	    zooming = false;
	    repaint();
	}

	public void zoomOut() {
		// Widens by one zoom step of pixels on each side. xMin is clamped at 0, and yMin too unless
		// the view or the data reaches below 0; equal x bounds are pulled apart so xRange is never 0.
		xMin = (int) Math.max(0, xMin - zoomJumpX/xScaleRatio);
		xMax += (int) (zoomJumpX/xScaleRatio);
		if (xMin == xMax) {
			if (xMin > 0)
				xMin--;
			else
				xMax++;
		}
		yMin = (Math.min(yMin, yOrigMin) < 0) ? yMin - zoomJumpY/yScaleRatio : Math.max(0, yMin - zoomJumpY/yScaleRatio);
		yMax += zoomJumpY/yScaleRatio;
		zooming = false;
		repaint();
	}
	
	/**
	 * Equal original x limits, as with the no-data sentinel, give a view of 0 to 1 so xRange is
	 * not zero.
	 */
	public void reset() {
		if (xOrigMin == xOrigMax) {	/* Entirely blank graph */
			xMin = 0;
			xMax = 1;
		} else {
			xMin = xOrigMin;	/* Go back to default scaling */
			xMax = xOrigMax;
		}
		yMin = yOrigMin;
		yMax = yOrigMax;
		repaint();
	}

	/* mouse listener methods - called automatically by Java - prompted by mouse action */
	public void mouseDragged(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();

		// Erases the previous rubber band by drawing it again in XOR mode, then draws one to the
		// clamped pointer and remembers that corner for the next erase.
		xorZoomRect(zX1, zY1, lzX, lzY);
		zooming = true;
		x = Math.max(x, left);
		x = Math.min(x, right);
		y = Math.max(y, top);
		y = Math.min(y, bot);
		xorZoomRect(zX1, zY1, x, y);
		lzX = x;
		lzY = y;
	}

	public void mouseMoved(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}

	/**
	 * A rectangle still on screen from an earlier drag is erased first; the new corner is clamped
	 * into the frame so zoom limits stay inside the view.
	 */
	public void mousePressed(MouseEvent e) {	/* Wait for a drag */
		int x = e.getX();
		int y = e.getY();

		if (zX1 != -1 && zY1 != -1) {
			xorZoomRect(zX1, zY1, zX2, zY2); 
		}
		zX2 = -1;
		zY2 = -1;
		zooming = false;

		x = Math.max(x, left);
		x = Math.min(x, right);
		y = Math.max(y, top);
		y = Math.min(y, bot);
		zX1 = x;
		lzX = x;
		zY1 = y;
		lzY = y;
	}

	/**
	 * Releasing in the same column or row as the press counts as a click and drops the selection;
	 * otherwise the clamped corner completes it for zoomIn. The comparison uses the unclamped
	 * position.
	 */
	public void mouseReleased(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();

		Graphics g = getGraphics();

		if (x == zX1 || y == zY1) {
			zX2 = -1;
			zX1 = -1;
			zY2 = -1;
			zY1 = -1;
		} else {
			x = Math.max(x, left);
			x = Math.min(x, right);
			y = Math.max(y, top);
			y = Math.min(y, bot);
			zX2 = x;
			zY2 = y;
		}
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}	
}
