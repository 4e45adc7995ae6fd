/*
 * Lays out labelled fields in a grid and reads or writes each one's text by index. addField
 * appends a field pair, wires a listener to it and returns its index for getValue and setValue.
 */
package welnovio.util;

import java.awt.Container;
import java.awt.GridLayout;
import java.util.Vector;

public class AttributeValueList extends Container
implements DataDisplayListener
{
  protected Vector _fields; 
  protected int _nRows, _nCols; // rows, colums
  DataDisplayListener _listener;
  int _min_text_size;
  public AttributeValueList(int nrows, int ncols, int min_text_size,
                            DataDisplayListener listener)
  {
    _nRows = nrows;
    _nCols = ncols;
    _fields = new Vector(nrows*ncols);
    _listener = listener;
    _min_text_size = min_text_size;
  }

  /**
   * Use this rather than the constructor, which leaves the grid layout uninstalled.
   */
  public static AttributeValueList 
    New(int nrows, int ncols, int min_text_size, DataDisplayListener listener)
  {
    AttributeValueList avl = 
      new AttributeValueList(nrows, ncols, min_text_size, listener);
    avl.init();
    return avl;
  }

  public int addField(String attribute, boolean isEditable)
  {
    AttributeValuePair ap = 
      AttributeValuePair.New(attribute, isEditable, _min_text_size);
    _fields.addElement(ap);
    add(ap);
    // Without a supplied listener the list registers itself, so each pair gets exactly one
    // listener here.
    if (_listener == null)
      ap.addDataDisplayListener(this);
    else
      ap.addDataDisplayListener(_listener);
    // Indices follow insertion: the first field is 0, the third is 2.
    return _fields.size()-1;
   }

  public String getValue(int index)
  {
    try
      {
	AttributeValuePair avp = 
	  (AttributeValuePair)_fields.elementAt(index);
	return avp.getValue();
      }
    catch (ArrayIndexOutOfBoundsException e)
      {
	SimIO.print(e.getMessage()); //DEBUG
      }
    // An out-of-range index is printed and yields the text "null", not a null reference.
    return "null";
  }
  
  void init()
  {
    // With nonzero rows, GridLayout fixes the row count and derives the columns: 2 rows and 7
    // fields give 4 columns. Both zero throws IllegalArgumentException.
    GridLayout layout = new GridLayout(_nRows, _nCols);
    setLayout(layout);
  }

    public void pointSelected(DataDisplayEvent event) { };

    public void regionSelected(DataDisplayEvent event) { };

    public void scaleChanged(DataDisplayEvent event) { };
    
    public void scrollScaleChanged(DataDisplayEvent event) { };
    
    public void setValue(int index, String value)
    {
      try
	{
	  AttributeValuePair avp =  
	    (AttributeValuePair)_fields.elementAt(index);
	  avp.setValue(value);
	}
      catch (ArrayIndexOutOfBoundsException e)
	{
	  SimIO.print(e.getMessage()); //DEBUG
	}
    }

    public void textInput(DataDisplayEvent dde) 
    {
      String text = dde.getText();
      AttributeValuePair source = (AttributeValuePair)dde.getSource();
    };

    public void timeChanged(DataDisplayEvent dde) { };
}
