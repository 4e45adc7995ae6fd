/*
 * Builds a VisAD animation model that maps Time, sampled at n_images evenly spaced points in
 * [0,1], to grids of values over an integer 3D or 2D domain, shows it in a Java3D display, and
 * places that display inside this panel. The 3D constructor draws each grid as an iso-surface,
 * while the 2D constructor maps each value to height on the Z axis. CreateImage fills the time
 * slots in order and also keeps each image's data and min/max in _imageData. Whenever the
 * animation control changes frame, controlChanged records the new index and re-derives the
 * iso-surface value from the stored proportion and that frame's min/max. A constructor must finish
 * before CreateImage or any animation method is called.
 */
package welnovio.visad;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicArrowButton;

import visad.AnimationControl;
import visad.Cell;
import visad.ContourControl;
import visad.ControlEvent;
import visad.ControlListener;
import visad.CoordinateSystem;
import visad.DataReference;
import visad.DataReferenceImpl;
import visad.Display;
import visad.FieldImpl;
import visad.FlatField;
import visad.FunctionType;
import visad.Integer2DSet;
import visad.Integer3DSet;
import visad.Linear1DSet;
import visad.RealTupleType;
import visad.RealType;
import visad.ScalarMap;
import visad.Set;
import visad.VisADException;
import visad.java3d.DisplayImplJ3D;

/** JPanel to display animated sequence of images as Contour levels as
    3 dimensional data<p> */
public class ContourImage3D extends JPanel implements ControlListener {

  // VisAD objects for display, animation control and display of data
  CoordinateSystem _coords;
  /**
   * Stays null if construction failed before getControl, which is why every animation method
   * catches NullPointerException.
   */
  AnimationControl _anim_controller;
  /**
   * Assigned only by the 3D constructor; in 2D it stays null, so setContourLevelProportional ends
   * in its "no info" catch.
   */
  ContourControl _contour_controller;
  Cell _range_cell;
  /**
   * Frame index last reported by the animation control, used as the index into _imageData.
   */
  int _current_index = 0;

  /**
   * Assigned only by the 2D constructor, so SetRange changes nothing in 3D.
   */
  ScalarMap _range_map;
  ScalarMap _color_map;

  ScalarMap _map1animation;
  RealType _range_type;

  BasicArrowButton _stepButton;

  // VisAD data objects that encapsulte image data
  FunctionType _grid_type;
  Set _domain_set;
  DisplayImplJ3D _display;
  boolean _forward_anim = true;

  /**
   * Time-to-grid field whose samples CreateImage fills one slot at a time.
   */
  FieldImpl _animation_sequence;
  /**
   * Next free slot in both _animation_sequence and _imageData, which is also the count of images
   * added.
   */
  int _num_images;
  /**
   * Iso-level as a fraction of the current image's min-to-max span; 0.5 sits midway.
   */
  float _contour_level = 0.5f;

  /** vector to hold images and min/max scaling info */
  protected Vector _imageData;

  /** support class to hold min and max values for current image */
  class Scale {
    /**
     * Starts inverted, so the first sample CalcScaling reads sets both max and min.
     */
    public float _max = -(Float.MAX_VALUE);
    public float _min = Float.MAX_VALUE;
  }

  /** support class to hold array of data and its corresponding scale */
  class ImageData {
    public String         _info;
    public Scale          _scale = new Scale();
    public float[]        _data;
    public int            _data_size;
    public float          _time;

    public ImageData(String info, float[] data, int data_size, float time) {
      _data       = data;
      _info       = info;
      _data_size  = data_size;
      _time        = time;
    }

    /**
     * Equal max and min are stored as given; only max below min triggers the scan, e.g.
     * SetScale(1, 2) scans the data.
     */
    public final void SetScale(float max, float min) {
        if (max < min) {
            CalcScaling();
        }
        else {
	    _scale._max = max;
	    _scale._min = min;
        }
    };

    public final void CalcScaling() {
      // Reads only the first _data_size values, so _data must be at least that long; widening from
      // the inverted defaults yields the exact data extremes.
      for(int i=0; i<_data_size; i++) {
        float d = _data[i];
        if(d > _scale._max) _scale._max = d;
        if(d < _scale._min) _scale._min = d;
      }
    };
  }


