package welnovio.util;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;

/**
 * <P>
 * This class is image data display tool which displays arrays of bytes,
 * integers, short integers or floats in a resizable window on the screen.
 * Lines of constant <I>y</I> are drawn horizontally and constant <I>x</I>
 * vertically. Data regions can be excluded from the display by setting an
 * external byte array flag.
 * <P>
 * 
 * Scale parameters can be determined by looking for maximum and minimum
 * values in the non-excluded regions. A linear scale factor and offset are then
 * determined based on the following algorithm.
 * 
 * <PRE>
 *      if max == min
 *         if max > 0 
 *             scale_factor = 100 / max
 *             offset = 0    
 *         if max == 0 
 *             scale_factor = 1    
 *             offset = 0        
 *         if max < 0 
 *             scale_factor = -100 / max
 *             offset = 0   
 *      if max > min 
 *         scale_factor = 255 / (max - min)
 *         offset = -scale_factor * min      
 * 
 * </PRE>
 * Background transparent color is used for the excluded values.
 * 
 * The image data values in the range of 0 through 254 are assigned color index
 * + 1. 0 index is assigned transparent color. Each image pixel corresponds to a
 * single element of the 1D array. The following is an example of the algorithm
 * which corresponds to a 8x8 array of byte values:
 * 
 * <PRE>
 *     int data_width  = 8;
 *     byte data[64] =
 *         {1,2,3,4,5,6,7,8,
 *          2,3,4,5,6,7,8,2,
 *          3,4,5,6,7,8,2,3,
 *          4,5,6,7,8,2,3,4,
 *          5,6,7,8,2,3,4,5,
 *          6,7,8,2,3,4,5,6,
 *          7,8,2,3,4,5,6,7,
 *          8,2,3,4,5,6,7,8};
 * </PRE>
 * 
 * The magnification factor setting effects how much screen space is used.
 * Pixels of the image can be offset and cropped with the image filtering
 * mechanism of this class. Scale factor and offset can be read and set.
 * <P>
 */

public class MappedMemoryImageSource implements ImageProducer {

    // Image data array size.

    private int _data_width;

    private int _data_height;

    private int _draw_width;

    private int _draw_height;

    // Thumb Window size and image pixel array size.

    private int _window_width;

    private int _window_height;

    private int _image_size;

    private ColorModel _cm;

    private Object _data; // Pointer to data array.

    private byte[] _pixels = null; // Pointer to pixel array.

    private float _maxval; // Data maximum and minimum.

    private float _minval;

    private byte[] _region_map; // Map for identifying non-data

    // regions.

    private Hashtable _properties = null;

    private boolean _direct_color;

    private boolean _calc_new_pixels = true;

    private boolean _image_drawable; // Image dimensions have been

    // set.

    // Scaling parameters.

    private double _scale_factor = 1.0;

    private double _scale_offset = 0.0;

    private int _mag_factor = 1;

    private Rectangle _crop_region; // Filtered crop region.

    private Dimension _fullImageDimensions = new Dimension(0, 0);

    private ImageConsumer _consumer = null;

    private StringBuffer tbuff; // Buffer used for dumping image

    // data.

    public byte[][] _colourData = new byte[3][256]; // Colour index table.

    /**
     * The array is kept by reference, in row-major order with w entries per row. Later changes to
     * it show up after newData().
     */
    public MappedMemoryImageSource(int w, int h, byte[] data) {

        initialize(w, h, data);
        _cm = CreateColorModel();
    }

    /**
     * Constructs a ImageProducer from a one dimensional float array. Floats are
     * <B> not </B> range checked or range adjusted.
     **/

    public MappedMemoryImageSource(int w, int h, float[] data) {

        initialize(w, h, data);
        _cm = CreateColorModel();
    }

    public MappedMemoryImageSource(int w, int h, int[] data,
            boolean direct_color) {

        initialize(w, h, data);
        _cm = CreateColorModel();
    }

    public ImageConsumer Consumer() {
        return _consumer;
    }

    public ColorModel CreateColorModel() {

        // Create IndexColorModel from _colourData.

        int bits = 8;
        int ms = 255;
        double arcdeg = Math.PI / ms;

        // Entry i has red rising with i, green following a half sine that peaks near the middle,
        // and blue falling as 255-i. The casts to byte wrap values above 127, and IndexColorModel
        // reads them back as unsigned.
        for (int i = 1; i <= ms; i++) {
            _colourData[0][i] = (byte) i;
            _colourData[1][i] = (byte) (ms * Math.sin(i * arcdeg));
            _colourData[2][i] = (byte) (ms - i);
        }

        // Entry 0 is the color for excluded cells.
        _colourData[0][0] = 0;
        _colourData[1][0] = 0;
        _colourData[2][0] = 0;

        // The last argument makes index 0 the transparent pixel, so excluded cells show the
        // background.
        return new IndexColorModel(bits, 256, _colourData[0], _colourData[1],
                _colourData[2], 0);
    }

