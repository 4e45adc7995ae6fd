/*
 * Builds a grid of labelled fields, each an AttributeValuePair, and reads or writes their text by
 * the index that addField returned. New creates the container and applies the grid layout, so use
 * it rather than the constructor, which leaves the layout unset. Each field's events go to the
 * listener given at construction or, if that was null, to this list, whose handlers ignore them.
 */
package welnovio.util;

import java.awt.Container;
import java.awt.GridLayout;
import java.util.Vector;

//**    FIXME - To offer more flexibility, use factories for GUI aspects  ....

//-----------------------------------------------------------------------
// AttributeValueList
//-----------------------------------------------------------------------
//** May eventually be done with a general grid container
//-----------------------------------------------------------------------
public class AttributeValueList extends Container
                               implements DataDisplayListener

{
  protected Vector _fields;
  protected int    _nRows;
  protected int    _nCols;

  DataDisplayListener _listener;

  int _min_text_size;

  public AttributeValueList(int nrows, int ncols, int min_text_size, DataDisplayListener listener)
  {
    _nRows  = nrows;
    _nCols  = ncols;
    // Initial capacity only, e.g. 6 for 2 rows by 3 columns; the vector still grows if more fields
    // are added.
    _fields = new Vector(nrows*ncols);
    _listener = listener;
    _min_text_size = min_text_size;
   }

  void init() 
    {
      GridLayout layout = new GridLayout(_nRows,_nCols);
      setLayout(layout);
    }

  public int addField(String attribute, boolean isEditable) {
    AttributeValuePair ap = AttributeValuePair.New(attribute,isEditable,_min_text_size);

    _fields.addElement(ap);
    add(ap);
    // With a null listener this list receives the field's events, and all its handlers do nothing.
    if(_listener == null)
      ap.addDataDisplayListener(this);
    else
      ap.addDataDisplayListener(_listener);
    // Index of the new field (0 for the first), which getValue and setValue take.
    return _fields.size()-1; 
  }

  public String getValue(int index) {
      try {
	  AttributeValuePair avp =(AttributeValuePair)_fields.elementAt(index);
	  return avp.getValue();
      } catch(ArrayIndexOutOfBoundsException e) {
	  SimIO.print(e.getMessage());
	  // An index out of range yields the four-letter string "null", not a null reference; setValue
	  // just prints and ignores it.
	  return "null";
      }
  }
  public void setValue(int index, String value) {
      try {
	  AttributeValuePair avp =(AttributeValuePair)_fields.elementAt(index);
	  avp.setValue(value);
      } catch(ArrayIndexOutOfBoundsException e) {SimIO.print(e.getMessage());}
  }

  public static AttributeValueList New(int nrows, int ncols, int min_text_size, DataDisplayListener listener)
    {
      AttributeValueList avl = new AttributeValueList(nrows,ncols,min_text_size,listener);
      avl.init();
      return avl;
    }

  // --- all methods go to listener ---
  public void pointSelected(DataDisplayEvent event) {}
  public void regionSelected(DataDisplayEvent event) {}
  public void scrollScaleChanged(DataDisplayEvent event) {}
  public void scaleChanged(DataDisplayEvent ddp) {}

  // Number base treatment -> listener
  public void textInput(DataDisplayEvent dde) {
    String dfs = dde.getText();
    AttributeValuePair source = (AttributeValuePair)dde.getSource();
   }

    public void timeChanged(DataDisplayEvent dde) {}
}