  /** construct ContourImage_ display panel and define its VisAD data
      representation */
  public ContourImage3D(int length1, int length2, int length3, int n_images)
       throws VisADException, RemoteException {

    try {
      // animation type and set
      RealType time = RealType.Time;
      RealTupleType time_type = new RealTupleType(time);
      // Evenly spaced times, e.g. 3 images give 0.0, 0.5 and 1.0.
      Set time_set = new Linear1DSet(time_type, 0.0, 1.0, n_images);

      // domain type and 3D set
      _domain_set = new Integer3DSet(length1, length2, length3);

      // spatial image type
      RealType x_type = new RealType("x", null, null);
      RealType y_type = new RealType("y", null, null);
      RealType z_type = new RealType("z", null, null);

      // range type
      _range_type = new RealType("range", null, null);

      RealType[] threeD_types = new RealType[] {x_type, y_type, z_type};

      // Ties the domain type to _domain_set, so every grid is sampled on those integer points.
      RealTupleType domain_type = new RealTupleType(threeD_types, null, _domain_set);
      _grid_type = new FunctionType(domain_type, _range_type);

      FunctionType animation_type = new FunctionType(time_type, _grid_type);

      _animation_sequence = new FieldImpl(animation_type, time_set);

      // Data has been defined, now create the display

      _display = new DisplayImplJ3D("image display");

      _display.addMap( new ScalarMap( x_type,Display.XAxis ) );
      _display.addMap( new ScalarMap( y_type,Display.YAxis ) );
      _display.addMap( new ScalarMap( z_type,Display.ZAxis ) );

      // Iso contour mapping
      ScalarMap contour_map = new ScalarMap( _range_type,Display.IsoContour );
      _display.addMap( contour_map );

      // Surface value is 0.0 until the first frame change lets controlChanged apply
      // _contour_level.
      _contour_controller = (ContourControl) contour_map.getControl();

      _contour_controller.setSurfaceValue( 0.0f );
      _contour_controller.enableContours(true);

      _map1animation = new ScalarMap(RealType.Time, Display.Animation);
      _display.addMap(_map1animation);

      _anim_controller = (AnimationControl) _map1animation.getControl();
      // A step of 3000 makes the animation wait 3000 milliseconds between frames.
      _anim_controller.setStep(3000);

      // Registering here makes controlChanged run on each frame change, which keeps the iso-level
      // tied to the shown image.
      _anim_controller.addControlListener( this );


      DataReference _image_ref = new DataReferenceImpl("image");
      // The display watches this reference, so samples set later through CreateImage appear
      // without re-adding data.
      _image_ref.setData(_animation_sequence);
      _display.addReference(_image_ref);

    }
    catch (NoClassDefFoundError err) {
      // Only class-loading errors are caught here; a VisADException or RemoteException still
      // leaves this constructor.
      print("error: can't find VisAD or Java3D class: "+err.getMessage());
      err.printStackTrace();
    }

    /* lay out the display panel */
    super.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );

    this.setAlignmentY(JPanel.TOP_ALIGNMENT);
    this.setAlignmentX(JPanel.LEFT_ALIGNMENT);

    // _display is null when VisAD or Java3D classes were missing, which leaves the panel empty.
    if(_display != null) super.add(_display.getComponent());

    /* setup image data vector */
    _imageData = new Vector(16,16);