    public void SetProperties(Hashtable props) {
        _properties = props;
    }

    /**
     * Adds an ImageConsumer to the list of consumers interested in data for this
     * image. This source can only have a single consumer at a time, so any
     * existing consumer is replaced.
     * 
     * @see java.awt.image.ImageConsumer
     */
    public void addConsumer(ImageConsumer ic) {

        // Only one consumer is kept. The previous consumer is dropped without being notified.
        if (_consumer != null) {
            SimIO.print("Warning, only one consumer allowed for MappedMemoryImageSource.");
        }

        _consumer = ic;

        // Specify properties of display.

        initConsumer(ic);
    }

    /**
     * Computes the scale factor and offset from the maximum and minimum data
     * values in the crop region. The scaleFrame argument is not used.
     * 
     */

    public final void autoScale(boolean scaleFrame) {

        calcMaxMin();

        // Compute a linear scale factor and offset based on maximum and
        // minimum values. The maximum value is scaled to 255 and the minimum
        // value to zero.

        if (_maxval == _minval) {
            if (_maxval > 0) {
                // For constant positive data, every value maps to 100. For example, max = min = 4
                // gives factor 25.
                _scale_factor = 100.0f / _maxval;
                _scale_offset = 0.0;
            } else if (_maxval == 0) {
                _scale_factor = 1.0;
                _scale_offset = 0.0;
            } else {
                // The factor stays positive, so a constant negative value maps to -100, which
                // calcNewPixels clamps to 0.
                _scale_factor = -100.0f / _maxval;
                _scale_offset = 0.0;
            }
        } else {
            // The minimum maps to 0 and the maximum to 255. For example, min 10 and max 61 give
            // factor 5 and offset -50. The 255 is later clamped to 254, which becomes index 255.
            _scale_factor = 255.0f / (_maxval - _minval);
            _scale_offset = -_scale_factor * _minval;
        }
    }

    // Limit crop width and height to the given maxima.

    public void boundCrop(int maxWidth, int maxHeight) {
        // This can only shrink the crop, never enlarge it.
        if (_crop_region.width > maxWidth) {
            _crop_region.width = maxWidth;
        }

        if (_crop_region.height > maxHeight) {
            _crop_region.height = maxHeight;
        }
    }

    // Limit crop width and height so the crop stays within the data.

    public void boundCropByData() {
        // The bound only reduces width and height measured from the current origin. The origin
        // itself is never moved back.
        boundCrop(_data_width - _crop_region.x, _data_height - _crop_region.y);
    }

    // Limit crop width and height so the magnified crop fits the window.

    public void boundCropByWindow() {
        // Integer division keeps the magnified crop within the window. For example, a 100-pixel
        // window at mag 3 allows 33 columns, drawn as 99 pixels.
        boundCrop(_window_width / _mag_factor, _window_height / _mag_factor);
    }

    // Calculate maximum and minimum heights. If byte data then set
    // max to 256 and min to 0.

    private void calcMaxMin() {

        if (_data instanceof byte[]) {
            // Byte data is not scanned. The fixed 0..256 range gives autoScale a factor of
            // 255/256, which the byte pixel path never uses.
            _maxval = 256.0f;
            _minval = 0.0f;
        } else if (_data instanceof int[]) {
            calcMaxMin((int[]) _data);
        } else if (_data instanceof short[]) {
            calcMaxMin((short[]) _data);
        } else {
            calcMaxMin((float[]) _data);
        }
    }

    // Calculate maximum and minimum heights. Logic for 1D float array.

    private void calcMaxMin(float[] fdata) {

        // These sentinels remain if the crop is empty or every cell in it is excluded, leaving max
        // below min.
        _maxval = -Float.MAX_VALUE;
        _minval = Float.MAX_VALUE;

        // Restrict to cropped region of image.

        int i_start = _crop_region.y;
        int i_stop = _crop_region.y + _crop_region.height;
        int j_start = _crop_region.x;
        int j_stop = _crop_region.x + _crop_region.width;

        for (int i = i_start; i < i_stop; i++) {
            for (int j = j_start; j < j_stop; j++) {
                // Data is row-major with _data_width per row. The region map is indexed the same
                // way, so it must cover every index the crop reaches.
                int kd = j + i * _data_width; // Linear index into

                // array.

                // Apply region filter.

                if (_region_map != null && _region_map[kd] <= 0) continue;

                // Set maxima and minima.

                if (fdata[kd] > _maxval) _maxval = fdata[kd];
                if (fdata[kd] < _minval) _minval = fdata[kd];
            }
        }
    }

