/*
 * Callback interface with five methods that report a selected region, a selected point with its
 * value, two kinds of scale change and a time change.
 */
package welnovio.dataview;

public interface AnimationController {

		public abstract void regionSelected(int x0, int x1, int y0, int y1);
		public abstract void pointSelected(int n,int i, float value);
		public abstract void scaleChangedMM(float min, float max);
		public abstract void scaleChangedSO(float s, float off);
		public abstract void timeChanged(float time, int it);


}
