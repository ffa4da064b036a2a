package com.calvilia;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs VComputer in a headless MicroEmulator inside the test JVM, as the start command does. */
final class Phone {
	static VComputer midlet;

	static File card() {
		File card = new File(System.getProperty("user.home"), ".microemulator/filesystem/root1");
		card.mkdirs();
		return card;
	}

	/** Starts the MIDlet and returns the sound question. */
	static SoundPromptCanvas start() throws Exception {
		card();
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "--impl",
				"org.microemu.cldc.file.FileSystem", "--impl", "smscentre.SmsCentre", "com.calvilia.VComputer" });
		midlet = (VComputer) MIDletBridge.getCurrentMIDlet();
		return (SoundPromptCanvas) waitFor(SoundPromptCanvas.class, 5000);
	}

	/** Starts the MIDlet and answers the sound question with 否, up to the desktop. */
	static MainCanvas desktop() throws Exception {
		SoundPromptCanvas prompt = start();
		key(prompt, Canvas.RIGHT);
		key(prompt, Canvas.FIRE);
		MainCanvas canvas = (MainCanvas) waitFor(MainCanvas.class, 20000);
		paint(canvas);
		return canvas;
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	static Displayable waitFor(Class type, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!type.isInstance(current())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no " + type.getSimpleName() + " on screen, but " + current());
			}
			Thread.sleep(20);
		}
		return current();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Lets the emulator's event thread deliver what was sent. */
	static void settle() throws InterruptedException {
		Thread.sleep(150);
	}

	/** Paints the current screen as the display does, and returns the picture. */
	static Image paint(Canvas canvas) throws InterruptedException {
		settle();
		Image screen = Image.createImage(240, 320);
		display().paint(screen.getGraphics());
		return screen;
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** Taps with the pointer, then paints what follows. */
	static Image tap(Canvas canvas, int x, int y) throws InterruptedException {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		return paint(canvas);
	}

	/** Presses and releases a key, then paints what follows. */
	static Image press(Canvas canvas, int code) throws InterruptedException {
		display().keyPressed(code);
		settle();
		display().keyReleased(code);
		return paint(canvas);
	}

	static Image key(Canvas canvas, int gameAction) throws InterruptedException {
		return press(canvas, canvas.getKeyCode(gameAction));
	}

	/** A restart: the desktop's icon list is static, so it is emptied before the new canvas loads. */
	static MainCanvas restart() throws Exception {
		Field icons = Desktop.class.getDeclaredField("icons");
		icons.setAccessible(true);
		((Vector) icons.get(null)).removeAllElements();
		MainCanvas canvas = new MainCanvas(midlet, new ImageResources());
		Thread.sleep(300);
		paint(canvas);
		return canvas;
	}
}
