package welnovio.python;

import welnovio.util.DataSet;

/**
 * The grid of a variable's data, as Python shows it.
 */
public class SPyGrid
{
  protected DataSet _ds;

  public SPyGrid(DataSet ds)
  {
    _ds = ds;
  }

  public String toString()
  {
    return "grid of " + _ds + ": " + _ds.size(0) + " x " + _ds.size(1) + " x " + _ds.size(2)
      + ", " + _ds.size() + " entries";
  }
}
