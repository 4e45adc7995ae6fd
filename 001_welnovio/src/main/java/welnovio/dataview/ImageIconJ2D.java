/*
 * Draws one DataEntry of a DataSet as a magnified color image inside a table cell. setScaling
 * turns the row's max/min display range into a slope and an offset and marks the pixels stale.
 * paintIcon then calls filterData, which maps the raw 16-bit values to RGB in an image of the
 * data's size, and createGraphics2D, which draws that image through a magnifying transform onto an
 * offscreen buffer that is finally copied to the screen. The color map is a static field shared by
 * all icons.
 */
package welnovio.dataview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ImagingOpException;

import javax.swing.ImageIcon;

import welnovio.util.DataEntry;
import welnovio.util.DataSet;
import welnovio.util.SimIO;

class ImageIconJ2D extends ImageIcon
{
  private AffineTransform _transform;
  private AffineTransformOp _transformOp;

  private BufferedImage _offImg;

  private DataSet _ds;
  private DataEntry _id;

  private float _scale_z = 1.0f;
  private float _translate_z = 0.0f;
  private float _max;
  private float _min;

  private Color _background = Color.black;
  private RenderingHints _rh = 
    new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

  // magnification of image
  private float _mag = 2.0f;

  private float _max_raster_val;
  private float _max_uns_raster_val;
  private boolean _smooth_image = true;
  private boolean _clear_canvas = true;
  private boolean _reset_transform = true;
  private boolean _recalc_image_data = true;

  /**
   * A value of 0 selects the inverted gray map and any other value the color map. Toggling it does
   * not mark any icon stale, so existing pixels change only when they are next recomputed.
   */
  private static int _colormapIndex = 1;

  ImageIconJ2D(DataSet d, DataEntry id) 
  {
    float byte_max = 256.0f;
    _max_raster_val = (float)(Short.MAX_VALUE);
    // Gives 65536, the size of the unsigned 16-bit range; 255 divided by it maps the whole raw
    // range onto 0..255.
    _max_uns_raster_val = byte_max*byte_max;

    _ds = d;
    _id = id;

    // create BufferedImage for this DataEntry
    BufferedImage bi = new BufferedImage(d.size(0), d.size(1), 
      BufferedImage.TYPE_INT_RGB);

    setDescription(d.toString());
    setImage(bi);
  }

  public static void toggleGrayscale()
  {
    _colormapIndex = (_colormapIndex > 0 ? 0 : 1);
  }

  public DataSet getDataSet() { return _ds; }

  public void calcTransform()
  {
    if (_reset_transform) {
      // A pure scale by _mag, so a 100×80 image at magnification 2 is drawn 200×160.
      _transform = new AffineTransform(_mag, 0.0f, 0.0f, _mag, 0.0f, 0.0f);
      _transformOp = new AffineTransformOp(_transform, _rh);
    }
  }

  public void toggleSmoothing()
  {
    _smooth_image = !_smooth_image;
  }

  public int getIconWidth()
  {
    BufferedImage bi = (BufferedImage)getImage();
    // Truncates to an int: 100 pixels at magnification 1.5 gives 150, at 1.25 gives 125.
    return (int)(bi.getWidth()*_mag);
  }

  public int getIconHeight()
  {
    BufferedImage bi = (BufferedImage)getImage();
    return (int)(bi.getHeight()*_mag);
  }

  /**
   * Returns 1 when the magnification changed and 0 when it did not.
   */
  public int setMagnification(float mag)
  {
    if (_mag != mag) {
      _mag = mag;
      _reset_transform = true;
      return 1;
    } else {
      return 0;
    }
  }

  void resetScaling()
  {
    _translate_z = 0.0f;
    _scale_z = 255.0f/_max_uns_raster_val;
    _recalc_image_data = true;
  }

  void setScaling(float max, float min)
  {
    float ds;

    // set max/min data values
    _max = max;
    _min = min;

    ds = max-min;
    // An empty range falls back to the plain full-range mapping, which also avoids dividing by
    // zero.
    if (ds == 0) {
      _scale_z = 255.0f/_max_uns_raster_val;
      _translate_z = 0.0f;
    } else {
      // adjust slope based on range of the ID
      _scale_z = (_id.max()-_id.min())/ds * (255.0f/_max_uns_raster_val);
      _translate_z = (_id.min()-min)*(255.0f/ds);
    }

    _recalc_image_data = true;
  }

  public float getMax() { return _max; }
  public float getMin() { return _min; }

  public void setSmoothing(boolean b)
  {
    _smooth_image = b;
    _clear_canvas = true;
  }

