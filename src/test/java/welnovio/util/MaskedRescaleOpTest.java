/*
 * Tests MaskedRescaleOp on one-row rasters of byte, short and int samples filtered into a byte
 * raster. Cells whose region map byte is zero or negative come out 0, samples are read unsigned
 * before scaling, and results are clamped to 0 to 255. With a null map no cell is masked.
 */
package welnovio.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.Point;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import org.junit.jupiter.api.Test;

class MaskedRescaleOpTest {

	/** A one-row raster over the buffer, with the sample model type AnimationImage2D gives it. */
	static Raster row(int type, DataBuffer buffer) {
		// The row is as wide as the buffer, with one band at offset 0.
		int width = buffer.getSize();
		return Raster.createWritableRaster(
				new ComponentSampleModel(type, width, 1, 1, width, new int[] {0}), buffer, new Point(0, 0));
	}

	static int[] filter(MaskedRescaleOp op, Raster src) {
		WritableRaster dst = Raster.createWritableRaster(
				new ComponentSampleModel(DataBuffer.TYPE_BYTE, src.getWidth(), 1, 1, src.getWidth(), new int[] {0}),
				new Point(0, 0));
		op.filter(src, dst);
		// Returns the filtered byte samples as ints, one per cell.
		return dst.getSamples(0, 0, src.getWidth(), 1, 0, (int[]) null);
	}

	@Test
	void masksCellsWhoseRegionMapByteIsNotPositive() {
		Raster src = row(0, new DataBufferByte(new byte[] {100, 100, 100, 100}, 4));
		byte[] map = {1, 0, -1, 127};
		// Map bytes 1 and 127 let cells through; 0 and -1 mask them.
		assertArrayEquals(new int[] {100, 0, 0, 100}, filter(new MaskedRescaleOp(1.0f, 0.0f, map), src));
		assertArrayEquals(new int[] {100, 100, 100, 100}, filter(new MaskedRescaleOp(1.0f, 0.0f, null), src));
	}

	@Test
	void readsSamplesUnsigned() {
		Raster bytes = row(0, new DataBufferByte(new byte[] {-1, -128, 127}, 3));
		// Byte -1 reads as 255 and -128 as 128; short -1 reads as 65535, which scales by 1/256 to
		// just under 256 and comes out 255.
		assertArrayEquals(new int[] {255, 128, 127}, filter(new MaskedRescaleOp(1.0f, 0.0f, null), bytes));
		Raster shorts = row(1, new DataBufferShort(new short[] {-1, -32768, 256}, 3));
		assertArrayEquals(new int[] {255, 128, 1}, filter(new MaskedRescaleOp(1.0f / 256, 0.0f, null), shorts));
		Raster ints = row(2, new DataBufferInt(new int[] {-1, Integer.MIN_VALUE, 1 << 24}, 3));
		// Int -1 reads as 4294967295 and MIN_VALUE as 2^31, which scale by 2^-24 to 255 and 128.
		assertArrayEquals(new int[] {255, 128, 1}, filter(new MaskedRescaleOp(1.0f / (1 << 24), 0.0f, null), ints));
	}

	@Test
	void clampsToTheByteRange() {
		Raster src = row(0, new DataBufferByte(new byte[] {0, 10, (byte) 200}, 3));
		// Offset -155 takes 0 and 10 below 0, where they clamp to 0, and 200 to 45; 2x + 50 takes
		// 200 to 450, which clamps to 255.
		assertArrayEquals(new int[] {0, 0, 45}, filter(new MaskedRescaleOp(1.0f, -155.0f, null), src));
		assertArrayEquals(new int[] {50, 70, 255}, filter(new MaskedRescaleOp(2.0f, 50.0f, null), src));
	}
}
