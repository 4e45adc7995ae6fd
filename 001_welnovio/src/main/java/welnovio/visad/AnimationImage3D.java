/*
 * Shows a time sequence of 2D grids in a VisAD Java3D display, with grid values mapped to color
 * and, unless flat, to height, and plays the frames with VisAD's animation control. The
 * constructor builds the VisAD types, the empty sequence and the display maps. CreateImage then
 * fills the time samples in order, and the run, pause, step and index methods drive the animation
 * control. If VisAD or Java3D classes are missing, the panel is left without a display, and the
 * control methods catch the resulting NullPointerException and print it.
 */
package welnovio.visad;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicArrowButton;

import welnovio.util.AnimationStepper;
import welnovio.util.SimIO;

import visad.AnimationControl;
import visad.Cell;
import visad.CoordinateSystem;
import visad.DataReference;
import visad.DataReferenceImpl;
import visad.Display;
import visad.DisplayImpl;
import visad.FieldImpl;
import visad.FlatField;
import visad.FunctionType;
import visad.Integer2DSet;
import visad.Linear1DSet;
import visad.RealTupleType;
import visad.RealType;
import visad.ScalarMap;
import visad.Set;
import visad.ThingReference;
import visad.VisADException;
import visad.java3d.DisplayImplJ3D;

public class AnimationImage3D extends JPanel implements AnimationStepper {

	CoordinateSystem _coords;

	AnimationControl _anim_controller;
	boolean _slave_process = false;
	Cell _range_cell;
  private int _anim_control_mode = ANIM_WAIT;
  BasicArrowButton _stepButton;

	FunctionType _grid_type;
	Integer2DSet _domain_set;

	DisplayImplJ3D _display;

	boolean _forward_anim = true; // is anim direction forward
	boolean _debug = true;
	FieldImpl _animation_sequence;
	ScalarMap _range_map;
	ScalarMap _color_map;

	int _num_images;  // number of images in sequence

  /**
   * Static, so they are created by the first instance only and every later instance shares the
   * same RealType objects.
   */
  static RealType _row_type;
  static RealType _col_type;
  static RealType _range_type;


  /**
   * Status codes; setAnimationTime returns ANIM_PAUSE or ANIM_RUN.
   */
  public static final int ANIM_EXIT		= 0;
  public static final int ANIM_RUN		= 1;
  public static final int ANIM_PAUSE	= 2;
  public static final int ANIM_STEP		= 3;
  public static final int ANIM_WAIT		= 4;

	// 2 raised to the power exp
	int pow2 (int exp) {
		// Repeated doubling: exp 8 gives 256, and zero or a negative exp gives 1; the result fits
		// in an int only for exp up to 30.
		int rv = 1;
		while (exp-- > 0) {
			rv = rv * 2;
		}
		return rv;
	}

	 // max_images - maximum number of images to expect in sequence
	public AnimationImage3D (int length1, int length2, int max_images, boolean flat)
																	throws VisADException, RemoteException {


		// Only NoClassDefFoundError is caught here; VisADException and RemoteException reach the
		// caller.
		try {	// check that we have java3d and visad classes

			RealType time =  RealType.Time;
			RealTupleType time_type = new RealTupleType (time);
			// Evenly spaced time samples from 0.0 to 1.0; max_images 5 gives 0, 0.25, 0.5, 0.75
			// and 1.0, which CreateImage fills as indices 0 to 4.
			Set time_set = new Linear1DSet (time_type, 0.0, 1.0, max_images);

			// Integer grid of length1 by length2 points, so each image array needs length1*length2
			// values with the first index varying fastest, as main builds them with i1 +
			// i2*length1.
			_domain_set = new Integer2DSet (length1, length2);

      if (_row_type == null)
        _row_type = new RealType ("row", null, null);
      if (_col_type == null)
        _col_type = new RealType ("col", null, null);
      if (_range_type == null)
        _range_type = new RealType ("range", null, null);


      RealType[] types2d = { _row_type, _col_type };
      RealTupleType domain_type = new RealTupleType (types2d, null, _domain_set);

      _grid_type = new FunctionType (domain_type, _range_type);
			// Maps time to a whole grid function, so each time sample holds one complete image.
			FunctionType animation_type = new FunctionType (time_type, _grid_type);

			_animation_sequence = new FieldImpl (animation_type, time_set);

		_display = new DisplayImplJ3D ("image display");

			_display.addMap (new ScalarMap (_row_type, Display.XAxis));
			_display.addMap (new ScalarMap (_col_type, Display.YAxis));

		// With flat set, range gets no Z mapping and _range_map stays null, which SetRange checks
		// for.
		if (!flat) {
      _range_map = new ScalarMap (_range_type, Display.ZAxis);
			_display.addMap (_range_map);
		}

		_color_map = new ScalarMap (_range_type, Display.RGB);
		_display.addMap (_color_map);

		// Mapping Time to Animation gives the control that selects the shown frame; setStep sets
		// its frame step delay to 500.
		ScalarMap map1animation = new ScalarMap (RealType.Time, Display.Animation);
			_display.addMap(map1animation);
			_anim_controller = (AnimationControl)map1animation.getControl();
			_anim_controller.setStep (500);

			DataReference _image_ref = new DataReferenceImpl ("image");
			// The display is bound to the whole sequence, so images added later through setSample
			// become frames of this display.
			_image_ref.setData (_animation_sequence);
			_display.addReference (_image_ref);

 		}	catch (NoClassDefFoundError err) {
			print ("error: can't find VisAD or Java3D class: " + err.getMessage ());
			err.printStackTrace ();
 		}

		setLayout (new BoxLayout (this, BoxLayout.Y_AXIS));
		setAlignmentY (0.0f);
		setAlignmentX (0.0f);

		// _display is still null when the VisAD or Java3D classes were missing, so the panel then
		// has no child component.
		if (_display != null) {
			add (_display.getComponent ());
    }

		print ("Completed AnimationImage3d setup.");
	}

