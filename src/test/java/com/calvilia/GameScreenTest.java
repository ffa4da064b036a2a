/*
 * Builds a three-frame animated GIF in memory with the JDK's ImageIO writer and loads it into
 * GameScreen. It then checks the frame count, each delay and every pixel against the JDK reader's
 * decode of the same bytes. frame turns a grid of palette indices into a 4-bit indexed image, and
 * write sets each frame's position, interlacing, delay and transparency in the native GIF metadata
 * tree before appending the frame to the open sequence.
 */
package com.calvilia;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The boot animation's decoder, on a GIF written by the JDK's own encoder. */
public class GameScreenTest {
	static final int W = 40, H = 30;
	/**
	 * The palette every frame shares: the formulas give each index its own colour (index 9 is 144,
	 * 111, 63), so a wrong index always shows up as a wrong RGB.
	 */
	static final byte[] R = new byte[16], G = new byte[16], B = new byte[16];

	@BeforeClass
	public static void device() throws Exception {
		Phone.start();
		for (int i = 0; i < 16; i++) {
			R[i] = (byte) (i * 16);
			G[i] = (byte) (255 - i * 16);
			B[i] = (byte) (i * 7);
		}
	}

	static BufferedImage frame(int w, int h, int[] indices) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED,
				new IndexColorModel(4, 16, R, G, B));
		// indices must hold exactly w*h palette indices in row order.
		image.getRaster().setPixels(0, 0, w, h, indices);
		return image;
	}

	static void write(ImageWriter writer, BufferedImage image, int left, int top, int delay, int transparent,
			boolean interlaced) throws Exception {
		ImageWriteParam param = writer.getDefaultWriteParam();
		// Starting from the writer's default metadata keeps the fields a frame needs, so only the
		// descriptor and the control extension change below.
		IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
		String format = meta.getNativeMetadataFormatName();
		IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
		IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
		descriptor.setAttribute("imageLeftPosition", String.valueOf(left));
		descriptor.setAttribute("imageTopPosition", String.valueOf(top));
		descriptor.setAttribute("interlaceFlag", interlaced ? "TRUE" : "FALSE");
		IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
		control.setAttribute("disposalMethod", "none");
		control.setAttribute("userInputFlag", "FALSE");
		control.setAttribute("transparentColorFlag", transparent >= 0 ? "TRUE" : "FALSE");
		// With no transparency (transparent < 0) the index attribute still needs a value, so 0 is
		// written with the flag FALSE.
		control.setAttribute("transparentColorIndex", String.valueOf(Math.max(transparent, 0)));
		// delayTime is in hundredths of a second, so 10 here is read back as 100 ms by getDelay.
		control.setAttribute("delayTime", String.valueOf(delay));
		root.appendChild(control);
		meta.setFromTree(format, root);
		writer.writeToSequence(new IIOImage(image, null, meta), param);
	}

	@Test
	public void decodesEveryFrameWithItsDelayOverThePreviousOne() throws Exception {
		Random random = new Random(7);
		int[] first = new int[W * H];
		for (int i = 0; i < first.length; i++) {
			first[i] = random.nextInt(16);
		}
		int[] second = new int[W * H];
		for (int i = 0; i < second.length; i++) {
			// Each row holds one index (row 4 is all index 4), so an interlaced decode that put
			// rows in the wrong order would show wrong colours.
			second[i] = (i / W) % 16;
		}
		// a 10x8 patch at (5,4); index 0 is transparent
		int[] patch = new int[10 * 8];
		for (int i = 0; i < patch.length; i++) {
			patch[i] = i % 3 == 0 ? 0 : 9;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		write(writer, frame(W, H, first), 0, 0, 10, -1, false);
		write(writer, frame(W, H, second), 0, 0, 20, -1, true);
		// The patch sits at (5,4) over the second frame; with disposal none the decoder has to
		// draw it on top of frame 1's pixels.
		write(writer, frame(10, 8, patch), 5, 4, 30, 0, false);
		writer.endWriteSequence();
		out.close();

		GameScreen gif = new GameScreen();
		gif.load(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(3, gif.getFrameCount());
		assertEquals(100, gif.getDelay(0));
		assertEquals(200, gif.getDelay(1));
		assertEquals(300, gif.getDelay(2));
		// the JDK's reader is the reference for each frame's own pixels
		javax.imageio.ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// The reader gives each frame's own pixels without compositing, so reference[2] is only
		// 10x8.
		BufferedImage[] reference = { reader.read(0), reader.read(1), reader.read(2) };
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// Alpha is masked off because Phone.pixel returns RGB only.
				int under = reference[1].getRGB(x, y) & 0xffffff;
				assertEquals(reference[0].getRGB(x, y) & 0xffffff, Phone.pixel(gif.getFrame(0), x, y));
				assertEquals(under, Phone.pixel(gif.getFrame(1), x, y));
				int expected = under;
				// Inside the patch area an opaque patch pixel replaces what frame 1 had; a
				// transparent one (alpha 0, index 0) leaves it.
				if (x >= 5 && x < 15 && y >= 4 && y < 12 && (reference[2].getRGB(x - 5, y - 4) >>> 24) != 0) {
					expected = reference[2].getRGB(x - 5, y - 4) & 0xffffff;
				}
				assertEquals("frame 2 at " + x + "," + y, expected, Phone.pixel(gif.getFrame(2), x, y));
			}
		}
		// (6,4) is patch pixel 1, index 9, over row 4's index 4, so the colours differ; (5,4) is
		// patch pixel 0, which is transparent, so frame 1 shows through.
		assertNotEquals(Phone.pixel(gif.getFrame(1), 6, 4), Phone.pixel(gif.getFrame(2), 6, 4));
		assertEquals(Phone.pixel(gif.getFrame(1), 5, 4), Phone.pixel(gif.getFrame(2), 5, 4));
		// An index past the last frame gives null rather than throwing.
		assertNull(gif.getFrame(3));
	}

	@Test
	public void theBootAnimationAndABrokenFileLoad() throws Exception {
		GameScreen gif = new GameScreen();
		gif.load(getClass().getResourceAsStream("/11.gif"));
		assertTrue(gif.getFrameCount() > 1);
		Image frame = gif.getFrame(0);
		assertEquals(64, frame.getWidth());

		// A load replaces what the earlier load held: after a truncated header the count drops
		// from more than one to 0.
		gif.load(new ByteArrayInputStream("GIF89a broken".getBytes()));
		assertEquals(0, gif.getFrameCount());
	}
}
