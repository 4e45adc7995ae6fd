/*
 * Callbacks for a time change with an index, a point, timeseries or region selection, and a scale
 * change given as scale and offset or as min and max.
 */
package welnovio.util;

//** Refactoring and renaming: the Animation Kernel **
public interface AnimationController
{
   public void timeChanged(float t, int index);

   public void pointSelected(int nx, int ny, float value);
   public void pointTimeseriesSelected(int nx, int ny);

   public void regionSelected(int xc, int yc, int e, int p);

   public void scaleChangedSO(float scale, float dataOffset);
   public void scaleChangedMM(float myMin,float myMax);
}
