/*
 * Checks that an animation control panel, once run to its last frame, starts again from time 0
 * both when run is clicked and when it is hidden and shown again. A Frames stepper records every
 * time the panel sets and reports 2 from time 2 on. Each restart is judged by the first three
 * recorded times being 0, 1 and 2.
 */
package welnovio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import welnovio.DialogAnswers;

class AnimationControlPanelTest {

	/** An animation of frames at times 0, 1 and 2 that keeps the times the panel sets. */
	static class Frames implements AnimationStepper {
		/**
		 * A Vector, since the panel's thread adds times while the test thread reads and clears
		 * them.
		 */
		final Vector<Float> times = new Vector<>();

		public int setAnimationTime(float t, boolean forward) {
			times.add(t);
			// Time 2 onward gives 2, earlier times give 1.
			return t >= 2 ? 2 : 1;
		}

		public float getTimestep() { return 1; }
		public float getBaseTimestep() { return 1; }
		public float getTime() { return 0; }
		public void stepAnimation() {}
		public void runAnimation() {}
		public void pauseAnimation() {}
		public void setAnimationIndex(int i) {}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 100 polls at 50 ms, about five seconds, then a final assert.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void runsAgainFromTheStartAfterItsEndAndAfterBeingHiddenAndShown() throws Exception {
		AnimationControlPanel panel = AnimationControlPanel.GetControlPanel(0, "frames");
		Frames frames = new Frames();
		panel.addAnimation(frames);
		SwingUtilities.invokeAndWait(panel::showPanel);
		// it runs to the last frame and pauses there
		waitFor(() -> frames.times.contains(2f));
		// The pause lets the run stop at the last frame before the record is cleared.
		Thread.sleep(600);

		frames.times.clear();
		SwingUtilities.invokeAndWait(() -> DialogAnswers.button(panel, "run").doClick());
		waitFor(() -> frames.times.contains(2f));
		assertEquals(List.of(0f, 1f, 2f), frames.times.subList(0, 3));

		panel.hidePanel();
		Thread.sleep(600);
		frames.times.clear();
		SwingUtilities.invokeAndWait(panel::showPanel);
		waitFor(() -> frames.times.contains(2f));
		assertEquals(List.of(0f, 1f, 2f), frames.times.subList(0, 3));
		// Closes panel 0, the one GetControlPanel(0, ...) returned above.
		AnimationControlPanel.closeControlPanel(0);
	}
}
