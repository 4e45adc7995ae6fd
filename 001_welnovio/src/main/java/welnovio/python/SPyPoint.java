package welnovio.python;

import org.python.core.PyObject;

/**
 * A place in a variable's data, for obj[point]: an index into an entry, or a row and a column of
 * its grid (the index is then -1).
 */
public class SPyPoint extends PyObject
{
  protected int _index;
  protected int _row;
  protected int _col;

  public SPyPoint(int index)
  {
    _index = index;
  }

  public SPyPoint(int row, int col)
  {
    _index = -1;
    _row = row;
    _col = col;
  }

  public int index() { return _index; }
  public int row() { return _row; }
  public int col() { return _col; }

  public String toString()
  {
    return (_index >= 0) ? "[" + _index + "]" : "(" + _row + "," + _col + ")";
  }
}