    print("Completed ContourImage3d setup.");

  }

  /** construct ContourImage_ display panel and define its VisAD data
      representation */
  public ContourImage3D(int length1, int length2, int n_images)
       throws VisADException, RemoteException {

    try {
      // animation type and set
      RealType time = RealType.Time;
      RealTupleType time_type = new RealTupleType(time);
      Set time_set = new Linear1DSet(time_type, 0.0, 1.0, n_images);

      // domain type and 2D set
      _domain_set = new Integer2DSet(length1, length2);

      // spatial image type
      RealType x_type = new RealType("x", null, null);
      RealType y_type = new RealType("y", null, null);

      RealType z_type = new RealType("z", null, null);

      _range_type = new RealType("range", null, null);
      RealType[] twoD_types = new RealType[] {x_type, y_type};

      RealTupleType domain_type = new RealTupleType(twoD_types, null, _domain_set);
      _grid_type = new FunctionType(domain_type, _range_type);

      FunctionType animation_type = new FunctionType(time_type, _grid_type);
      _animation_sequence = new FieldImpl(animation_type, time_set);

      _display = new DisplayImplJ3D("image display");


      _display.addMap( new ScalarMap( x_type,Display.XAxis ) );
      _display.addMap( new ScalarMap( y_type,Display.YAxis ) );

      // Mapping the value to the Z axis turns each 2D grid into a height surface; the map is kept
      // so SetRange can rescale it.
      _range_map = new ScalarMap( _range_type, Display.ZAxis );
      _display.addMap( _range_map );

      _map1animation = new ScalarMap(RealType.Time, Display.Animation);
      _display.addMap(_map1animation);

      _anim_controller = (AnimationControl) _map1animation.getControl();
      _anim_controller.setStep(3000);

      _anim_controller.addControlListener( this );

      DataReference _image_ref = new DataReferenceImpl("image");
      _image_ref.setData(_animation_sequence);
      _display.addReference(_image_ref);
    }
    catch (NoClassDefFoundError err) {
      print("error: can't find VisAD or Java3D class: "+err.getMessage());
      err.printStackTrace();
    }
    catch(Exception err1) {
      // Unlike the 3D constructor, any exception is caught and setup goes on, so later fields may
      // be null.
      print("ContourImage definition error: "+err1.getMessage());
      err1.printStackTrace();
    }

    /* lay out the display panel */
    super.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );

    this.setAlignmentY(JPanel.TOP_ALIGNMENT);
    this.setAlignmentX(JPanel.LEFT_ALIGNMENT);

    if(_display != null) super.add(_display.getComponent());

    /* setup image data vector */
    _imageData = new Vector(16,16);

    print("Completed ContourImage3d setup.");

  }


  /** define field with data and generate index for it */
  public void CreateImage(float[] data, float min_val, float max_val,
                          float time, String info, boolean copy )
                          throws VisADException, RemoteException {


    /** save image in vector */
    ImageData id = new ImageData(info, data, _domain_set.getLength(), time);
    // SetScale takes max first, then min; when max is below min it ignores both and scans the
    // data instead.
    id.SetScale(max_val, min_val);

    // Vector capacity is not size: an empty vector has size 0, so the first image grows it to 16
    // slots and the 17th grows it to 32.
    if(_num_images >= _imageData.size())
    _imageData.setSize(_num_images+16);
    _imageData.set(_num_images, id);

    // create flat field with specified type and domain set
    FlatField f = new FlatField(_grid_type, _domain_set);

    // construct range as array of float arrays
    float[][] range_data = new float[1][];
    // The grid has a single value per point, and data must hold one value per domain point, e.g.
    // 4096 for 16x16x16.
    range_data[0] = data;

    // insert range data array into Field
    f.setSamples(range_data, copy);

    this.print(" add image "+_num_images);

    // insert Field into sequence
    _animation_sequence.setSample(_num_images++, f);

  } // create image


  public void SetRange( double fmin, double fmax )
                          throws VisADException, RemoteException {

    // Each map is rescaled only when it exists.
    if ( _range_map != null ) _range_map.setRange( fmin, fmax );
    if ( _color_map != null ) _color_map.setRange( fmin, fmax );
  }

  public void setContourLevelProportional( float contour_proportion )
                          throws VisADException, RemoteException {

    // Stored before the lookup, so a level set while no image is shown still applies at the next
    // frame change.
    _contour_level = contour_proportion;

    ImageData id = null;
    try {
      // An index at or past the vector's size throws; a slot inside the size but never filled
      // returns null, which fails in the block below.
      id = (ImageData) _imageData.elementAt(_current_index);
    }
    catch(IndexOutOfBoundsException ab_ex) {
        print("attempt to rescale unknown image");
        return;
    }
    catch( NullPointerException err ) {
       return;
    }

    try {
      float max = id._scale._max;
      float min = id._scale._min;
      // The level is linear in the proportion, e.g. min -3, max 3 and proportion 0.5 give 0.0,
      // while 0.25 gives -1.5.
      float clevel = min + ( contour_proportion * ( max - min ) );

      _contour_controller.setSurfaceValue( clevel );
    }
    catch( NullPointerException err ) {
       print(" no info on image : "+_current_index);
    }
  }

  /** start animation */
  public void RunAnimation() throws VisADException, RemoteException {
    try {
      _anim_controller.setOn(true);
      // The animation is switched on before run() is called.
      _anim_controller.run();
    } catch (NullPointerException err) {
      print("error: incomplete VisAD setup: "+err.getMessage());
      err.printStackTrace();
    }
  }

  /** stop animation */
  public void PauseAnimation() throws VisADException, RemoteException {
    try {
      _anim_controller.setOn(false);
    } catch (NullPointerException err) {
      print("error: incomplete VisAD setup: "+err.getMessage());
      err.printStackTrace();
    }
  }

  /** control step of animation */
  public void StepAnimation() throws VisADException, RemoteException {
    try {
      _anim_controller.takeStep();
    } catch (NullPointerException err) {
      print("error: incomplete VisAD setup: "+err.getMessage());
      err.printStackTrace();
    }
  }

  /** reverse animation */
  public void Reverse() throws VisADException, RemoteException {
    try {
      // Flips the stored direction and passes the new one on, so repeated calls alternate between
      // forward and backward.
      _forward_anim = !_forward_anim;
      _anim_controller.setDirection(_forward_anim);
    } catch (NullPointerException err) {
      print("error: incomplete VisAD setup: "+err.getMessage());
      err.printStackTrace();
    }
  }

  public void setCurrent( int c ) throws VisADException, RemoteException {
    try {
      _anim_controller.setCurrent( c );
    } catch (NullPointerException err) {
      print("error: incomplete VisAD setup: "+err.getMessage());
      err.printStackTrace();
    }
  }


  public static void main(String[] argv)
       throws VisADException, RemoteException, IOException {

    int    ndim          = 3;         // dimensionality
    int    length1      = 16;
    int    length2      = 16;
    // In 2D the depth is 1, so data holds length1*length2 values, which matches the 2D domain.
    int    length3      = ((ndim==3)?16:1);
    int    max_images = 3;          // number of image to be created

    JFrame frame = new JFrame("Simple VisAD Image Animator");

    frame.addWindowListener( new WindowAdapter() {
      public void windowClosing(WindowEvent e) {System.exit(0);}
    });

    ContourImage3D iDisplay =
      (ndim==3?
        (new ContourImage3D(length1, length2, length3, max_images))
       :(new ContourImage3D(length1, length2, max_images)));

    frame.getContentPane().add(iDisplay);
    frame.setSize(500, 600);

    //
    // Make ourselves visible
    //
    frame.setVisible(true);


    /**
       Generate sin data to simulate an image frame
       s = sin( (i1/l1) * a * pi ) + sin( (i2/l2) * b * pi ) + sin( (i3/l3) * c * pi );
    */
    int p = 2;
    int a = p;  float l1 = length1;
    int b = p+3; float l2 = length2;
    int c = p+1; float l3 = length3;
    float pi  = 3.1415927f;
    for(int i=0; i<max_images; i++) {
      float s;

      int index=0;
      float min_value = Float.MAX_VALUE;
      float max_value = Float.MIN_VALUE;

      float[] data = new float[length1*length2*length3];

      for(int i3=0; i3<length3; i3++) {
        for(int i2=0; i2<length2; i2++) {
          for(int i1=0; i1<length1; i1++) {
            // Each sine lies in [-1,1], so s lies in [-3,3]; a, b and c set the wave counts per
            // axis, e.g. 2, 5 and 3 for the first image.
            s = (float) ( Math.sin((i1/l1) * a * pi) +
                          Math.sin((i2/l2) * b * pi) +
                          Math.sin((i3/l3) * c * pi) );
            min_value = (s<min_value?s:min_value);
            max_value = (s>max_value?s:max_value);
            // i1 is innermost, so x varies fastest, which is the order VisAD uses for grid sample
            // indices.
            data[index++] = s;
          }
        }
      }
      // The slot is chosen by _num_images, not by i; time is only kept in ImageData.
      iDisplay.CreateImage(data, min_value, max_value, i, " ", false);

      // Raising each frequency by one per image makes every frame differ.
      a++; b++; c++;
    }
  }


  /**
   * Each message starts on a new line without ending its own, so the final message is left without
   * a trailing newline.
   */
  void print(String msg) {
    System.out.print("\nJAVA: "+msg);
  }

  void print(VisADException e) {
    System.out.print("\nJAVA VisADException: "+e);
  }

  void print(RemoteException e) {
    System.out.print("\nJAVA RemoteException: "+e);
  }

  //----------------------------------------- ControlListener Methods

  /**
   * invoked when the state of the wrapped Control changes
   */
  public void controlChanged(ControlEvent e) throws VisADException, RemoteException {

        // The only listener registration in this class is on the animation control, so the cast
        // holds for those events.
        AnimationControl ac = (AnimationControl) e.getControl();
        _current_index = ac.getCurrent();

        this.print("Current index: " + _current_index );

        // Re-derives the iso-level from the new frame's min and max while keeping the same
        // proportion.
        setContourLevelProportional( _contour_level );
  }

}