	/**
	 * The same range is given to the color map and, when not flat, the height map, so color and
	 * height scale together.
	 */
	public void SetRange (double fmin, double fmax) throws VisADException, RemoteException {

		if (_range_map != null) {
			_range_map.setRange (fmin, fmax);
		}

		_color_map.setRange (fmin, fmax);

	}

	/* Creates an image from data whose range between min and max is split
		into 2^(8*nbytes)-1 levels */
	public void CreateImage (float[] data, float min_data_val, float max_data_val, int nbytes,
													boolean copy) throws VisADException, RemoteException	{

		Linear1DSet[] range_sets = new Linear1DSet[1];
		// Quantization levels: nbytes 1 gives 2^8-1 = 255 samples between min and max, and nbytes
		// 2 gives 65535.
		int length = pow2 (8 * nbytes) - 1;
		range_sets[0] = new Linear1DSet (min_data_val, max_data_val, length);
		FlatField f = new FlatField (_grid_type, _domain_set, _coords, range_sets, null);
		float[][] range_data = new float[1][];
		range_data[0] = data;
		f.setSamples (range_data, copy);

		print (" add image " + _num_images);

		// Post-increment places each new image at the next time sample; calls past max_images go
		// beyond the indices in time_set.
		_animation_sequence.setSample (_num_images++, f);
	}

	/* Creates an image using the default range set */
	public void CreateImage (float[] data, boolean copy)
													throws VisADException, RemoteException {

		// No range set is given, so VisAD's default range sampling applies.
		FlatField f = new FlatField(_grid_type, _domain_set);
		float[][] range_data = new float[1][];
		range_data[0] = data;
		f.setSamples (range_data, copy);

		print(" add image " + _num_images);

		_animation_sequence.setSample (_num_images++, f);
	}

  /**
   * Turns continuous playback on; failures are printed, not rethrown.
   */
  public void runAnimation () {
    if (_debug) SimIO.print ("Run Animation");
		try {
      _anim_controller.setOn (true);
		} catch (NullPointerException err) {
			print ("error: incomplete VisAD setup: " + err.getMessage ());
			err.printStackTrace ();
		} catch (VisADException err) {
			print (err);
		} catch (RemoteException err) {
			print (err);
		}
  }

  public void pauseAnimation () {
		try {
      _anim_controller.setOn (false);
		} catch (NullPointerException err) {
			print ("error: incomplete VisAD setup: " + err.getMessage ());
			err.printStackTrace ();
		} catch (VisADException err) {
			print (err);
		} catch (RemoteException err) {
			print (err);
		}
  }

	/**
	 * Moves one frame in the current direction.
	 */
	public void stepAnimation () {
    if (_debug) SimIO.print ("Step Animation");
		try {
      _anim_controller.takeStep ();
		} catch (NullPointerException err) {
			print ("error: incomplete VisAD setup: " + err.getMessage ());
			err.printStackTrace ();
		} catch (VisADException err) {
			print (err);
		} catch (RemoteException err) {
			print (err);
		}
    if (_debug) SimIO.print ("done");
	}

