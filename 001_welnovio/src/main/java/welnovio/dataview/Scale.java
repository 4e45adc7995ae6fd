package welnovio.dataview;

// This class represents the current scale of a graph.

class Scale
{
  public float _max;
  public float _min;

  /**
   * The constructor takes max before min, the reverse of the usual order.
   */
  public Scale(float max, float min)
  {
    _max = max;
    _min = min;
  }

}