  public synchronized void paintIcon(Component c, Graphics g, int x, int y)
  {
    try {
      BufferedImage image = (BufferedImage)getImage();

      // recompute pixel colors if the scaling has changed
      filterData(_ds, _id, image);

      // create corresponding Graphics object and
      // transform and then plot image
      Graphics2D g2 = createGraphics2D(image, c, g);
      if (g2 == null) {
        return;
      } else {
        g2.drawImage((BufferedImage)getImage(), null, 0, 0);
        g2.dispose();
      }
    }
    catch(ImagingOpException err) {
      SimIO.print("In ImageTable.renderImage: "+err.getMessage());
      err.printStackTrace();
    }
  
    // Place offscreen image on screen
    if (_offImg != null) {
      // Reached even after a caught exception, so the last offscreen image is still shown.
      g.drawImage(_offImg, x, y, c);
    }
  }

  public Graphics2D createGraphics2D(BufferedImage image, Component c, Graphics g)
  {
    Graphics2D g2 = null;
    int width, height;

    // calculate affine transform
    calcTransform();

    // get desired dimension of image based on magnification
    width = getIconWidth();
    height = getIconHeight();

    // With no positive size nothing is drawn offscreen, though paintIcon still copies any earlier
    // buffer.
    if (width <= 0 || height <= 0) return null;
  
    // check whether image was rescaled
    if (_offImg == null || _offImg.getWidth() != width || _offImg.getHeight() != height) {
      _offImg = (BufferedImage)c.createImage(width, height);
    }
  
    // select rendering hints according to the smoothing setting
    if (_smooth_image) {
      _rh.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      _rh.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
  
    } else {
      _rh.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      _rh.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
    }
  
    // create Graphics2D off the offscreen image
    g2 = _offImg.createGraphics();
    // Draws through the magnifying transform, so drawing the source at 0,0 fills the whole buffer.
    g2.setTransform(_transform);
    g2.setRenderingHints(_rh);
  
    // clear the canvas if its _clear_canvas flag is set
    g2.setBackground(_background);
    if (_clear_canvas) {
      g2.clearRect(0, 0, width, height);
    }

    return g2;
  }

  public synchronized void filterData(DataSet ds, DataEntry de, BufferedImage dst)
  {
    // recompute pixel colors only when the scaling has changed
    if (_recalc_image_data) {
      // The flag is cleared first, so later paints reuse the pixels until setScaling or
      // resetScaling sets it again.
      _recalc_image_data = false;

      byte[] mask = ds.getActiveRegion();
      byte format = ds.format();
      short[] src_data = de.getData();
      int width = ds.size(0);
      int height = ds.size(1);

      int x, y, t, t_orig, t_unsigned;
      int max_src_raster_val = 65536;
      t_orig = -1;
      for (y=0; y < height; y++) {
        for (x=0; x < width; x++) {
          int rgb;

          // check mask of active region
          if (mask != null && mask[x+y*width] <= 0) {
            if (_colormapIndex > 0) {
              rgb = 0xff000000;
            } else {
              rgb = 0xff000064;
            }
          } else {
            // check data format
            if (format == 0) {
              // Format 0 reads the pixel's own index. Other formats read packed data, one value
              // for each active pixel in row order, so masked pixels use up no source values.
              t_orig = x+y*width;
            } else {
              t_orig++;
            }
            t = src_data[t_orig];

            // pixels with value 0 are drawn white
            if (t == 0) {
              rgb = 0xffffffff;
            } else {
              // convert negative numbers to unsigned data range
              if (t < 0) t_unsigned = t + max_src_raster_val;
              else t_unsigned = t;
  
              // adjust to user window/level
              t = (int)(t_unsigned*_scale_z + _translate_z);
              if (t < 0) t = 0;
              if (t > 255) t = 255;
              t_unsigned = t;
  
              // set r,g,b color level
              switch(_colormapIndex) {
                case 0:
                  t = 255 - t_unsigned;
                  rgb = 0xff000000 | (t << 16) | (t << 8) | t;
                  break;
                default:
                  int red = t_unsigned;
                  // The green channel rises and then falls: t = 64 gives red 64, green 128, blue
                  // 191, and t = 128 gives green 255.
                  int green = (t_unsigned >= 128) ? 
                    ((255<<1)+1 - ((t_unsigned)<<1)) : 
                    (t_unsigned << 1);
                  int blue = 255 - t_unsigned;
                  rgb = 0xff000000 | (red << 16) | (green << 8) | (blue);
                  break;
              }
            }
          }

          // save data to pixel
          dst.setRGB(x, y, rgb);
        }
      }
    }

    return;
  }
}