    // Calculate maximum and minimum heights. Logic for 1D integer array.

    private void calcMaxMin(int[] idata) {

        // Integer sentinels are stored in float fields. Large int values lose precision there.
        _maxval = -Integer.MAX_VALUE;
        _minval = Integer.MAX_VALUE;

        // Restrict to cropped region of image.

        int i_start = _crop_region.y;
        int i_stop = _crop_region.y + _crop_region.height;
        int j_start = _crop_region.x;
        int j_stop = _crop_region.x + _crop_region.width;

        for (int i = i_start; i < i_stop; i++) {
            for (int j = j_start; j < j_stop; j++) {
                int kd = j + i * _data_width; // Linear index into

                // array.

                // Apply region filter.

                if (_region_map != null && _region_map[kd] <= 0) continue;

                // Set maxima and minima.

                if (idata[kd] > _maxval) _maxval = idata[kd];
                if (idata[kd] < _minval) _minval = idata[kd];
            }
        }
    }

    // Calculate maximum and minimum heights. Logic for 1D short integer array.

    private void calcMaxMin(short[] idata) {

        // These short sentinels are also the extreme short values present in data, so an all
        // -32768 crop gives max == min.
        _maxval = Short.MIN_VALUE;
        _minval = Short.MAX_VALUE;

        // Restrict to cropped region of image.

        int i_start = _crop_region.y;
        int i_stop = _crop_region.y + _crop_region.height;
        int j_start = _crop_region.x;
        int j_stop = _crop_region.x + _crop_region.width;

        for (int i = i_start; i < i_stop; i++) {
            for (int j = j_start; j < j_stop; j++) {
                int kd = j + i * _data_width; // Linear index into

                // array.

                // Apply region filter.

                if (_region_map != null && _region_map[kd] <= 0) continue;

                // Set maxima and minima.

                if (idata[kd] > _maxval) _maxval = idata[kd];
                if (idata[kd] < _minval) _minval = idata[kd];
            }
        }
    }

    private void calcNewPixels() {

        // Calculate image drawing width.

        _draw_width = getDrawWidth();
        // Draw size is crop size times magnification. For example, a 40x30 crop at mag 3 draws
        // 120x90. Both values are refreshed on every send, even when pixels are not recomputed.
        _draw_height = getDrawHeight();

        // Store index pixels.

        if (_calc_new_pixels) {

            // Logic separated by data array type.

            if (_data instanceof byte[]) {
                calcNewPixels((byte[]) _data);
            } else if (_data instanceof int[]) {
                calcNewPixels((int[]) _data);
            } else if (_data instanceof short[]) {
                calcNewPixels((short[]) _data);
            } else {
                calcNewPixels((float[]) _data);
            }

            // The flag is cleared only after a recompute. Later sends reuse _pixels until newData
            // or setWindowDimensions sets it again.
            _calc_new_pixels = false;
        }
    }

    private void calcNewPixels(byte[] bdata) {

        // Convert image data into an index array. This routine takes values
        // 0 through 254 and maps them into 1 through 255. This is
        // convenient because 0 is mapped onto the transparent color.

        byte b_tmp;
        int ki = 0; // Linear index into 2D
        // array.

        final int max_value = 254; // Limit violation color index to
        // within bounds.

        // Restrict to cropped region of image.

        int i_start = _crop_region.y;
        int i_stop = _crop_region.y + _crop_region.height;
        int j_start = _crop_region.x;
        int j_stop = _crop_region.x + _crop_region.width;

        // Non-magnified image.

        if (_mag_factor == 1) {
            for (int i = i_start; i < i_stop; i++) {
                for (int j = j_start; j < j_stop; j++) {
                    // Byte values are not scaled. Values 0 through 254 become indices 1 through
                    // 255, so index 0 stays free for excluded cells.
                    int kd = j + i * _data_width; // Linear index into
                    // array.

                    // Apply region filter.

                    if (_region_map != null && _region_map[kd] <= 0)
                        _pixels[ki++] = 0;
                    else {

                        // Store pixel.

                        _pixels[ki++] = (byte) (bdata[kd] + 1);
                    }
                }
            }

            return;
        }

        // Magnified image drawing.

        for (int i = i_start; i < i_stop; i++) {
            for (int j = j_start; j < j_stop; j++) {
                int kd = j + i * _data_width; // Linear index into
                // array.

                // Apply region filter.

                if (_region_map != null && _region_map[kd] <= 0) {
                    b_tmp = 0;
                } else {

                    // Store pixel.

                    b_tmp = (byte) (bdata[kd] + 1);
                }

                // Fill in region of image.

                ki = (j - j_start) * _mag_factor + (i - i_start)
                        * _draw_width * _mag_factor;

                // ki is the top-left pixel of this cell's mag_factor by mag_factor block. For
                // example, with mag 2 and a crop width of 8, _draw_width is 16, so the cell at
                // j-j_start=3, i-i_start=1 starts at 3*2 + 1*16*2 = 38.
                for (int i_mag = 0; i_mag < _mag_factor; i_mag++) {
                    for (int j_mag = 0; j_mag < _mag_factor; j_mag++) {
                        // Each magnified row moves down by a full _draw_width. In the example, the
                        // block fills 38, 39, 54 and 55.
                        int km = ki + j_mag + i_mag * _draw_width;
                        _pixels[km] = b_tmp;
                    }
                }
            }
        }
    }

