/*
 * Checks that a contour level given as a proportion is taken of the value range of the frame
 * shown. Two frames of a 4 by 4 by 4 grid are created with ranges 0 to 4 and 10 to 18. A
 * proportion of 0.25 gives 1 on the first frame, and 12 once frame 1 is current.
 */
package welnovio.visad;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/** On its own: ContourImage3D and AnimationImage3D each create a VisAD type named "range", which one JVM refuses twice. */
class ContourImage3DTest {

	@Test
	void theContourLevelIsTheProportionOfTheFramesRange() throws Exception {
		ContourImage3D contours = new ContourImage3D(4, 4, 4, 2);
		JFrame frame = new JFrame("contours");
		frame.getContentPane().add(contours);
		frame.setSize(300, 300);
		frame.setVisible(true);
		float[] low = new float[64], high = new float[64];
		for (int i = 0; i < 64; i++) {
			low[i] = i % 5;
			high[i] = 10 + 2 * (i % 5);
		}
		// The second and third arguments give each frame's range: i % 5 lies in 0 to 4, and 10 + 2
		// * (i % 5) in 10 to 18.
		contours.CreateImage(low, 0, 4, 0, "low", false);
		contours.CreateImage(high, 10, 18, 1, "high", false);
		float[] level = new float[5];
		contours.setContourLevelProportional(0.25f);
		// level[0] receives the main contour level, here 0 + 0.25 * (4 - 0) = 1.
		contours._contour_controller.getMainContours(new boolean[2], level);
		assertEquals(1f, level[0], 1e-5);
		// it follows the frame shown: 10 + 0.25 * (18 - 10)
		for (int i = 0; i < 100 && contours._anim_controller.getCurrent() != 1; i++, Thread.sleep(50)) contours.setCurrent(1);
		for (int i = 0; i < 100 && level[0] != 12f; i++, Thread.sleep(50)) contours._contour_controller.getMainContours(new boolean[2], level);
		assertEquals(12f, level[0], 1e-5);
		frame.dispose();
	}
}
