package welnovio.dataview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import welnovio.util.MaskedRescaleOp;
import welnovio.util.SimIO;

public class AnimationImage2D extends JComponent
		implements Runnable, MouseListener, MouseMotionListener { 
	private Vector<BufferedImage> 	_images; 
	private Vector<ImageData> _imageData; 
	private ColorModel _cm; // image color model 
	private float _scale_x = 1.0F; // scaling factor in x 
	private float _scale_y = 1.0F; // scaling factor in y 
	private float _scale_z = 1.0F; // scaling factor in z 
	private float _translate_x = 0.0F; // image displacement in x 
	private float _translate_y = 0.0F; // image displacement in y 
	private float _translate_z = 0.0F; 
	private int _base_offset_x = 5; 
	private int _base_offset_y = 5; 
	/* _base_offset_* is the offset in image pixels 
	 * used to draw the image in the component; this 
	 * is independent of image scaling or translation 
	 */ 
	private float _start_time = 0.0F; 
	private float _dt = 1.0F; 
	private boolean _int_mag = false; // x,y magnification always integer 
	private int _current_image; 
	private int[] _bandOffsets; 
	/**
	 * -2 marks the data type as not yet set.
	 */
	private int _dataType = -2; 
	private int _dataSize = 0; 
	/* _dataType is the type of data in the input rasters 
	 * default is not defined here 
	 */ 
	private float _max_raster_val; // maximum representable int value for _dataType (signed) 
	private float _max_uns_raster_val; // number of representable values for _dataType (unsigned) 
	private Point _origin; 
	private boolean _interp = false; 
	private boolean _reset_transform = true; 
	private boolean _reset_scaling = true; 
	private boolean _smooth_image = true; 
	private boolean _clear_canvas = true; 
	private boolean _uniform_scale = false; 
	private boolean _debug = false; 
	private float _data_max_value = 0.0F; 
	private float _data_min_value = Float.MAX_VALUE; 
	private int _anim_control_mode = ANIM_PAUSE; 
	private AffineTransform _transform; 
	private MaskedRescaleOp _scaling; 
	private ComponentSampleModel _sample_model0;// sample model for input data 
	private ComponentSampleModel _sample_model1;// sample model for data converted to byte 
	protected Thread _animThread; 
	protected AnimationController _controller; 
	protected byte[] _regionMap;
	private BufferedImage _offImg; 
	private Color _background = Color.black; 
	public static final int ANIM_EXIT = 0; 
	public static final int ANIM_RUN = 1; 
	public static final int ANIM_PAUSE = 2; 
	public static final int ANIM_STEP = 3; 

	class Scale { 
		public float _s = 1.0F; 
		public float _o = 0.0F; 
		public float _max; 
		public float _min; 
		public Scale() { _max = Float.MIN_VALUE; _min = Float.MAX_VALUE;} 
	} 
	class ImageData { 
		// ImageData attributes 
		public String _info; 
		public Scale _scale;
		public WritableRaster _data; 
		public float _time; 
		public byte _autoScale = 0; 

		public ImageData(String info, WritableRaster data, float time) {
			_scale = new Scale();
			_data = data; 
			_info = info; 
			_time = time; 
			// Every ImageData starts autoscaled, so CreateImage always treats scale[] as max then
			// min.
			_autoScale = 1; // assume we always autoscale
		} 
		public final void SetScale(float s, float o, float max, float min) {
			_scale._s = s; 
			_scale._o = o; 
			_scale._max = max; 
			_scale._min = min;
		} 
		/**
		 * When _autoScale is 0, the two arguments are taken as s and o. Otherwise they are the
		 * data max and min, and s and o are derived from them.
		 */
		public final void SetScale(float max, float min, int dataType) {
			if (_autoScale == 0) {
				_scale._s = max;
				_scale._o = min;
			} else { // rescale
				_scale._max = max;
				_scale._min = min;
				// Maps the data range onto 0..max_raster_val. For signed byte data (max 127), max
				// 10 and min 0 give s = 12.7 and o = 0. max must differ from min, or s becomes
				// infinite or NaN.
				_scale._s = AnimationImage2D.this._max_raster_val / (max - min);
				_scale._o = -min * _scale._s;
				if (_debug) SimIO.print("setting scale: max: " + max + " , min: " + min + " , s: " + _scale._s + " , o: " + _scale._o + " , MR: " + _max_raster_val);
			} 
		} 
	} 

	public AnimationImage2D(int width, int height, int dataType, byte[] regionMap) {
		super();
		_dataType = dataType;
		_dataSize = width * height;
		// byte_max is 256. From it, signed byte gives 127 and 256, and signed short gives 32767
		// and 65536. The int case uses 256^4 as a float. Any other dataType leaves both limits at
		// 0.
		float byte_max = 1 << 8; // number of values of an unsigned byte
		switch(dataType) { 
			case 0: // signed byte
				_max_raster_val = byte_max/2 - 1.0f;
				_max_uns_raster_val = byte_max; 
				break; 
			case 1: // signed short
				_max_raster_val = byte_max * byte_max/2 - 1.0f;
				_max_uns_raster_val = byte_max * byte_max; 
				break; 
			case 2: // signed integer
				_max_raster_val = 2147483640.0f; 
				_max_uns_raster_val = byte_max * byte_max * byte_max * byte_max; 
				break; 
			default: break; 
		} 
		_current_image = -1; 
		_images = new Vector<BufferedImage>(16, 16);
		_imageData = new Vector<ImageData>(16, 16);
		_bandOffsets = new int[1]; 
		_bandOffsets[0] = 0; 
		_origin = new Point(0, 0); 
		_sample_model0 = new ComponentSampleModel( 
				dataType, width, height, 1, width, _bandOffsets); 
		_sample_model1 = new ComponentSampleModel( 
				DataBuffer.TYPE_BYTE, width, height, 1, width, _bandOffsets); // byte data
		_cm = CreateColorModel(0); 
		_regionMap = regionMap;
	} 

	public void AddAnimationController(AnimationController controller) { 
		_controller = controller; 
	} 

	void CalculateScaling(ImageData id) { 
		// A reference range of zero (e.g. a flat first image) cannot be divided by: each image is
		// then scaled to its own range.
		if (_uniform_scale && _data_max_value != _data_min_value) {
			float ds = _data_max_value - _data_min_value; // total data range
			// calculate data rescaling relative to entire image sequence
			_scale_z = (id._scale._max - id._scale._min) / ds * (255.0f / _max_uns_raster_val); // scaling factor
			_translate_z = (id._scale._min - _data_min_value) * (255.0f / ds); // translation factor
		} else {
			_translate_z = 0.0f;
			// Per-image scaling only compresses the full unsigned range into bytes: 255/256 for
			// byte data and 255/65536 for short data.
			_scale_z = 255.0f / _max_uns_raster_val; // scaling factor for output to byte data 
		} 
		if (_debug) SimIO.print("Calc scaling: ref( " + _data_max_value + " , " + _data_min_value + " ) : cur( " + id._scale._max + " , " + id._scale._min + " ) -> s: " + _scale_z + " , o: " + _translate_z); 
	} 

	public ColorModel CreateColorModel(int dataType) { 
		int bits = 8; 
		switch (dataType) { 
			case 0: bits =  8; break; // byte
			case 1: bits = 16; break; // short
			case 2: bits = 32; break; // int
			default: break; 
		} 
		int ms = 255; // max scale 
		// Builds a 256-entry palette: red rises with the index, green follows a half sine peaking
		// near the middle, and blue falls.
		byte[][] colourData = new byte[3][ms+1]; 
		double arcdeg = Math.PI/ms; 
		for (int i = 1; i <= ms; i++) { 
			colourData[0][i] = (byte) i; 
			colourData[1][i] = (byte) (ms * Math.sin(i*arcdeg)); 
			colourData[2][i] = (byte) (ms - i); 
		} 
		// Index 0 is forced to black.
		colourData[0][0] = 0; 
		colourData[1][0] = 0; 
		colourData[2][0] = 0; 
		// The bit depth follows dataType, but this class only requests byte data (0), giving an
		// 8-bit model.
		return new IndexColorModel(bits, ms+1, 
				colourData[0], colourData[1], colourData[2]); 
	} 

	DataBuffer CreateDataBuffer(Object dataArray, int dataType, int size) { 
		// create new DataBuffer based on incoming type of data array 
		switch(dataType) { 
			case 0: // byte
				return  // test for null to create empty data buffer 
						((dataArray == null) ? new DataBufferByte(size) :
												 new DataBufferByte((byte[])  dataArray, size)); 
			case 1: // short
				return
						((dataArray == null) ? new DataBufferShort(size) : 
												 new DataBufferShort((short[]) dataArray, size)); 
			case 2: // int
				return
						((dataArray == null) ? new DataBufferInt(size) : 
												 new DataBufferInt(  (int[])   dataArray, size));
			default: 
				// Unknown data types yield no buffer.
				return null; 
		} 
	} 

	private WritableRaster CreateImage(Object dataArray) { 
		// for given input array, create two WritableRaster objects 
		// set image afterward 
		// return reference to input raster
		WritableRaster wr0 = null; 
		WritableRaster wr1 = null; 
		int dataType = DetermineDatatype(dataArray);
		BufferedImage bi;
		// An array whose element type differs from the constructor's dataType is rejected. Nothing
		// is added to _images, and null is returned.
		if (dataType != _dataType || _sample_model1 == null) {
			SimIO.print("Illegal image ignored.");
			return wr0;
		}
		DataBuffer db0 = CreateDataBuffer(dataArray, dataType, _dataSize);
		// The input raster is built over the caller's array, not a copy. Later changes to that
		// array show up on the next paint.
		wr0 = Raster.createWritableRaster(_sample_model0, db0, _origin);
		DataBuffer db1 = _sample_model1.createDataBuffer();
		wr1 = Raster.createWritableRaster(_sample_model1, db1, _origin);
		// The displayed image uses a separate byte raster. renderImage refills it from the input
		// raster on every paint.
		bi = new BufferedImage(_cm, wr1, false, null);
		_images.addElement(bi);
		_current_image = _images.size() - 1;
		return wr0;
	} 

	public void CreateImage(Object dataArray, String info, float[] scale, float time) {
		/* Creates WritableRaster from input data array (saves as instance var).  
		 * scale is assumed to be an array of 2 values: the max and min
		 * of the data; these are stored with s, o derived as
		 *  s = max_raster_val / (max - min), o = -min*s
		 */
		WritableRaster wr = CreateImage(dataArray);
		if (wr == null) return;
		ImageData id = new ImageData(info, wr, time);
		id.SetScale(scale[0], scale[1], _dataType);
		// Grows _imageData in steps of 16 so set() cannot go out of bounds. This keeps _imageData
		// at the same index as the _images entry just added.
		if (_current_image >= _imageData.size()) _imageData.setSize(_current_image + 16);
		_imageData.set(_current_image, id);
		// Only the first accepted image sees the initial MAX_VALUE minimum. Its range becomes the
		// uniform reference, because SetAutoscale(true) overwrites _data_min_value.
		if (_data_min_value == Float.MAX_VALUE) SetAutoscale(true);
		if (_anim_control_mode != ANIM_RUN) DisplayCurrentImage(); 
	} 

	int DetermineDatatype(Object dataArray) { 
		if (dataArray instanceof int[])        return 2; 
		else if (dataArray instanceof short[]) return 1; 
		else if (dataArray instanceof byte[])  return 0; 
		else return -1; 
	} 

	public void DisplayCurrentImage() { 
		/* _controller is notified of the current image's time and scale, 
		 * then the image is repainted
		 */ 
		ImageData id = null; 
		try { id = _imageData.elementAt(_current_image); }
		catch (IndexOutOfBoundsException e) { id = null; } 
		if (id == null) { 
			// If an image has no ImageData, its time is derived from the index. For example, start
			// 0, dt 0.5 and index 4 give 2.0.
			if (_controller != null) _controller.timeChanged(_start_time + _current_image * _dt, _current_image); 
		} else {
			if (_controller != null) {
				_controller.timeChanged(id._time, _current_image); 
				// Autoscaled images report their data max/min; the others report s/o directly.
				if (id._autoScale > 0) _controller.scaleChangedMM(id._scale._max, id._scale._min); 
				else _controller.scaleChangedSO(id._scale._s, id._scale._o); 
			} 
		} 
		repaint(); 
	} 

	public float GetValue(int xi, int yi) {
		// note, input indices are image index not viewer coords (buffer offsets removed)
		float fvalue = 0.0F; 
		float value = 0.0F;
		int raster_val = 0; 
		BufferedImage bi = null;
		try { bi = _images.elementAt(_current_image); }
		catch (IndexOutOfBoundsException e) { bi = null; }
		WritableRaster image_raster = (bi != null) ? bi.getRaster() : null; 
		int image_rast_val = (image_raster != null) ? 
				image_raster.getSample(xi, yi, 0) : -1; 
		ImageData id = null; 
		try { id = _imageData.elementAt(_current_image); }
		catch (IndexOutOfBoundsException e) { id = null; } 
		if (id != null) {
			WritableRaster wr = id._data; 
			raster_val = wr.getSample(xi, yi, 0);
			// signed image to unsigned int conversion
			fvalue = (raster_val < 0) ? _max_uns_raster_val + raster_val : raster_val;
			value = fvalue / (_max_uns_raster_val - 1.0f) * (id._scale._max - id._scale._min) + id._scale._min; 
		} 
		if (_debug) SimIO.print("Getting value: " + image_rast_val + " ( " + raster_val + " ) -> " + fvalue + " ( " + value + " ) , min: " + id._scale._min + " , max: " + id._scale._max); 
		return value; 
	} 

	public void PauseAnimation() { 
		_anim_control_mode = ANIM_PAUSE; 
	} 

	public synchronized void ReadJpgImage(String imagePathName) {
		/* The image is drawn into a BufferedImage
		instead of image data being read into a raster */ 
		Image img = getToolkit().getImage(imagePathName); 
		try {
			MediaTracker tracker = new MediaTracker(this); 
			tracker.addImage(img, 0); 
			tracker.waitForID(0); 
		} catch (Exception e) { SimIO.print("Error reading image " + imagePathName + ": " + e); } 
		int iw = img.getWidth(this); 
		int ih = img.getHeight(this); 
		// A missing or unreadable file, or an interrupted wait, leaves no size: no image is added.
		if (iw <= 0 || ih <= 0) { SimIO.print("Cannot read image " + imagePathName); return; } 
		// No ImageData entry is added, and _current_image is
		// not changed.
		BufferedImage bi = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_RGB); 
		_images.addElement(bi); 
		Graphics2D big = bi.createGraphics(); 
		big.drawImage(img, 0, 0, this); 
	} 

	public void RunAnimation() { 
		_anim_control_mode = ANIM_RUN; 
	} 

	public void SaveJPEG() throws IOException {
		/* Save current image as JPEG */
		BufferedImage bi = null;						
		try { bi = _images.elementAt(_current_image); }
		catch (IndexOutOfBoundsException e) { 
			SimIO.print("attempt to save null image: " + _current_image); 
			return; 
		} 
		// The user chooses the file, test.jpg in the home folder unless told otherwise.
		JFileChooser chooser = new JFileChooser(); 
		chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), "test.jpg")); 
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return; 
		FileOutputStream os = new FileOutputStream(chooser.getSelectedFile()); 
		ImageWriter jic = ImageIO.getImageWritersByFormatName("jpeg").next(); 
		ImageWriteParam parms = jic.getDefaultWriteParam(); 
		parms.setCompressionMode(ImageWriteParam.MODE_EXPLICIT); 
		parms.setCompressionQuality(1.0f); 
		ImageOutputStream ios = ImageIO.createImageOutputStream(os); 
		jic.setOutput(ios); 
		jic.write(null, new IIOImage(bi, null, null), parms); 
		ios.close(); 
		os.close(); 
	} 


	public void SetAutoscale(boolean sb) { 
		_uniform_scale = sb; 
		_reset_scaling = true; 
		// The current image's range becomes the uniform reference. If there is no current image, or
		// it has no ImageData, the method returns early without repainting, but uniform scaling
		// stays on.
		if (sb) {
			ImageData id = null; 
			try { id = _imageData.elementAt(_current_image); }
			catch (IndexOutOfBoundsException e) { return; }
			if (id == null) return; 
			_data_min_value = id._scale._min; 
			_data_max_value = id._scale._max; 
		} 
		repaint(); 
	} 

	public void SetCurrentImage(int index) { 
		if (index != _current_image) {
			_current_image = index; 
			repaint(); 
		} 
	} 

	void SetImageDisplayOperations(ImageData id) { 
		// The transform is rebuilt only after a magnification or translation setter has marked it
		// stale.
		if (_reset_transform) { 
			_transform = new AffineTransform(_scale_x, 0.0F, 0.0F, _scale_y, _translate_x, _translate_y); 
			_reset_transform = false; 
		} 
		if (_reset_scaling) { 
			CalculateScaling(id); // chooses between dynamic uniform and static (per-image) scaling
			_scaling = new MaskedRescaleOp(_scale_z, _translate_z, _regionMap);
			// Uniform scaling is recomputed on every paint because each image has its own range.
			// Per-image scaling is computed once until something sets _reset_scaling again.
			if (! _uniform_scale) _reset_scaling = false; // set to false for non-dynamic scaling
		} 
	} 

	public int SetMagnification(float mag) { 
		// Returns 0 when nothing changed and 1 when the transform must be rebuilt. With _int_mag
		// set, the magnification is truncated, so 4.93 becomes 4.
		if ( (_scale_x == mag) && (_scale_y == mag) ) return 0; 
		_scale_x = (_int_mag) ? (int) mag : mag; 
		_scale_y = (_int_mag) ? (int) mag : mag; 
		_reset_transform = true; 
		return 1; 
	} 

	public int SetMagnification(float mag_x, float mag_y) { 
		if ( (_scale_x == mag_x) && (_scale_y == mag_y) ) return 0; 
		_scale_x = (_int_mag) ? (int) mag_x : mag_x; 
		_scale_y = (_int_mag) ? (int) mag_y : mag_y; 
		_reset_transform = true; 
		return 1; 
	} 

	public int SetScaling(float max, float min) { 
		// An explicit range replaces any reference taken from an image and forces uniform scaling.
		_uniform_scale = true; 
		_reset_scaling = true; 
		_data_min_value = min; 
		_data_max_value = max; 
		return 0; 
	} 

	public void SetTime(float start, float dt) { 
		_start_time = start; 
		_dt = dt; 
	} 

	public int SetTransformation(float scale_x, float scale_y, float 
			translate_x, float translate_y) { 
		if ( (translate_x == _translate_x) && (translate_y == _translate_y) &&
				(_scale_x == scale_x) && (_scale_y == scale_y) ) return 0; 
		_scale_x = scale_x; 
		_scale_y = scale_y; 
		_translate_x = translate_x; 
		_translate_y = translate_y; 
		_reset_transform = true;
		return 1; 
	} 

	public int SetTranslation(float translate_x, float translate_y) 
	{ 
		if ( (translate_x == _translate_x) && (translate_y == _translate_y) ) return 0; 
		_translate_x = translate_x; 
		_translate_y = translate_y; 
		_reset_transform = true; 
		return 1; 
	} 

	public void StepAnimation() { 
		_anim_control_mode = ANIM_STEP; 
	} 

	// Utility methods 
	public Graphics2D createGraphics2D(Graphics g) { 
		Graphics2D g2 = null; 
		int width  = getSize().width; 
		int height = getSize().height; 
		if (width <= 0 || height <= 0) {
			return null; 
		} 
		// The offscreen buffer is recreated whenever the component size changes. createImage
		// returns null while the component is not displayable, and then no Graphics2D is returned.
		if (_offImg == null || _offImg.getWidth() != width || _offImg.getHeight() != height) 
			_offImg = (BufferedImage) createImage(width, height); 
		if (_offImg != null) { 
			g2 = _offImg.createGraphics(); 
			if (_smooth_image) { // smooth rendering
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
				g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY); 
			} else { // fast rendering
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF); 
				g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED); 
			} 
			g2.setBackground(_background); 
			// The canvas is cleared only once after _clear_canvas is set. Later paints draw over
			// the previous contents.
			if (_clear_canvas) { 
				g2.clearRect(0, 0, width, height); 
				_clear_canvas = false; 
			} 
		} 
		return g2; 
	} 

	public static void main(String[] args) { 
		WindowListener l = new WindowAdapter() { 
			public void windowClosed(WindowEvent e) { System.exit(0); }
			public void windowClosing(WindowEvent e) { System.exit(0); }
		}; 
		Frame f = new Frame("AnimationImage2D test");
		f.addWindowListener(l); 
		int width = 150; 
		int height = 100; 
		int max_images = 5; 
		int data_type = 0; // byte
		AnimationImage2D a2D = new AnimationImage2D(width, height, data_type, null);
		f.add("Center", a2D); 
		f.pack(); 
		f.setSize(new Dimension(750, 600));
		f.show(); 
		if (data_type == 2) { // int
			float max_value = Float.MIN_VALUE; 
			for (int i = 0; i < max_images; i++) { 
				max_value  = Float.MIN_VALUE; 
				int[] data = new int[height * width]; 
				for (int y = 0; y < height; y++) { 
					for (int x = 0; x < width; x++) { 
						int index = x +  y * width;
						int xDivisor = (max_images - i);
						int yDivisor = i + 1;
						int value = (x * x) / xDivisor + (y * y) / yDivisor;
						max_value = (value > max_value) ? value : max_value; 
						data[index] = value;
					} 
				} 
				a2D.CreateImage(data); 
			} 
			float scale = 255.0f / max_value; 
			a2D.SetScaling(scale, 0.0f); 
		} else if (data_type == 0) { // byte
			for (int i = 0; i < max_images; i++) { 
				byte[] data = new byte[height * width]; 
				for (int y = 0; y < height; y++) { 
					for (int x = 0; x < width; x++) { 
						int index = x +  y * width; 
						int xDivisor = (max_images - i);
						int yDivisor = (i + 1);
						int value = ((x / xDivisor) + (y / yDivisor)) % 256;
						// Folds 0..255 into the signed byte range, so 200 is stored as -56.
						data[index] = (byte) ((value < 128) ? value : value - 256); 
					} 
				} 
				a2D.CreateImage(data, "", new float[] {255.0f, 0.0f}, (float) i); 
			} 
		} 
		a2D.SetMagnification(4.0F, 4.0F); 
		for (int i = 0; i < max_images; i++) { 
			a2D.SetCurrentImage(i); 
		} 
	} 

	public void mouseClicked(MouseEvent e) { 
		// Converts component pixels to image indices by undoing magnification and then the base
		// offset. At scale 4, x = 100 gives 100/4 - 5 = 20.
		int col = (int) Math.floor((e.getX() / _scale_x) - _base_offset_x); 
		int row = (int) Math.floor((e.getY() / _scale_y) - _base_offset_y); 
		// A click in the margin or beyond the image's right or bottom edge selects no cell.
		if (col < 0 || row < 0 || col >= _sample_model0.getWidth() || row >= _sample_model0.getHeight()) return; 
		// pointSelected takes row then column, while GetValue takes x (column) then y (row).
		if (_controller != null) _controller.pointSelected(row, col, GetValue(col, row)); 
	} 
	public void mouseDragged(MouseEvent e)  {} 
	public void mouseEntered(MouseEvent e)  {} 
	public void mouseExited(MouseEvent e) {} 
	public void mouseMoved(MouseEvent e) {} 
	public void mousePressed(MouseEvent e) {} 
	public void mouseReleased(MouseEvent e) {} 

	// Component implementation 
	public void paint(Graphics g) { 
		Graphics2D g2 = createGraphics2D(g); 
		if (g2 == null) return; 
		renderImage(g2); 
		g2.dispose(); 
		if (_offImg != null && isShowing()) { 
			g.drawImage(_offImg, 0, 0, this); 
		} 
	} 

	public void paintComponent(Graphics g) { 
		g.setColor(_background); 
		g.fillRect(0, 0, this.getWidth(), this.getHeight()); 
	} 

	public void renderImage(Graphics2D g2) {
		BufferedImage bi = null;
		ImageData id = null; 
		try { bi = _images.elementAt(_current_image); }
		catch (IndexOutOfBoundsException e) { 
			SimIO.print("attempt to display null image: " + _current_image);
			return; 
		} 
		try { id = _imageData.elementAt(_current_image); }
		catch (IndexOutOfBoundsException e) { id = null; } 
		// An image read from a file has no ImageData: its slot is past the end or padding (null).
		if (id == null) {
			SimIO.print("attempt to display image with null image_data");
			return; 
		} 
		if (id._data == null || bi.getRaster() == null) return; 
		SetImageDisplayOperations(id); 
		// SetImageDisplayOperations must run first so that _scaling and _transform exist. The op
		// rescales the input samples into the byte display raster.
		_scaling.filter(id._data, bi.getRaster()); // convert data from (int) to (byte)
		g2.setTransform(_transform);
		g2.drawImage(bi, null, _base_offset_x, _base_offset_y);
		g2.setColor(Color.lightGray);
	} 

	public void run() { 
		boolean running = true; 
		while (running) { 
			// The mode is checked before each 200 ms sleep, giving about five frames per second.
			// ANIM_EXIT or an interrupt ends the thread.
			if (_anim_control_mode == ANIM_EXIT) return; 
			try { Thread.sleep(200); }
			catch (InterruptedException e) { return; } 
			switch (_anim_control_mode) { 
				case ANIM_RUN: 
					// Wraps to the first image after the last one. With no images, -1 advances to
					// 0 and stays there.
					if (++_current_image == _images.size()) _current_image = 0; 
					DisplayCurrentImage(); 
					break; 
				case ANIM_STEP: 
					if (++_current_image == _images.size()) _current_image = 0; 
					DisplayCurrentImage(); 
					// A step shows exactly one frame and then returns to pause.
					_anim_control_mode = ANIM_PAUSE; 
					break; 
				case ANIM_PAUSE: 
					break; 
				default: break; 
			} 
		} 
	} // end of run() 

	public void setBounds(int x, int y, int width, int height) {
		/* Sets the magnification so the image fits the new 
		 * component size 
		 */ 
		float mag_w = (width - 2 * _base_offset_x * _scale_x) / (float) _sample_model1.getWidth(); 
		float mag_h = (height - 2 * _base_offset_y * _scale_y) / (float) _sample_model1.getHeight(); 
		// Runs before super.setBounds; the changed magnification only marks the transform for
		// rebuilding on the next paint.
		SetMagnification((mag_w < mag_h) ? mag_w : mag_h); 
		super.setBounds(x, y, width, height); 
	} 
	public void setSmoothing(boolean b) { 
		_smooth_image = b; 
		_clear_canvas = true; 
		repaint(); 
	} 
	public void start() { 
		addMouseListener(this); 
		addMouseMotionListener(this); 
		// Each call registers the listeners again and starts another animation thread.
		_animThread = new Thread(this); 
		_animThread.start(); 
	} 
	public void update(Graphics g) { paint(g); } 
}