    private void calcNewPixels(float[] fdata) {

        // See byte method for comments.

        int tmp;
        byte b_tmp;
        int ki = 0;
        final int max_value = 254;

        // Restrict to cropped region of image.

        int i_start = _crop_region.y;
        int i_stop = _crop_region.y + _crop_region.height;
        int j_start = _crop_region.x;
        int j_stop = _crop_region.x + _crop_region.width;

        if (_mag_factor == 1) {
            for (int i = i_start; i < i_stop; i++) {
                // Scaled values are clamped to 0..254 and then shifted by one, so data pixels
                // always use indices 1..255 and never the transparent 0.
                for (int j = j_start; j < j_stop; j++) {
                    int kd = j + i * _data_width; // Linear index into
                    // array.

                    // Apply region filter.

                    if (_region_map != null && _region_map[kd] <= 0)
                        _pixels[ki++] = 0;
                    else {

                        // Data scaling.

                        tmp = (int) (_scale_factor * fdata[kd] + _scale_offset);

                        // Max violation. Max value set to 254.

                        tmp = Math.min(tmp, max_value);

                        // Min violation. Min value set to 0.

                        tmp = Math.max(tmp, 0);

                        // Store pixel.

                        _pixels[ki++] = (byte) (tmp + 1);
                    }
                }
            }

            return;
        }

        // Logic for processing image filled regions with magnification.

        for (int i = i_start; i < i_stop; i++) {
            for (int j = j_start; j < j_stop; j++) {
                int kd = j + i * _data_width; // Linear index into
                // array.

                // Apply region filter.

                if (_region_map != null && _region_map[kd] <= 0) {
                    b_tmp = 0;
                } else {

                    // Data scaling.

                    tmp = (int) (_scale_factor * fdata[kd] + _scale_offset);

                    // Max violation. Max value set to 254.

                    tmp = Math.min(tmp, max_value);

                    // Min violation. Min value set to 0.

                    tmp = Math.max(tmp, 0);

                    // Store pixel.

                    b_tmp = (byte) (tmp + 1);
                }

                // Fill in region of image with magnification.

                ki = (j - j_start) * _mag_factor + (i - i_start)
                        * _draw_width * _mag_factor;

                for (int i_mag = 0; i_mag < _mag_factor; i_mag++) {
                    for (int j_mag = 0; j_mag < _mag_factor; j_mag++) {
                        int km = ki + j_mag + i_mag * _draw_width;
                        _pixels[km] = b_tmp;
                    }
                }
            }
        }
    }

    private void calcNewPixels(int[] idata) {

        // See byte method for comments.

        int tmp;
        byte b_tmp;
        int ki = 0;
        final int max_value = 254;

        // Restrict to cropped region of image.

        int i_start = _crop_region.y;
        int i_stop = _crop_region.y + _crop_region.height;
        int j_start = _crop_region.x;
        int j_stop = _crop_region.x + _crop_region.width;

        if (_mag_factor == 1) {
            for (int i = i_start; i < i_stop; i++) {
                for (int j = j_start; j < j_stop; j++) {
                    int kd = j + i * _data_width; // Linear index into
                    // array.

                    // Apply region filter.

                    if (_region_map != null && _region_map[kd] <= 0)
                        _pixels[ki++] = 0;
                    else {

                        // Data scaling.

                        tmp = (int) (_scale_factor * idata[kd] + _scale_offset);

                        // Max violation. Max value set to 254.

                        tmp = Math.min(tmp, max_value);

                        // Min violation. Min value set to 0.

                        tmp = Math.max(tmp, 0);

                        // Store pixel.

                        _pixels[ki++] = (byte) (tmp + 1);
                    }
                }
            }

            return;
        }

        for (int i = i_start; i < i_stop; i++) {
            for (int j = j_start; j < j_stop; j++) {
                int kd = j + i * _data_width; // Linear index into
                // array.

                // Apply region filter.

                if (_region_map != null && _region_map[kd] <= 0) {
                    b_tmp = 0;
                } else {

                    // Data scaling.

                    tmp = (int) (_scale_factor * idata[kd] + _scale_offset);

                    // Max violation. Max value set to 254.

                    tmp = Math.min(tmp, max_value);

                    // Min violation. Min value set to 0.

                    tmp = Math.max(tmp, 0);

                    // Store pixel.

                    b_tmp = (byte) (tmp + 1);
                }

                // Fill in region of image with magnification.

                ki = (j - j_start) * _mag_factor + (i - i_start)
                        * _draw_width * _mag_factor;

                for (int i_mag = 0; i_mag < _mag_factor; i_mag++) {
                    for (int j_mag = 0; j_mag < _mag_factor; j_mag++) {
                        int km = ki + j_mag + i_mag * _draw_width;
                        _pixels[km] = b_tmp;
                    }
                }
            }
        }
    }

