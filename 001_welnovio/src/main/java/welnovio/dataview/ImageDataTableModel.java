/*
 * Supplies a Swing table in which each row is one DataSet: column 0 holds a text summary and the
 * other columns hold images at evenly spaced times, _time_offset + (col-1)*_dt. Adding a set sets
 * the column count and time step, then scaleImages creates and scales the set's icons and stores a
 * Scale for the row. getValueAt turns a column into a time and then into a DataEntry, and getImage
 * returns that entry's cached icon or creates it. The lists _dataSets and _scaleLabels share row
 * indexes, so removeDataSet takes the Scale out at the same index.
 */
package welnovio.dataview;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.event.ListDataEvent;
import javax.swing.table.AbstractTableModel;

import welnovio.util.DataEntry;
import welnovio.util.DataSet;
import welnovio.util.FormattedFloat;
import welnovio.util.SimIO;

class ImageDataTableModel extends AbstractTableModel
{
  /**
   * Caches icons by DataEntry, so the same entry gets the same icon whatever row asks for it.
   */
  private HashMap _images;
  private Vector _rowLabels;
  private Vector _scaleLabels;
  private Vector _dataSets;
  private int _rows;
  private int _cols;
  /**
   * Float.MAX_VALUE here means there is no usable time step; headers are then blank and only
   * column 1 shows an image.
   */
  private float _dt;
  private float _time_offset;

  public ImageDataTableModel()
  {
    _images = new HashMap();
    _rowLabels = new Vector(16,16);
    _scaleLabels = new Vector(16,16);
    _dataSets = new Vector(16,16);
    _cols = 32;
    _dt = 0.0f;
    _time_offset = 0.0f;
  }

  public float addDataSet(DataSet d)
  {
    int index;

    _dataSets.addElement(d);
    _rows = _dataSets.size();

    // limit number of columns shown based on the image width
    index = 1500/d.size(0);
    if (index > 0 && index < _cols) {
      _cols = index;
    }

    // Row labels grow in blocks of 16, so setElementAt always has a slot to write into.
    if (_rows >= _rowLabels.size()) {
      _rowLabels.setSize(_rows+16);
    }
    _rowLabels.setElementAt(d.toString(), _rows-1);

    // take the time step from the added DataSet
    _dt = d.getTimestep();
    SimIO.print("Adding DataSet:"+d+"setting dt:"+(_dt == Float.MAX_VALUE ? "NaN" : String.valueOf(_dt)));
    // The structure event comes before scaleImages, which stores this row's Scale and fires its
    // own data event.
    fireTableStructureChanged();

    float dmax = d.getDataMax();
    float dmin = d.getDataMin();
    scaleImages(d, null, _rows-1, dmax, dmin);
    return _dt;
  }

  public void removeDataSet(DataSet ds)
  {
    DataSet d = null;
    // The index is read before removal so that the Scale at that position can be dropped and the
    // later rows' scales move up with their sets.
    int removedRow = _dataSets.indexOf(ds);

    if (_dataSets.remove(ds)) {
      // keep the stored scales aligned with the remaining rows
      if (removedRow >= 0 && removedRow < _scaleLabels.size()) {
        _scaleLabels.remove(removedRow);
      }
      _rows = _dataSets.size();
      // Labels of the remaining sets are rewritten at their new indexes; slots past _rows keep old
      // text but are never read as rows.
      for (int j=0; j < _dataSets.size(); j++) {
        d = (DataSet)_dataSets.get(j);
        if (d != null) {
          _rowLabels.setElementAt(d.toString(), j);
        } else {
          _rowLabels.setElementAt("", j);
        }
      }
      // Drops the cached icons of the removed set's entries so that they are no longer held by the
      // cache.
      for (int i=0; i < ds.size(); i++) {
        DataEntry id = ds.getEntry(i);
        if (id != null) {
          _images.remove(id);
        }
      }
      fireTableStructureChanged();
    }
  }

  public void deleteRow(int row)
  {
    DataSet d = getDataSet(row);
    if (d == null) {
      SimIO.beep();
      return;
    }
    removeDataSet(d);
  }

  public String getColumnName(int column)
  {
    if (column == 0) {
      return "";
    } 

    if (_dt == Float.MAX_VALUE) {
      return "";
    }

    // With offset 0 and dt 0.5, column 3 is headed 1.00.
    float time = _time_offset + (column-1)*_dt;
    FormattedFloat ft = new FormattedFloat(time);
    return ft.toJavaFormatString(2);
  }

  public int getColumnCount() {
    return _cols + 1;
  }

  public int getRowCount() {
    return _rows;
  }

  public Vector dataSets() {
    return _dataSets;
  }

  public DataSet getDataSet(int row) 
  {
    DataSet d = null;
    try {
      // Vector.get throws ArrayIndexOutOfBoundsException for a bad index, so any row outside the
      // list yields null.
      d = (DataSet)_dataSets.get(row);
    } catch (ArrayIndexOutOfBoundsException err) {
    }
    return d;
  }

  public Scale getScale(int row) 
  {
    Scale scale = null;
    try {
      // Slots padded by setSize hold null, so a row with no stored scale also yields null.
      scale = (Scale)_scaleLabels.get(row);
    } catch (ArrayIndexOutOfBoundsException err) {
    }
    return scale;
  }

