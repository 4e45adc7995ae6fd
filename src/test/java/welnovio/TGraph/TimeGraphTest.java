/*
 * Checks TimeGraph and GraphCanvas without opening a window: data sets feeding the graph's lines,
 * rounding of y limits, the error window of the polling thread, and rendering onto an offscreen
 * 400x300 image. The tests read the canvas's fields directly, so they stay in its package.
 */
package welnovio.TGraph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.Font;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import welnovio.DialogAnswers;
import welnovio.util.DataEntry;
import welnovio.util.DataSet;

class TimeGraphTest {

	@Test
	void graphsEachDataSetOnItsOwnLineAndFollowsNewEntries() {
		DataSet.initSimulation("graph", "model", "/tmp");
		DataSet a = DataSet.create(0, 2, 1, 1, (byte) 1, (byte) 1, "a", null, null, (byte) 0, (byte) 0);
		DataSet b = DataSet.create(1, 2, 1, 1, (byte) 1, (byte) 1, "b", null, null, (byte) 0, (byte) 0);
		// Each set gets entries at times 0 and 2; every entry adds two values to its line, so two
		// entries make a size of 4, and b's second entry starts at index 2 with its value 4.
		for (int t = 0; t < 2; t++) {
			a.addEntry(new DataEntry(new short[] {0, -1}, "a", 1, 0, 2 * t, 1));
			b.addEntry(new DataEntry(new short[] {-1, 0}, "b", 4, 2, 2 * t, 1));
		}
		TimeGraph tg = new TimeGraph();
		tg.addComponent(0, a);
		tg.addDataEntries(a);
		// Only a has the graph as listener, so a's later entry at time 4 reaches the line, taking
		// it to 6 values and _tf to 5, while b's line stays at 4.
		a.addEntryDataListener(tg);
		tg.addComponent(1, b);
		tg.addDataEntries(b);
		assertEquals(4, tg._canvas._data[0].size());
		assertEquals(4, tg._canvas._data[1].size());
		assertEquals(4.0f, tg._canvas._data[1].get(2));
		assertEquals("b", tg._canvas.label[1]);
		a.addEntry(new DataEntry(new short[] {-1, -1}, "a", 1, 0, 4, 1));
		assertEquals(6, tg._canvas._data[0].size());
		assertEquals(5, tg._tf);
	}

	@Test
	void roundsYLimitsToPowersOfTenAndZeroToZero() {
		GraphCanvas c = new GraphCanvas(1);
		// The timeout aborts the call after two seconds, so a zero input cannot hang the run.
		assertTimeoutPreemptively(Duration.ofSeconds(2), () -> assertEquals(0.0f, c.prettifyYRange(0)));
		// Limits round away from zero to a power of ten with the sign kept: 37 gives 100, -250
		// gives -1000, 0.037 gives 0.1.
		assertEquals(100.0f, c.prettifyYRange(37));
		assertEquals(-1000.0f, c.prettifyYRange(-250));
		assertEquals(0.1f, c.prettifyYRange(0.037f));
	}

	@Test
	void showsEachCanvasErrorOnceAndPollsAgainAfterARestart() throws Exception {
		TimeGraph tg = new TimeGraph();
		tg.start();
		tg._canvas.Break("first");
		errorWindow().dispose();
		// No new window after 2.5 seconds shows that the first error is shown once; after stop and
		// start the second error must open a window again.
		Thread.sleep(2500);
		assertNull(DialogAnswers.frame("TimeGraph Error"));
		tg.stop();
		tg.start();
		tg._canvas.Break("second");
		errorWindow().dispose();
		tg.stop();
	}

	/** The error window that the polling thread opens within five seconds. */
	static Frame errorWindow() throws InterruptedException {
		// Polls every 100 ms, at most 50 times.
		for (int i = 0; i < 50 && DialogAnswers.frame("TimeGraph Error") == null; i++)
			Thread.sleep(100);
		assertNotNull(DialogAnswers.frame("TimeGraph Error"));
		return DialogAnswers.frame("TimeGraph Error");
	}

	@Test
	void drawsTheTicksOfANarrowRangeOfLargeValues() {
		GraphCanvas c = canvas();
		// Floats near 1e8 lie 8 apart, so 1e8f + 8 is the next float above 1e8f and a tick step
		// can round away to nothing; the timeout fails the test instead of letting it hang.
		c.setDimensions(0, 10, 1, 1e8f, 1e8f + 8, GraphCanvas.SECONDS);
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> render(c));
	}

	@Test
	void widensTheYLimitsToTakeInAValueOutsideThem() {
		GraphCanvas c = canvas();
		c.setDimensions(0, 2, 1, 5, 10, GraphCanvas.SECONDS);
		c.setComponent(0, "red", "low");
		// Value 3 lies below the limits 5 to 10, so rendering must lower yOrigMin to 1; the
		// negative mirror case must raise yOrigMax to -1.
		c.setDataValues(0, 0, 3, new float[] {3, 6, 7});
		render(c);
		assertEquals(1.0f, c.yOrigMin);
		c.setDimensions(0, 2, 1, -10, -5, GraphCanvas.SECONDS);
		c.setDataValues(0, 0, 3, new float[] {-3, -6, -7});
		render(c);
		assertEquals(-1.0f, c.yOrigMax);
	}

	@Test
	void zoomOutWidensBelowANegativeLowerLimit() {
		GraphCanvas c = canvas();
		c.setDimensions(0, 10, 1, -10, 10, GraphCanvas.SECONDS);
		// Rendering comes before zoomOut; zooming out from -10 to 10 must move yMin to about -12,
		// within 0.5.
		render(c);
		c.zoomOut();
		assertEquals(-12.0f, c.yMin, 0.5f);
	}

	/** A canvas of 400x300 pixels with a font, as a window gives it. */
	static GraphCanvas canvas() {
		GraphCanvas c = new GraphCanvas(1);
		c.setSize(400, 300);
		c.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		return c;
	}

	static void render(GraphCanvas c) {
		c.renderImage(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics());
	}
}
