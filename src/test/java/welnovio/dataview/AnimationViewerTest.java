package welnovio.dataview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import welnovio.DialogAnswers;

class AnimationViewerTest {

	AnimationViewer viewer;

	@AfterEach
	void close() {
		if (viewer != null) viewer._frame.dispose();
	}

	void press(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> DialogAnswers.button(viewer._frame.getContentPane(), text).doClick());
	}

	/** The time field's text, which reads empty for a moment while the animation thread sets it. */
	String time() throws InterruptedException {
		String t = viewer._time.getValue();
		for (int i = 0; i < 50 && t.isEmpty(); i++, t = viewer._time.getValue()) Thread.sleep(10);
		return t;
	}

	/** Waits for the time field to leave the value it has. */
	String nextTime(String before) throws InterruptedException {
		for (int i = 0; i < 50 && before.equals(time()); i++) Thread.sleep(50);
		return time();
	}

	String step() throws Exception {
		String before = time();
		press("step");
		return nextTime(before);
	}

	void click(int x, int y) throws Exception {
		MouseEvent click = new MouseEvent(viewer._animation, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, x, y, 1, false);
		SwingUtilities.invokeAndWait(() -> viewer._animation.dispatchEvent(click));
	}

	@Test
	void stepsThroughFramesAndReadsOutTheClickedValue() throws Exception {
		viewer = new AnimationViewer(4, 3, 0, "test animator", null);
		for (int t = 0; t < 3; t++) {
			byte[] data = new byte[12];
			data[2 + 1 * 4] = (byte) (51 * (t + 1)); // row 1, column 2
			viewer.CreateImage(data, "", new float[] {1.0f, 0.0f}, t);
		}
		// the newest frame is on show
		assertEquals("2.0", viewer._time.getValue());

		assertEquals("0.0", step());
		assertEquals("1.0", step());

		press("run");
		assertEquals("2.0", nextTime("1.0"));
		press("stop");
		Thread.sleep(300);
		String stopped = time();
		Thread.sleep(500);
		assertEquals(stopped, time());

		for (int i = 0; i < 3 && !"1.0".equals(viewer._time.getValue()); i++) step();
		// frame 1 holds 102 of 255 over [0, 1] at row 1, column 2
		viewer._animation.SetMagnification(1.0f);
		click(5 + 2, 5 + 1);
		assertEquals("(1,2): 0.4", viewer._value.getValue());
		assertEquals("max: 1.0, min: 0.0", viewer._scale.getValue());

		// a click in the margin or past the right or bottom edge reads no value
		click(1, 1);
		click(5 + 4, 5 + 1);
		click(5 + 2, 5 + 3);
		viewer._animation.SetMagnification(2.0f);
		click(9, 13); // column -0.5, just left of the image
		assertEquals("(1,2): 0.4", viewer._value.getValue());
	}

	@Test
	void savesTheFrameOnShowToTheFileChosen() throws Throwable {
		viewer = new AnimationViewer(4, 3, 0, "save animator", null);
		viewer.CreateImage(new byte[12], "", new float[] {1.0f, 0.0f}, 0);
		File saved = new File(Files.createTempDirectory("saved").toFile(), "frame.jpg");
		DialogAnswers answers = DialogAnswers.answer(saved);
		SwingUtilities.invokeLater(() -> viewer._frame.getJMenuBar().getMenu(0).getItem(0).doClick());
		answers.finish();
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(4, ImageIO.read(saved).getWidth());
	}
}