  public Object getValueAt(int row, int col)
  {
    DataEntry id = null;
    DataSet d = (DataSet)_dataSets.get(row);

    if (d == null) {
      return null;
    }

    if (col == 0) {
      StringBuffer sb = new StringBuffer(256);
      String s0 = null;
      try {
        s0 = (String)_rowLabels.get(row);
      } catch (ArrayIndexOutOfBoundsException err) {
      }
      if (s0 == null) s0 = "unknown";
      sb.append(s0);
      Scale s = getScale(row);
      if (s != null) {
        FormattedFloat fmax = new FormattedFloat(s._max);
        FormattedFloat fmin = new FormattedFloat(s._min);
        sb.append("\nmax = ");
        sb.append(fmax.toJavaFormatString(2));
        sb.append("\nmin = ");
        sb.append(fmin.toJavaFormatString(2));
      }
      // The summary also gives the image count and the times of the first and last entries.
      int nImages = d.size();
      sb.append("\nNImages = ");
      sb.append(Integer.toString(nImages));
      id = d.getEntry(0);
      if (id != null) {
        FormattedFloat ft = new FormattedFloat(id.time());
        sb.append("\nt0 = ");
        sb.append(ft.toJavaFormatString(2));
      }
      id = d.getEntry(nImages-1);
      if (id != null) {
        FormattedFloat ft = new FormattedFloat(id.time());
        sb.append("\ntF = ");
        sb.append(ft.toJavaFormatString(2));
      }
      return sb.toString();
    }

    // find DataEntry in DataSet matching column time
    id = getDataEntryAt(d, col);

    // return ImageIconJ2D corresponding to the DataEntry and row number,
    // but return null if DataEntry not found
    return getImage(d, id, row);
  }

  public DataEntry getDataEntryAt(DataSet d, int col)
  {
    // without a valid dt only the first image column shows an entry
    if (_dt == Float.MAX_VALUE) {
      if (col == 1) {
        return d.getEntry(0);
      }
      return null;
    }
    // if a valid dt has been given, then calculate the time bin
    float time = _time_offset + (col-1)*_dt;
    // Which entry matches the time is decided by DataSet.getEntry(float).
    return d.getEntry(time);
  }

  public Class getColumnClass(int columnIndex) 
  {
    if (columnIndex == 0) {
      return String.class;
    }
    return ImageIcon.class;
  }

  ImageIconJ2D getImage(DataSet d, DataEntry id, int row) 
  {
    ImageIconJ2D image = null;

    if (id == null) {
      return null;
    }

    image = (ImageIconJ2D)_images.get(id);
    if (image == null) {
      image = new ImageIconJ2D(d, id);
      // A new icon takes the row's stored Scale when there is one. During addDataSet there is none
      // yet, and scaleImages sets the scaling itself.
      _images.put(id, image);
      Scale s = getScale(row);
      if (s != null) {
        image.setScaling(s._max, s._min);
      }
    }

    return image;
  }

  public void scaleImages(DataSet d, DataEntry id, int row, float max, float min)
  {
    ImageIconJ2D image;

    // scale image based on id only
    if (id == null) {

      // scale all images in DataSet
      for (int i=0; i < d.size(); i++) {
        image = getImage(d, d.getEntry(i), row);
        if (image != null) {
          image.setScaling(max, min);
        }
      }
    } else {
      image = getImage(d, id, row);
      if (image != null) {
        image.setScaling(max, min);
      }
    }

    // store Scale
    if (row >= _scaleLabels.size()) {
      // The Scale list grows past the row in blocks of 16, as the row labels do.
      _scaleLabels.setSize(row+16);
    }
    Scale s = new Scale(max, min);
    _scaleLabels.setElementAt(s, row);

    // now fire property change
    fireTableDataChanged();
  }

  public void toggleSmoothing(int row)
  {
    if (row < 0) {
      SimIO.beep();
      return;
    }

    DataSet d = getDataSet(row);
    if (d == null) {
      SimIO.beep();
      return;
    }

    for (int i=0; i < d.size(); i++) {
      ImageIconJ2D image = getImage(d, d.getEntry(i), row);
      if (image != null) {
        image.toggleSmoothing();
      }
    }

    fireTableDataChanged();
  }


  /**
   * Sets the magnification of every entry's icon in every row, creating any icons that are
   * missing.
   */
  public void magnifyImages(float mag)
  {
    for (int j=0; j < _dataSets.size(); j++) {
      DataSet d = (DataSet)_dataSets.get(j);
      if (d != null) {
        for (int i=0; i < d.size(); i++) {
          ImageIconJ2D image = getImage(d, d.getEntry(i), j);
          if (image != null) {
            image.setMagnification(mag);
          }
        }
      }
    }

    fireTableDataChanged();
  }

  public void setTimeOffset(float time)
  {
    if (_time_offset != time) {
      _time_offset = time;
      fireTableDataChanged();
    }
  }
  
  public void setTimeStep(float dt)
  {
    if (dt != _dt) {
      _dt = dt;
      fireTableDataChanged();
    }
  }

  public float getTimeStep()
  {
    return _dt;
  }

  public boolean intervalAdded(ListDataEvent e)
  {
    boolean rv = false;
    DataSet d = (DataSet)e.getSource();
    int row = _dataSets.indexOf(d);
    int index = e.getIndex0();

    // if (first) index is >= 2 (indicating at least two time steps)
    // then dt should be valid
    if (_dt == Float.MAX_VALUE || index < 2) {
      float dt = d.getTimestep();
      if (dt < _dt) {
        _dt = d.getTimestep();
        if (_dt != Float.MAX_VALUE) {
          rv = true;
        }
      }
    }

    // Redraws only the summary cell, whose image count and end time change as entries arrive.
    fireTableCellUpdated(row, 0);
    return rv;
	}
}
