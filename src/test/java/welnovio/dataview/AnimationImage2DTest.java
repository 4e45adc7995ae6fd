package welnovio.dataview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import welnovio.DialogAnswers;

class AnimationImage2DTest {

	/** Renders the image on show and gives the palette index (the red value) of each cell. */
	static int[] render(AnimationImage2D a2D, int width, int height) {
		BufferedImage out = new BufferedImage(width + 5, height + 5, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = out.createGraphics();
		a2D.renderImage(g2);
		g2.dispose();
		int[] index = new int[width * height];
		for (int i = 0; i < index.length; i++)
			index[i] = (out.getRGB(5 + i % width, 5 + i / width) >> 16) & 0xff;
		return index;
	}

	@Test
	void demoShowsItsTestImages() throws Exception {
		AnimationImage2D.main(new String[0]);
		Frame frame = DialogAnswers.frame("AnimationImage2D test");
		assertNotNull(frame);
		AnimationImage2D a2D = (AnimationImage2D) frame.getComponent(0);
		int[][] index = new int[1][];
		SwingUtilities.invokeAndWait(() -> {
			a2D.SetMagnification(1.0f);
			index[0] = render(a2D, 150, 100);
		});
		// the last test image, (x + y / 5) % 256 over [0, 255], in 255 of the palette's 256 steps
		assertEquals(Math.round(149 * 255.0f / 256), index[0][149]);
		assertEquals(Math.round((1 + 99 / 5) * 255.0f / 256), index[0][99 * 150 + 1]);
		for (WindowListener l : frame.getWindowListeners()) frame.removeWindowListener(l);
		frame.dispose();
	}

	@Test
	void scalesEachImageToItsOwnRangeOrAllToTheFirstImagesRange() {
		AnimationImage2D a2D = new AnimationImage2D(3, 1, 1, null);
		short[] samples = {0, -32768, -1}; // unsigned 0, 32768 and 65535
		a2D.CreateImage(samples, "", new float[] {10.0f, 0.0f}, 0.0f);
		a2D.CreateImage(samples, "", new float[] {5.0f, 0.0f}, 1.0f);
		a2D.CreateImage(samples, "", new float[] {10.0f, 5.0f}, 2.0f);

		// uniform: the first image's [0, 10] is the reference
		a2D.SetCurrentImage(1);
		assertArrayEquals(new int[] {0, 64, 127}, render(a2D, 3, 1));
		a2D.SetCurrentImage(2);
		assertArrayEquals(new int[] {128, 191, 255}, render(a2D, 3, 1));

		// per image: every image spans the whole palette
		a2D.SetAutoscale(false);
		a2D.SetCurrentImage(1);
		assertArrayEquals(new int[] {0, 128, 255}, render(a2D, 3, 1));

		// rescale makes the image on show, [0, 5], the reference
		a2D.SetAutoscale(true);
		a2D.SetCurrentImage(0);
		assertArrayEquals(new int[] {0, 255, 255}, render(a2D, 3, 1));
	}

	@Test
	void aFlatFirstImageLeavesEachImageToItsOwnRange() {
		AnimationImage2D a2D = new AnimationImage2D(3, 1, 1, null);
		a2D.CreateImage(new short[3], "", new float[] {0.0f, 0.0f}, 0.0f);
		a2D.CreateImage(new short[] {0, -32768, -1}, "", new float[] {5.0f, 0.0f}, 1.0f);
		assertArrayEquals(new int[] {0, 128, 255}, render(a2D, 3, 1));
	}

	@Test
	void aPictureFromAFileHasNoDataToShow() throws Exception {
		AnimationImage2D a2D = new AnimationImage2D(3, 1, 1, null);
		a2D.CreateImage(new short[] {0, -32768, -1}, "", new float[] {10.0f, 0.0f}, 0.0f);
		a2D.ReadJpgImage("no such picture.png"); // reported; no image is added
		File picture = File.createTempFile("picture", ".png");
		picture.deleteOnExit();
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", picture);
		a2D.ReadJpgImage(picture.getPath());
		// the picture is image 1; it is not drawn, and rescale on it keeps the reference
		a2D.SetCurrentImage(1);
		a2D.SetAutoscale(true);
		assertArrayEquals(new int[3], render(a2D, 3, 1));
		a2D.SetCurrentImage(0);
		assertArrayEquals(new int[] {0, 128, 255}, render(a2D, 3, 1));
	}
}