	/* takes time and returns animation status */
	public int setAnimationTime (float time, boolean forward) {
		// Because the timestep is fixed at 1.0, time maps straight to a frame index. With 5
		// images, time 2.6 rounds to 3 and returns ANIM_RUN, while time 7 is clamped to 4 and,
		// going forward, returns ANIM_PAUSE. A negative time is not clamped.
		int max_index = _num_images - 1;
		_forward_anim = forward;
		int index = (Math.round(time / getTimestep()));
		index = (index > max_index) ? max_index : index;
		setAnimationIndex (index);
		if (forward) {
			return (index == max_index) ? ANIM_PAUSE : ANIM_RUN;
		} else {
			return (index == 0) ? ANIM_PAUSE : ANIM_RUN;
		}

	}

 public void setBoundingBox (boolean box_on) {
		try {
			_display.getDisplayRenderer ().setBoxOn (box_on);
		} catch (NullPointerException err) {
			print ("error: incomplete VisAD setup: " + err.getMessage ());
			err.printStackTrace ();
		} catch (VisADException err) {
			print (err);
		} catch (RemoteException err) {
			print (err);
		}
 }

 /**
  * Fixed at 1.0, so animation times equal frame indices.
  */
 public float getTime() 	{ return 1.0f; }  // fixed value
 public float getTimestep() 			{ return 1.0f; }  // fixed value
 public float getBaseTimestep() { return 1.0f; }  // fixed value

 public void reverse() throws VisADException, RemoteException {
		try {
			 // Flips the stored direction and passes the new value to the control in the same
			 // step; VisAD and remote errors reach the caller.
			 _anim_controller.setDirection (_forward_anim = !_forward_anim);
		} catch (NullPointerException err) {
			print ("error: incomplete VisAD setup: " + err.getMessage ());
			err.printStackTrace ();
		}
 }

 public void setAnimationIndex (int c) {
		try {
      _anim_controller.setCurrent (c);
		} catch (NullPointerException err) {
			print ("error: incomplete VisAD setup: " + err.getMessage ());
			err.printStackTrace ();
		} catch (VisADException err) {
			print (err);
		} catch (RemoteException err) {
			print (err);
		}
 }

	/**
	 * Demo that loads five 64 by 64 images into a non-flat display and then takes one step.
	 */
	public static void main (String[] args)
									throws VisADException, RemoteException, IOException {

		int length1 = 64;
		int length2 = 64;
		int max_images = 5;

		JFrame frame =
				new JFrame ("Simple VisAD Image Animator");

		frame.addWindowListener (new WindowAdapter () {
  		public void windowClosing (WindowEvent e) {
   	 		System.exit (0);
  		}
		});

	 AnimationImage3D iDisplay = new AnimationImage3D (length1,  length2, max_images, false);
	 frame.getContentPane ().add (iDisplay);
	 frame.setSize (500, 600);
	 frame.setVisible (true);

		float min_value;
		float max_value;

		for (int i=0; i<max_images; i++) {

			  min_value = Float.MAX_VALUE;
			  max_value = Float.MIN_VALUE;

			  float[] data = new float[length1 * length2];

				for (int i2=0; i2<length2; i2++) {
					for (int i1=0; i1<length1; i1++) {
				  	int index = i1 + i2 * length1;
						// Integer division happens before the cast: with i=0, i1=3 and i2=4 this
						// is 16/5 + 9/1 = 3 + 9 = 12.
						float value = (float) (i2 * i2 / (max_images - i) + i1 * i1 / (i + 1));
				   	min_value = (value < min_value) ? value : min_value;
				   	max_value = (value > max_value) ? value : max_value;
				 		data[index] = value;
						max_value = (value > max_value) ? value : max_value;
					}
				}

		     // Uses the default range set, so the min and max values computed above are not passed
		     // on.
		     iDisplay.CreateImage (data, false);

			}
 		iDisplay.stepAnimation ();
  }

	/**
	 * Each message starts on a new line with a JAVA prefix, and no newline follows it.
	 */
	void print (String msg) {
		System.out.print ("\nJAVA: " + msg);
	}

	void print (VisADException e) {
		System.out.print ("\nJAVA VisADException: " + e);
	}

	void print (RemoteException e) {
		System.out.print ("\nJAVA RemoteException: " + e);
	}
}
