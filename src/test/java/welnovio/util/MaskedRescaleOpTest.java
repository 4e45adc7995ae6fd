package welnovio.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.ImageConsumer;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MaskedRescaleOpTest {

	/** A one-row raster over the buffer, with the sample model type AnimationImage2D gives it. */
	static Raster row(int type, DataBuffer buffer) {
		int width = buffer.getSize();
		return Raster.createWritableRaster(
				new ComponentSampleModel(type, width, 1, 1, width, new int[] {0}), buffer, new Point(0, 0));
	}

	static int[] filter(MaskedRescaleOp op, Raster src) {
		WritableRaster dst = Raster.createWritableRaster(
				new ComponentSampleModel(DataBuffer.TYPE_BYTE, src.getWidth(), 1, 1, src.getWidth(), new int[] {0}),
				new Point(0, 0));
		op.filter(src, dst);
		return dst.getSamples(0, 0, src.getWidth(), 1, 0, (int[]) null);
	}

	@Test
	void masksCellsWhoseRegionMapByteIsNotPositive() {
		Raster src = row(0, new DataBufferByte(new byte[] {100, 100, 100, 100}, 4));
		byte[] map = {1, 0, -1, 127};
		assertArrayEquals(new int[] {100, 0, 0, 100}, filter(new MaskedRescaleOp(1.0f, 0.0f, map), src));
		assertArrayEquals(new int[] {100, 100, 100, 100}, filter(new MaskedRescaleOp(1.0f, 0.0f, null), src));
	}

	@Test
	void readsSamplesUnsigned() {
		Raster bytes = row(0, new DataBufferByte(new byte[] {-1, -128, 127}, 3));
		assertArrayEquals(new int[] {255, 128, 127}, filter(new MaskedRescaleOp(1.0f, 0.0f, null), bytes));
		Raster shorts = row(1, new DataBufferShort(new short[] {-1, -32768, 256}, 3));
		assertArrayEquals(new int[] {255, 128, 1}, filter(new MaskedRescaleOp(1.0f / 256, 0.0f, null), shorts));
		Raster ints = row(2, new DataBufferInt(new int[] {-1, Integer.MIN_VALUE, 1 << 24}, 3));
		assertArrayEquals(new int[] {255, 128, 1}, filter(new MaskedRescaleOp(1.0f / (1 << 24), 0.0f, null), ints));
	}

	@Test
	void clampsToTheByteRange() {
		Raster src = row(0, new DataBufferByte(new byte[] {0, 10, (byte) 200}, 3));
		assertArrayEquals(new int[] {0, 0, 45}, filter(new MaskedRescaleOp(1.0f, -155.0f, null), src));
		assertArrayEquals(new int[] {50, 70, 255}, filter(new MaskedRescaleOp(2.0f, 50.0f, null), src));
	}

	@Test
	void aContainerWithoutAnAppletOpensAndCloses() throws Exception {
		AppContainer ac = new AppContainer("test", null, null);
		SwingUtilities.invokeAndWait(() -> {
			ac.dispatchEvent(new WindowEvent(ac, WindowEvent.WINDOW_OPENED));
			ac.dispatchEvent(new WindowEvent(ac, WindowEvent.WINDOW_CLOSING));
		});
		assertFalse(ac.isDisplayable());
	}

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
				try { resize.join(300); } catch (InterruptedException e) {}
				waited[0] = resize.isAlive();
			}
			public void imageComplete(int status) {}
		});
		source.newData();
		resize.join();
		assertTrue(waited[0]);
	}
}
