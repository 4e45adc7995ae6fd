package welnovio.TGraph;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import welnovio.util.FormattedFloat;
import welnovio.util.SimIO;

/**
 * A GraphCanvas displays and zooms in on a graph of several lines
 *	with axis labels. 
 */
class GraphCanvas extends Canvas
       implements MouseListener, MouseMotionListener
{
	/**
	 * Default line colours by graph index; fullReset reads _Ccolor[i], so it accepts at most eight
	 * graphs.
	 */
	protected Color[] _Ccolor={ Color.red, Color.blue, Color.green, Color.pink, Color.orange, Color.yellow, Color.magenta, Color.cyan };

	// Enables debugging output.
	final static boolean	DEBUG  = false;

	// Enables very verbose debugging output.
	final static boolean	MOREDEBUG  = false;

        /**
         * Precision variable to get nice looking graph
         */
        final static int _precision = 4;


	/**
	 * X position of RHS of graph panel.
	 */
	protected int		right;

	/**
	 * X position of LHS of graph panel.
	 */
	protected int		left;

	/**
	 * Y position of bottom of graph panel.
	 */
	protected int		bot;

	/**
	 * Y position of top of graph panel.
	 */
	protected int		top;

	/**
	 * Font to draw legends and scales with.
	 */
	protected FontMetrics	fm;

	/** 
	 * A flag which determines whether labels will be printed as 
	 * xxK or xxxxxx.
	 */
	public boolean		abbreviate = true;

	/**
	 * Computed space taken up by a legend string.
	 */
	protected int		strHeight, strWidth;

	/**
	 * Colours to use for the grid at various levels
	 */
	protected Color		gridColour, gridHalfColour, gridQtrColour;

	/**
	 * Lower limit of x plot.
	 */
	protected int		xOrigMin; 

	/**
	 * Upper limit of x plot
	 */
	protected int 		xOrigMax; 

	/**
	 * Lower limit of X data to draw in the window.
	 */
	protected int		xMin;
	/**
	 * Upper limit of X data to draw in the window.
	 */
	protected int		xMax;
	/**
	 * Distance between xMin and xMax.
	 */
	protected int		xRange;

	/**
	 * Original and current limits of the y axis, and the
	 * distance between the current limits.
	 */
	protected float 	yOrigMin, yOrigMax;	
	protected float 	yMin, yMax;
	protected float 	yRange;

	/**
	 * Interval between Y axis labels, in Y units.
	 */
	protected float		yScale;
	/**
	 * Interval between X axis labels, in array positions.
	 */
	protected float 	xScale;

	/**
	 * Value of one X step, used for the X axis labels.
	 */
	protected float		xInc;	

	protected float		yScaleRatio, xScaleRatio;

	/* zoomJump[XY] is the jump of zoom x or y button. It will used for the zoomIn(); when the x1 and y1 are not defined. In this case it will used an initial jump. */
	protected int		zoomJumpX, zoomJumpY;

	/**
	 * The offsets along the x axis that the user has selected
	 * when zooming.
	 */
	protected int		zX1 = -1, zX2, lzX;

	/**
	 * The offsets along the y axis that the user has selected
	 * when zooming.
	 */
	protected int		zY1 = -1, zY2, lzY;

	/**
	 * Set while the user drags a zoom rectangle.
	 */
	public boolean		zooming;

	/**
	 * Whether the mouse listeners have been added.
	 */
	protected boolean	initialized;

	/**
	 * Graph mappings to simulation variables and graph colors
	 */
	protected Color[]	graphColour;
	protected int		numGraphs, numComponents;

	/**
	 * Per graph parameters; the plotted value is
	 *
	 *	value * scale
	 */
	   
        String[]  param;
	String[]  label;
	String[]  scale;

 /**
     * Per graph flags; see DELTA.
     */
	int[]	  flags;


	/**
	 * if flags[i] = DELTA then graphs difference between
	 *     point contents.
	 */
	static final int DELTA = 1;

	/**
	 * Message set by Break().
	 */
	public	String	brokenMsg;


	/**
	 * One dataset per line graph.
	 */
	protected Vector[]	_data;

	/**
     * Holds the units for time axis label
     */
    protected int time_units;

    /**
     * Holds one particular Unit
     */
    public static final int SECONDS  = 1;
    public static final int DAYS     = 2;
    public static final int MONTHS   = 3;
    public static final int YEARS    = 4;

    String lastXTick = null;
    int lastXTickPos;


	/**
	 * The _data entries stay null until setComponent fills them, and drawing and setDataValues
	 * skip or ignore a graph until then.
	 */
	public	GraphCanvas(int num)
	{
	    fullReset(num);
	    _data = new Vector[num];
	    
	}

	/**
	 * Store "msg" as the broken message.
	 */
	public synchronized void Break(String msg)
	{
		brokenMsg = msg;
	}


	/**
	 * Clear the data which bounds the most recently drawn X tick.
	 */
	void clearLastXTick()
	{
		lastXTick = "";
		lastXTickPos = 0;
	}

	/**
	 * Determine appropriate X axis tick interval.
	 */
	float determineXTickInterval(float xRange)
	{
		// Splits the range into about one tick per 60 pixels. With xRange 100 over 300 pixels
		// (ratio 3), 100/(60/3) = 5 ticks, so the interval is 20.
		return (xRange / Math.round(xRange / (((float)(DEBUG ? 3 : 60)) / xScaleRatio)));
	}
 
	/**
	 * Determine appropriate Y axis tick interval.
	 */
	float determineYTickInterval(float yRange)
	{
		// Starts at about one label per 60 pixels, then lowers the count toward about five per
		// plot height until it divides yRange exactly. With yRange 7 over 600 pixels: 10, 9 and 8
		// fail, 7 divides, so the interval is 1.
		int i = Math.round(yRange / (((float)(DEBUG ? 3 : 60)) / yScaleRatio));

		while (i > Math.round (yRange / (((bot - top) / 5) / yScaleRatio)) && i > 0) {
			if (yRange % i == 0) break;
			i--;
		}

		return yRange / i;
	}

 	private void	 drawGraph(Graphics g, int which)
	{
		int	x;
		float	y;
		int	lastX=-1, lastY=-1;
		int	plotX, plotY;
		boolean	limitsChanged = false;
		Float	F;
		float f, lastYDatum=0;
		int	h, w;
		String	s;
		boolean	graphDeltas;
		int	myScale;

		if (label[which].equals("(unused)"))
			return;
		try {
			if ((flags[which] & DELTA) != 0) {
				graphDeltas = true;
			} else
				graphDeltas = false;
		} catch (NullPointerException e) {
			return;
		}
		try {
			// Only whole-number scales are understood; anything else plots unscaled.
			myScale = Integer.parseInt(scale[which]);
		} catch (NumberFormatException e) {
			myScale = 1;
		}
		g.setColor(graphColour[which]);
		// Delta mode needs the value before the first drawn point. It takes index xMin-1, then
		// xMin (first delta 0), then 1.
		if (graphDeltas) {
			try {
				F = (Float) _data[which].elementAt(xMin-1);
			} catch(Exception e) {
				try {
					F = (Float) _data[which].elementAt(xMin);
				} catch(Exception e1) {
					try {
						F = (Float) _data[which].elementAt(1);
					} catch(Exception e2) {
						return;
					}
				}
			}
			lastYDatum = F.floatValue();
		}
			
		for (x = xMin; x <= xMax; x++)
		{
			try
			{
				// Unset (null) or out-of-range points plot at yOrigMin.
				F = (Float)_data[which].elementAt(x);
				f = F.floatValue();
				if ( graphDeltas ) {
					float tmp = f;
					f -= lastYDatum;
					lastYDatum = tmp;
				}
				y = f*myScale;
			}
			catch(Exception e)
			{
				y = yOrigMin;
			}

			// Values outside the original limits widen them to a power of ten. A current limit
			// follows only if it was not zoomed on that side. This pass keeps the old scale and
			// clamps to the frame; the repaint at the end redraws with the new limits.
			if (y < yOrigMin)
			{
				float py = prettifyYRange(y);
				// A positive value's power of ten below it, e.g. 1 for 3.
				if (py > y) py = py/10;
				if( yMin == yOrigMin ) yMin = py;
				yOrigMin = py;
				limitsChanged = true;
			}
			if (y > yOrigMax)
			{
				float py = prettifyYRange(y);
				// A negative value's power of ten above it, e.g. -1 for -3.
				if (py < y) py = py/10;
				if( yMax == yOrigMax ) yMax = py;
				yOrigMax = py;
				limitsChanged = true;
			}
			plotX = xPlotToPixel(x);
			plotY = yPlotToPixel(y);
			if (plotY < top)
				plotY = top;
			if (plotY > bot)
				plotY = bot;
			// The first point draws a zero-length line, so every later segment has a start.
			if (lastX == -1)
			{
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

		// Legends stack down the right edge by graph index, so skipped "(unused)" slots leave
		// gaps.
		g.drawString(s, right-w, top + h*which);

		if (limitsChanged)
			repaint();
	}

	public 	void	fullReset(int num)
	{
		numGraphs = num;

		label = new String[numGraphs];
	 	param = new String[numGraphs];
		scale = new String[numGraphs];
		flags = new int[numGraphs];

		graphColour = new Color[numGraphs];

		int i;
		for (i = 0; i < num; i++) {
			label[i] = "(unused)";
			param[i] = Integer.toString(i);
			scale[i] = "1";
			flags[i] = 0;
			graphColour[i] = _Ccolor[i];
		}

		// Restores the 0..1 default limits for both axes.
		reset();
	}

	public	void	init()
	{
		// setDimensions calls init each time; the flag keeps listeners from being added twice.
		if (!initialized)
		{
			addMouseListener(this);
			addMouseMotionListener(this);
			initialized = true;
		}
	}

	public	Dimension	minimumSize()		{ return new Dimension(250,150); }

	public void mouseClicked(MouseEvent e) {}

	public void mouseDragged(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();

		// XOR drawing: redrawing the previous rectangle erases it before the new one is drawn.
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
	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mouseMoved(MouseEvent e) {}

	public void mousePressed(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();

		// Erases the rectangle left from the last completed selection.
		if(zX1!= -1 && zY1!= -1) xorZoomRect(zX1, zY1, zX2, zY2);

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
 * Upon mouse release, record the second corner of the zoom rectangle,
 * clamped to the graph area, if the mouse moved along both axes;
 * otherwise clear the selection.  zoomIn() uses the selected area.
 */
	public void mouseReleased(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();

		getGraphics();

		// A release on the press row or column clears the selection, so zoomIn falls back to its
		// default inset.
		if (x != zX1 && y != zY1)
		{
			x = Math.max(x, left);
			x = Math.min(x, right);
			y = Math.max(y, top);
			y = Math.min(y, bot);
			zX2 = x; zY2 = y;
		}
		else
		{
			zX1 = zX2 = -1;
			zY1 = zY2 = -1;
		}
	}

	/**
	 * Each time paint() is called, the x axis with its corresponding 
	 * ticks gets drawn followed by the y axis and its ticks. Finally, 
	 * the graph is drawn one line at a time.
	 *
	 * Breakdown:
	 *	- draw axis
	 *	- for each point on axis
	 *		- draw subticks
	 *		- if first order tick
         *			- prettyprint and draw the value associated
	 *		  with this tick
  	 *      - draw crayon lines.
	 */
	public	void	paint(Graphics g)
	{
	    g.setColor(Color.black);

	    // Font metrics for legends and labels.
	    fm = getFontMetrics(getFont());

	    if (fm == null) {
		strWidth = 30;
		strHeight = 20;
	    } else {
		// The left margin is sized to fit the text of yMax/3.
		Float F = new Float( yMax/3.0 );
		String s = F.toString();

		strHeight = fm.getHeight();
		strWidth = fm.stringWidth(s);
	    }

	    //Determine positions of axis on plot panel.
	    right = size().width - 10;
	    bot = size().height - 30;
	    top = 10 + strHeight/3;
	    left = 15 + strWidth;

	    // draw axis 
	    g.drawLine(left, top, left, bot);   
	    g.drawLine(left, bot, right, bot);
	    g.drawLine(left, top, right, top);
	    g.drawLine(right, top, right, bot);

	    Color bg = getBackground();
	    if (bg == null) bg = Color.gray;

	    gridColour = bg.darker();

	    // Each grid shade is one third the darker colour and two thirds the background, so
	    // subticks are fainter.
	    gridHalfColour = new Color(
		(gridColour.getRed()   + 2*bg.getRed())/3,
		(gridColour.getGreen() + 2*bg.getGreen())/3,
		(gridColour.getBlue()  + 2*bg.getBlue())/3);
	    gridQtrColour = new Color(
		(gridHalfColour.getRed()   + 2*bg.getRed())/3,
		(gridHalfColour.getGreen() + 2*bg.getGreen())/3,
		(gridHalfColour.getBlue()  + 2*bg.getBlue())/3);

	    // Y Range
	    yRange = yMax - yMin;
	    yScaleRatio = (float) (bot - top) / yRange;
	    yScale = determineYTickInterval(yRange);
	    // yScale is NaN when yMin equals yMax (0/0). Then only the frame is drawn.
	    if (yScale == 0 || Float.isNaN(yScale)) return;
	    // X Range
	    xRange = xMax - xMin;
	    xScaleRatio = (float)(right - left) / (float)xRange;
	    xScale = determineXTickInterval(xRange);

	    // other zoom info
	    zoomJumpX = (right - left) / 10;
	    zoomJumpY = (bot - top) / 10;

	    // Print the X axis and labels (Draw the Ticks and Subticks)
	try
	{
		 // xScaleRatio is infinite when xMin equals xMax; X ticks are then skipped.
		 if (!(Float.isInfinite(xScaleRatio)))
		 { 
		for( float x = xMin; x <= xMax; x += xScale )
		{
		    int pix = xPlotToPixel(x);

		    // Labels show position times the step, e.g. index 50 with dt 0.1 is labelled 5.
		    float value = x*xInc;

		    // draw Tick and label each one
		    xTickMark(g, pix, value, 0);
		}

		// draw subticks
		for( float x = xMin+xScale/2; x <= xMax; x+=xScale )
		{
		    int pix = xPlotToPixel(x);
		    float value = x * xInc;

		    xTickMark(g, pix, value, 1);
		}			
		}
		
	} catch(Exception e)
	{ SimIO.print("X tick mark exception " + e); e.printStackTrace(); }		





	    // Print the Y axis and labels
	    // points from min to max incrementing by yScale, while that still moves y (an interval
	    // below the float resolution at y no longer does)
	    for( float y = yMin; y <= yMax && y + yScale > y; y+= yScale )
		yTickMark(g, yPlotToPixel(y), y, false);

	    // draw subticks
	    for ( float y = yMin+yScale/2; y <= yMax && y + yScale > y; y+=yScale )
		yTickMark(g, yPlotToPixel(y), y, true);

	    // draw Y axis if graph passes through y
	    if (yMin != 0 && yMax != 0)
	    {
		// Only drawn when zero lies strictly inside the plot; at a limit it would overlap the
		// frame.
		g.setColor(Color.black);
		int zeroLine = yPlotToPixel(0);
		if (zeroLine > top && zeroLine < bot)
		    g.drawLine(left, zeroLine, right, zeroLine);
	    }

	    // draw the graph
		int i;

		for( i = 0; i < numGraphs; i++)
		    drawGraph(g, i);
        }

	public	Dimension	preferredSize()		{ return new Dimension(430,250); }

	/**
	 * Rounds the magnitude of y up to a power of ten, keeping
	 * the sign.
	 */
	float	prettifyYRange(float y)
	{
		float	newy;
		boolean	negative;

		newy = 1;

		if (y == 0) return 0;

		if (y < 0)
		{
			negative = true;
			y = -y;
		}
		else
			negative = false;

		// Rounds the magnitude up to a power of ten and keeps exact powers: 350 gives 1000, 1000
		// stays 1000, -0.03 gives -0.1.
		while (true)
		{
			if (!(newy < y))
			{
				if (newy/10 < y)
					return (negative ? -1 : 1) * newy;
				newy = newy/10;
			}
			else
			{
				if (newy*10 > y)
					return (negative ? -1 : 1) * (newy*10);
				newy = newy*10;
			}
		}
	}
	
	
	/**
	 * reset() resets the values of xMin, xMax, yMin, yMax, 
	 *	and set to default values. 
	 */
	
	public 	void	reset()
	{
		xMin = 0;
		xOrigMin = xMin;
		xMax = 1;
		xOrigMax = xMax;
		yMin = 0;
		yOrigMin = yMin;
		yMax = 1;		
		yOrigMax = yMax;
	}

	/**
	 * setComponent sets up the data set, label and colour of
	 * one graph.
	 */
	 
	public void setComponent(int component_index, String color, String name)
	{
	    if (component_index < numGraphs)
	    {
		// Indexed by x, so sized to hold indices up to the original upper X limit; setDataValues
		// grows it for points past that size.
		int dataSize = xOrigMax + 1;
		_data[component_index] = new Vector(dataSize,10);
		_data[component_index].setSize(dataSize);
		
		label[component_index] = name;
		// Unrecognised names keep the current colour.
		if ("red".equals(color))
		{
		graphColour[component_index] = Color.red;
		}
		else if ("blue".equals(color))
		{
		graphColour[component_index] = Color.blue;
		}
		else if ("cyan".equals(color))
		{
		graphColour[component_index] = Color.cyan;
		}
		else if ("green".equals(color))
		{
		graphColour[component_index] = Color.green;
		}
		else if ("pink".equals(color))
		{
		graphColour[component_index] = Color.pink;
		}
		else if ("orange".equals(color))
		{
		graphColour[component_index] = Color.orange;
		}
		else if ("yellow".equals(color))
		{
		graphColour[component_index] = Color.yellow;
		}
		else if ("magenta".equals(color))
		{
		graphColour[component_index] = Color.magenta;
		}

		if (component_index >= numComponents)
		    numComponents = component_index + 1;
	    }
	}

/**
 * Sets the data values of one component, starting at position x0.
 */
	public void setDataValues(int component_index, int x0, int npoints, float[] data)
	{

	    // Graphs never set up by setComponent are ignored. data must hold at least npoints values.
	    if (_data[component_index] == null)
	    {
		return;
	    }

	    for (int i = 0; i < npoints; i++)
	    {
		Float val = new Float(data[i]);
		Vector v = _data[component_index];
		// grows with the X limits that setDimensions widened (Enlarge)
		if (i+x0 >= v.size())
		    v.setSize(i+x0+1);
		v.setElementAt(val, i+x0);
	    }
	    repaint();
	}

/**
 * Sets the initial dimensions of the graph.
 */
 
	public	void	setDimensions(int t0, int tf, float dt, float ymin, float ymax, int units)
	{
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
	 * Translate the coordinates of plotX to pixel coordinates.
	 */
	int xPlotToPixel(float plotX)
	{
		// With left 40, xMin 0 and xScaleRatio 3, x = 20 maps to pixel 100.
		return (int) (left + (plotX - xMin) * xScaleRatio);
	}

/**
 * Draws an X axis tick mark, its grid line and its label.
 */
	void	xTickMark(Graphics g, int x, float value, int isSubTick)
	{
		String		s;

		FormattedFloat F = new FormattedFloat((double)value);
		s = F.toJavaFormatString(_precision);

		// If this tick is too close to the last one or has the
		// same label, skip it.
		if ((lastXTickPos > 0 && lastXTickPos < x + 10 && lastXTickPos > x - 10) || (lastXTick != null && lastXTick.equals(s)))
			return;

		lastXTick = s; lastXTickPos = x;

		// The font metrics are not always defined when the 
		// first paint() event comes along
		if (fm == null)
			strWidth = 30;
		else
			strWidth = fm.stringWidth(s);
		// Draw the grid line unless at an edge.
		if (x != left && x != right)
		{
			if (isSubTick > 0)
				g.setColor(gridHalfColour);
			else
				g.setColor(gridColour);
			g.drawLine(x, top + 1, x, bot - 1);
		} 
		//for each subdivision, draw the appropriate Tick on X-axis 
		if (isSubTick > 0) 
			g.setColor(gridColour);
		else
			g.setColor(Color.black);
		g.drawLine(x, bot, x, bot + 5);
		
		if (isSubTick == 0)
		{
				g.drawString(s, x - strWidth/2, bot + 20);	
		}
		//resetting the graphic elements to initial value of black color
		g.setColor(Color.black);
	}

	protected void xorZoomRect(int x1, int y1, int x2, int y2)
	{
		Graphics g = getGraphics();
		// In XOR mode, drawing the same rectangle twice restores the pixels underneath.
		g.setXORMode(getBackground());

		int x, xw, y, yw;
		// drawRect needs a non-negative width and height, so the corners are ordered first.
		x = x1; xw = x2 - x1;
		if (x2 < x1) { x = x2; xw = x1 - x2; }
		y = y1; yw = y2 - y1;
		if (y2 < y1) { y = y2; yw = y1 - y2; }

		g.drawRect(x, y, xw, yw);

		g.setColor(getForeground()); 
		g.setPaintMode();
		g.dispose();
	}

	/**
	 * Translate the coordinates of plotY to pixel coordinates.
	 */
	int	yPlotToPixel(float plotY)
	{
		// Pixel Y grows downward. With yMin 0, bot 310 and ratio 3, y = 50 maps to 160.
		return (int) (bot - (plotY - yMin)*yScaleRatio);
	}
	
	/**
	 * The yTickMark() draws a "tick" and label at the given position.
	 */
	void	yTickMark(Graphics g, int y, float val, boolean isSubTick)
	{
		String	s;

		// print an Y label
		
		if (abbreviate)
		{
		    // 10e5 is one million. 2,345,000 shows as 2.3M and 12,345 as 12.3K; negative values
		    // are never abbreviated.
		    if( val > 10e5 )
		    {
			FormattedFloat F = new FormattedFloat((double)Math.round(val/100000.0)/10.0);
			s = F.toJavaFormatString(_precision) + "M";
		    }
		    else if( val > 1000 )
		    {
			FormattedFloat F = new FormattedFloat((double)Math.round(val/100.0)/10.0);
			s = F.toJavaFormatString(_precision) + "K";
		    }
		    else
		    {
			FormattedFloat i = new FormattedFloat((double)val);
			s = i.toJavaFormatString(_precision);
		    }
		} else
		{
			FormattedFloat i = new FormattedFloat((double)val);
			s = i.toJavaFormatString(_precision);
		}

		if (y != top && y != bot)
		{
			if (isSubTick)
				g.setColor(gridHalfColour);
			else
				g.setColor(gridColour);
			g.drawLine(left+1, y, right-1, y);
		}

		g.setColor(Color.black);

		if (!isSubTick)
		{
			g.drawLine(left - 5, y, left, y);
			// Labels start at x = 5; the half-height offset roughly centres them on the tick.
			g.drawString(s, 5, y + strHeight/2);
		}
	}

	public	void	zoomIn()
	{
		// With no selection, zoom to the plot inset by a tenth on each side.
		if ((zX1 == -1 || zY1 == -1))
		{
		    zX1 = left + zoomJumpX;
		    zX2 = right - zoomJumpX;
		    zY1 = top + zoomJumpY;
		    zY2 = bot - zoomJumpY;
		}
		/*
		 * Normalize the coordinates so the first point is higher
		 * up the screen and further left than the second.
		 */
		if (zX2 < zX1)
		{
			int tmp = zX2;
			zX2 = zX1;
			zX1 = tmp;
		}
		if (zY2 < zY1)
		{
			int tmp = zY2;
			zY2 = zY1;
			zY1 = tmp;
		}

		// xMax must be computed before xMin, and yMax before yMin, because both use the old
		// minimum. With left 40, ratio 3, xMin 0 and a drag from 100 to 220, the new range is
		// 20..60.
		xMax = (int) ((zX2 - left)/xScaleRatio + xMin);
		xMin = (int) ((zX1 - left)/xScaleRatio + xMin);
		yMax = (bot - zY1)/yScaleRatio + yMin;
		yMin = (bot - zY2)/yScaleRatio + yMin;

		zY1 = -1; lzY = -1;
		zX1 = -1; lzX = -1;

		zooming = false;
		repaint();
	}

   	public	void	zoomOut()
	{		
	    int zjx = zoomJumpX;
	    int zjy = zoomJumpY;
	    // Widens by a tenth of the plot on each side in data units. Minimums are floored at 0 (yMin
	    // only while neither it nor yOrigMin is below 0) and maximums are not capped at the
	    // original limits.
	    xMin = (int)Math.max(0,xMin - zjx/xScaleRatio);
	    xMax += (int)(zjx/xScaleRatio);

	    // Keeps the X range non-zero so xScaleRatio stays finite.
	    if (xMin == xMax)
	    {

				    if (xMin > 0)
					xMin--;
				    else
					xMax++;
		
	    }


	    yMin = (Math.min(yMin, yOrigMin) < 0) ? yMin - zjy/yScaleRatio : Math.max(0, yMin - zjy/yScaleRatio);
	    yMax += zjy/yScaleRatio;

	    zooming = false;
	    repaint();
	}
}