    private void calcNewPixels(short[] idata) {

        // See byte method for comments.

        int tmp;
        byte b_tmp;
        int ki = 0;
        final int max_value = 254;

        // Restrict to cropped region of image.

        int i_start = _crop_region.y;
        int i_stop = _crop_region.y + _crop_region.height;
        int j_start = _crop_region.x;
        int j_stop = _crop_region.x + _crop_region.width;

        // Image has not been magnified.

        if (_mag_factor == 1) {
            for (int i = i_start; i < i_stop; i++) {
                for (int j = j_start; j < j_stop; j++) {
                    int kd = j + i * _data_width; // Linear index into
                    // array.

                    // Apply region filter.

                    if (_region_map != null && _region_map[kd] <= 0)
                        _pixels[ki++] = 0;
                    else {

                        // Data scaling.

                        tmp = (int) (_scale_factor * idata[kd] + _scale_offset);

                        // Max violation. Max value set to 254.

                        tmp = Math.min(tmp, max_value);

                        // Min violation. Min value set to 0.

                        tmp = Math.max(tmp, 0);

                        // Store pixel.

                        _pixels[ki++] = (byte) (tmp + 1);
                    }
                }
            }

            return;
        }

        // Image has been magnified.

        for (int i = i_start; i < i_stop; i++) {
            for (int j = j_start; j < j_stop; j++) {
                int kd = j + i * _data_width; // Linear index into
                // array.

                // Apply region filter.

                if (_region_map != null && _region_map[kd] <= 0) {
                    b_tmp = 0;
                } else {

                    // Data scaling.

                    tmp = (int) (_scale_factor * idata[kd] + _scale_offset);

                    // Max violation. Max value set to 254.

                    tmp = Math.min(tmp, max_value);

                    // Min violation. Min value set to 0.

                    tmp = Math.max(tmp, 0);

                    // Store pixel.

                    b_tmp = (byte) (tmp + 1);
                }

                // Fill in region of image with magnification.

                ki = (j - j_start) * _mag_factor + (i - i_start)
                        * _draw_width * _mag_factor;

                for (int i_mag = 0; i_mag < _mag_factor; i_mag++) {
                    for (int j_mag = 0; j_mag < _mag_factor; j_mag++) {
                        int km = ki + j_mag + i_mag * _draw_width;
                        _pixels[km] = b_tmp;
                    }
                }
            }
        }
    }

    public int decreaseMagnification() {

        // The magnification never drops below 1 here. Unlike increaseMagnification, this resets
        // the crop to the data origin.
        if (_mag_factor != 1) {
            _mag_factor--;
            unsetCrop(); // Set crop to the recommended
            // size.
        }

        return _mag_factor;
    }

    // Dump magnified image data.

    public void dumpImageData(String msg, int width, int height) {
        SimIO.print(msg);

        if (tbuff == null) tbuff = new StringBuffer(1000);

        tbuff.setLength(0);

        // Restrict ranges of dimensions.

        height = (height > _window_height) ? _window_height : height;
        width = (width > _window_width) ? _window_width : width;

        // Loop over the i-axis.

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Rows are stepped by _window_width, and width and height are limited to the
                // window above.
                int ki = j + i * _window_width;

                // Put unsigned byte values in itmp.

                int itmp = _pixels[ki];
                // This reads the pixel index as unsigned. For example, byte -1 prints 255.
                itmp = (itmp < 0) ? (256 + itmp) : itmp;
                tbuff.append(itmp);
                tbuff.append(" ");
            }

