/*
 * Checks that resizing the window of a MappedMemoryImageSource waits while a frame is being handed
 * to a consumer. During newData, the consumer's byte setPixels starts a thread that resizes to 2
 * by 2 and gives it 300 ms. If that thread is still alive then, the resize was held back until the
 * frame was done.
 */
package welnovio.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class MappedMemoryImageSourceTest {

	@Test
	void aResizeWaitsForTheFrameBeingSent() throws Exception {
		MappedMemoryImageSource source = new MappedMemoryImageSource(4, 4, new float[16]);
		source.setWindowDimensions(4, 4);
		Thread resize = new Thread(() -> source.setWindowDimensions(2, 2));
		boolean[] waited = new boolean[1];
		source.addConsumer(new ImageConsumer() {
			public void setDimensions(int width, int height) {}
			public void setProperties(Hashtable<?, ?> props) {}
			public void setColorModel(ColorModel model) {}
			public void setHints(int hints) {}
			public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scan) {}
			public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scan) {
				// the window is resized while the model thread sends a frame
				resize.start();
				// The time limit keeps the test from hanging when the resize is waiting for this
				// very call to return.
				try { resize.join(300); } catch (InterruptedException e) {}
				waited[0] = resize.isAlive();
			}
			public void imageComplete(int status) {}
		});
		source.newData();
		// Once newData has returned, the resize can go ahead, so this unbounded join ends.
		resize.join();
		assertTrue(waited[0]);
	}
}