            tbuff.append("\n");
        }

        tbuff.append("\n\n");

        SimIO.print(tbuff);
    }

    // Dump raw source data in arrays.

    public void dumpSourceData(String msg, int width, int height) {
        SimIO.print(msg);

        if (tbuff == null) tbuff = new StringBuffer(1000);

        tbuff.setLength(0);

        // Restrict ranges of dimensions.

        height = (height > _data_height) ? _data_height : height;
        width = (width > _data_width) ? _data_width : width;

        // Loop over the i-axis.

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int ki = j + i * _data_width;

                if (_data instanceof byte[]) {
                    byte[] data = (byte[]) _data;
                    int itmp = data[ki];
                    // For example, -2 is shown as 254.
                    itmp = (itmp < 0) ? (256 + itmp) : itmp; // Put unsigned
                    // byte values in
                    // itmp.

                    tbuff.append(itmp);
                } else if (_data instanceof int[]) {
                    int[] data = (int[]) _data;
                    tbuff.append(data[ki]);
                } else if (_data instanceof short[]) {
                    short[] data = (short[]) _data;
                    tbuff.append(data[ki]);
                } else {
                    float[] data = (float[]) _data;
                    tbuff.append(data[ki]);
                }

                tbuff.append(" ");
            }

            tbuff.append("\n");
        }

        tbuff.append("\n\n");

        SimIO.print(tbuff);
    }

    /**
     * This is in window pixels, the cropped data height times the magnification.
     */
    public int getDrawHeight() {
        return _crop_region.height * _mag_factor;
    }

    public int getDrawWidth() {
        return _crop_region.width * _mag_factor;
    }

    /**
     * 
     * Returns full image dimensions for scroll pane to display.
     * 
     */
    public Dimension getFullImageDimensions() {
        // This uses the full data size, not the crop, scaled by the magnification.
        _fullImageDimensions.width = _data_width * _mag_factor;
        _fullImageDimensions.height = _data_height * _mag_factor;
        return _fullImageDimensions;
    }

    /**
     * 
     * Returns current mag factor setting.
     * 
     */

    public int getMagnification() {
        return _mag_factor;
    }

    /**
     * 
     * Returns current maximum value.
     * 
     */

    public final float getMax() {
        return _maxval;
    }

    /**
     * 
     * Returns current minimum value.
     * 
     */

    public final float getMin() {
        return _minval;
    }

    /**
     * 
     * Returns current scale offset parameter.
     * 
     */

    public final double getOffsetFactor() {
        return _scale_offset;
    }

    /**
     * 
     * Returns pointer to image pixel array.
     * 
     */

    public final byte[] getPixels() {
        return _pixels;
    }

    /**
     * 
     * Returns current scale factor.
     * 
     */

    public final double getScaleFactor() {
        return _scale_factor;
    }

    /**
     * 
     * Increments the magnification factor and bounds the crop region so the
     * magnified image fits the window.
     * 
     */

    public int increaseMagnification() {
        // There is no upper limit here. The crop keeps its origin and shrinks so that its
        // magnified size fits the window.
        _mag_factor++;
        boundCropByWindow();

        return _mag_factor;
    }

    protected void initConsumer(ImageConsumer ic) {

        if (isConsumer(ic)) {
            // The consumer is told the full window size, while each frame only covers the draw
            // size from the top-left corner.
            ic.setDimensions(_window_width, _window_height);
            if (_properties != null) ic.setProperties(_properties);
            ic.setColorModel(_cm);
            // These hints match sendPixels, which delivers whole rows top to bottom in a single
            // call.
            ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT
                    | ImageConsumer.COMPLETESCANLINES);
        }
    }

    // Initialization called by data type constructors.

    private void initialize(int w, int h, Object data) {
        // The crop starts as the whole data array. It is bounded only once window dimensions or
        // magnification change.
        _data_width = w;
        _data_height = h;
        _data = data;
        _crop_region = new Rectangle(0, 0, w, h);
    }

    /**
     * Determines if an ImageConsumer is on the list of consumers currently
     * interested in data for this image.
     * 
     * @see java.awt.image.ImageConsumer
     */

    public boolean isConsumer(ImageConsumer ic) {

        return (_consumer == ic);
    }

    /**
     * 
     * Offsets cropped region in a magnification factor independent manner.
     **/

    public void moveCrop(int ix, int iy) {

        // Unlike setCrop, this location is absolute rather than added to the current origin. For
        // example, ix 25 at mag 4 gives x 6. The crop size is kept and only shrunk.
        _crop_region.setLocation(ix / _mag_factor, iy / _mag_factor);

        // Bound the crop window, so it stays within the image.

        boundCropByData();
    }

    /**
     * The model thread should call this method whenever the model array has
     * been changed. It refreshes the animation display with this new data.
     **/

    public synchronized void newData() {

        // This variant is for data changed in place in the same array. It only forces a pixel
        // recompute.
        _calc_new_pixels = true;
        newPixels(); // Redraw w/ synchronized lock.
    }

    /**
     * 
     * This method is called by the model thread when new raw data is available
     * for processing. It replaces the data array and redraws the image.
     **/

    public synchronized void newData(byte[] newdata) {

        _calc_new_pixels = true;
        // The new array replaces the reference and is indexed with the width and height given at
        // construction.
        _data = newdata;
        newPixels(); // Redraw w/ synchronized lock.
    }

    /**
     * 
     * This method is called by the model thread when new raw data is available
     * for processing. It replaces the data array and redraws the image.
     **/

    public synchronized void newData(float[] newdata) {

        _calc_new_pixels = true;
        _data = newdata;
        newPixels(); // Redraw w/ synchronized lock.
    }

    /**
     * 
     * This method is called by the model thread when new raw data is available
     * for processing. It replaces the data array and redraws the image.
     **/

    public synchronized void newData(int[] newdata) {

        _calc_new_pixels = true;
        _data = newdata;
        newPixels(); // Redraw w/ synchronized lock.
    }

    /**
     * 
     * This method is called by the model thread when new raw data is available
     * for processing. It replaces the data array and redraws the image.
     **/

    public synchronized void newData(short[] newdata) {

        _calc_new_pixels = true;
        _data = newdata;
        newPixels(); // Redraw w/ synchronized lock.
    }

    /**
     * Informs the ImageConsumer of image data changes. Sends the pixels to
     * redraw the image.
     * 
     */

    public synchronized void newPixels() {

        // setPixels must reach the consumer before imageComplete marks the frame done. Both run
        // under this object's lock, as newData does.
        if (_consumer != null) {
            sendPixels(_consumer);
            _consumer.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
        }
    }

    /**
     * Removes all consumers from the list of consumers currently interested in
     * data for this image.
     * 
     * @see java.awt.image.ImageConsumer
     */
    public void removeConsumer() {
        // This clears the consumer without notifying it.
        _consumer = null;
    }

    /**
     * Removes an ImageConsumer from the list of consumers currently interested
     * in data for this image.
     * 
     * @see java.awt.image.ImageConsumer
     */
    public void removeConsumer(ImageConsumer ic) {
        // Only the current consumer can be removed. Any other argument is ignored.
        if (_consumer == ic) {
            _consumer = null;
        }
    }

    /**
     * Pixels are always sent top-down, so a resend request is ignored.
     */
    public void requestTopDownLeftRightResend(ImageConsumer imageconsumer) {
        // Dummy does not solicit a reset of data.
    }

    /**
     * Sends the index pixels to the given ImageConsumer.
     **/

    private void sendPixels(ImageConsumer ic) {

        // Before setWindowDimensions, _pixels is null and the window size is zero, so nothing is
        // sent.
        if (_image_drawable) {

            // Recalculate the pixel values if the data has changed.

            calcNewPixels();

            // Row stride is _draw_width, not _window_width, because calcNewPixels packs rows at
            // the draw width. Only the top-left _draw_width by _draw_height area of the
            // window-sized frame is sent.
            ic.setPixels(0, 0, _draw_width, _draw_height, _cm, _pixels, 0,
                    _draw_width);
        } else {
            SimIO.print("Image not drawable, set Window dimensions.");
        }
    }

    /**
     * 
     * Sets the crop region from window coordinates at the current
     * magnification, relative to the current crop location.
     * <P>
     * 
     * The cropped region can be of different dimensions in the x and y
     * dimensions.
     * <P>
     * 
     * @see #unsetCrop()
     **/

    public void setCrop(int ix, int iy, int iwidth, int iheight) {

        // Window coordinates are divided by the magnification and added to the current crop
        // origin. For example, with mag 2 and crop x 10, ix 7 gives 13.
        int x = (ix / _mag_factor) + _crop_region.x;
        int y = (iy / _mag_factor) + _crop_region.y;

        // Do not let crop image exceed size of window.

        iwidth = (iwidth > _window_width) ? _window_width : iwidth;
        iheight = (iheight > _window_height) ? _window_height : iheight;

        // Calculate width and height at unity magnification.

        int width = iwidth / _mag_factor;
        int height = iheight / _mag_factor;

        _crop_region.setLocation(x, y);
        _crop_region.setSize(width, height);

        // Bound the crop window, so it stays within the image.

        boundCropByData();
    }

    /**
     * 
     * Sets data position and value in dde from its x,y window location.
     * Invalidates dde when the location is outside the data array.
     * 
     */
    public void setDataValues(DataDisplayEvent dde) {

        int xd, yd, kd, tmp;

        // Get data array position and value.

        xd = (dde.getX() / _mag_factor) + _crop_region.x;
        yd = (dde.getY() / _mag_factor) + _crop_region.y;
        // Row-major index into the data.
        kd = xd + yd * _data_width;

        dde.setDataX(xd);
        dde.setDataY(yd);

        // An x beyond the data width would read from the following row.
        if (xd >= _data_width) {
            dde.invalidate();
            return;
        }

        try {
            // An index before the start or past the end of the array raises the exception caught
            // below, and the event is invalidated.
            if (_data instanceof byte[]) {
                tmp = ((byte[]) _data)[kd];
                // This reads the byte as unsigned, so -1 reports 255.
                if (tmp < 0) tmp += 256;
                dde.setDataValue(tmp);
            } else if (_data instanceof int[]) {
                dde.setDataValue(((int[]) _data)[kd]);
            } else if (_data instanceof short[]) {
                // Short values are reported signed.
                dde.setDataValue(((short[]) _data)[kd]);
            } else {
                dde.setDataValue(((float[]) _data)[kd]);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            dde.invalidate();
        }
    }

    /**
     * 
     * Sets the magnification factor and resets the crop region.
     * 
     * @see #setCrop(int ,int ,int ,int )
     * 
     **/

    public void setMagnification(int mag_factor) {
        // The crop is reset to the data origin and sized to the data, then bounded by the window
        // at the new factor.
        _mag_factor = mag_factor;
        unsetCrop();
    }

    /**
     * 
     * Regions are indicated by map entries of zero or less. Positive byte
     * values represent data.
     * 
     */

    public void setRegionMap(byte[] region_map) {
        // The map is kept by reference and is read on every max/min scan and pixel recompute.
        _region_map = region_map;
    }

    /**
     * 
     * Sets image display scaling parameters.
     * 
     */

    public void setScaleParms(double scale_factor, double scale_offset) {
        // These values are used as set for non-byte data until the next autoScale call.
        _scale_factor = scale_factor;
        _scale_offset = scale_offset;
    }

    /**
     * 
     * Set up _pixels based on thumb window geometry. If thumb window
     * dimensions change re-calculate _pixels. Holds the lock that newData
     * recomputes and sends pixels under.
     * 
     */

    public synchronized void setWindowDimensions(int w_width, int w_height) {

        // Recalculate image size, if window has been changed

        if (_window_width != w_width || _window_height != w_height) {

            // The following setCrop is relative to the current crop origin, so a zero offset keeps
            // the origin. Only the size is recomputed, from the new window.
            _window_width = w_width;
            _window_height = w_height;
            _calc_new_pixels = true;

            // Update crop region with new dimensions.

            setCrop(0, 0, _window_width, _window_height);

            // Get image size required for display and see if memory can be
            // re-used.

            int new_image_size = _window_width * _window_height;

            // The buffer only grows and is never shrunk. Window width times window height is
            // enough because the crop handling keeps draw width and height within the window
            // dimensions.
            if (new_image_size > _image_size) {
                _image_size = new_image_size;
                _pixels = new byte[_image_size];
            }

            // Set flag indicating that the image is drawable.

            _image_drawable = true;
        }
    }

    /**
     * Adds an ImageConsumer to the list of consumers interested in data for this
     * image, and immediately start delivery of the image data through the
     * ImageConsumer interface.
     * 
     * @see java.awt.image.ImageConsumer
     */
    public void startProduction(ImageConsumer ic) {
        addConsumer(ic);
        sendPixels(ic);
    }

    /**
     * 
     * Sets crop region to full data display at current magnification.
     * 
     */

    public void unsetCrop() {
        // The origin returns to 0,0, and the size is then cut to what fits the window at the
        // current magnification.
        _crop_region.setLocation(0, 0);
        _crop_region.setSize(_data_width, _data_height);

        // Bound the crop window, so it fits the window.

        boundCropByWindow();
    }

    /**
     * 
     * Sets crop region to full data display, and sets the magnification
     * factor to unity.
     * 
     */

    public void unsetMagnification() {
        // At mag 1, the crop covers as much of the data as the window allows.
        _mag_factor = 1;
        unsetCrop();
    }

    /**
     * 
     * Resets scaling parameters: scale = 1 offset = 0 max = MIN_VALUE min =
     * MAX_VALUE.
     * 
     */

    public void unsetScale() {
        // A factor of 1 and offset of 0 pass values through, clamped to 0..254.
        _scale_factor = 1.0;
        _scale_offset = 0.0;
        _maxval = Float.MIN_VALUE;
        _minval = Float.MAX_VALUE;
    }
}
