package com.calvilia;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs VComputer in a headless MicroEmulator inside the test JVM, as the start command does. */
final class Phone {
	static VComputer midlet;
	/** what MicroEmulator reported to its user, such as the address of a platform request */
	static final Vector messages = new Vector();

	static File card() {
		File card = new File(System.getProperty("user.home"), ".microemulator/filesystem/root1");
		card.mkdirs();
		return card;
	}

	/** Starts the MIDlet and returns the sound question. */
	static SoundPromptCanvas start() throws Exception {
		card();
		org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
			public void showMessage(int level, String title, String text, Throwable failure) {
				messages.addElement(text);
			}
		});
		// as the start command sets it for MIDlet code on the system class loader
		System.setProperty("microedition.io.file.FileConnection.version", "1.0");
		// The --impl arguments add the file connection and the SMS centre that the tests use.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "--impl",
				"org.microemu.cldc.file.FileSystem", "--impl", "smscentre.SmsCentre", "com.calvilia.VComputer" });
		midlet = (VComputer) MIDletBridge.getCurrentMIDlet();
		return (SoundPromptCanvas) waitFor(SoundPromptCanvas.class, 5000);
	}

	/** Starts the MIDlet and answers the sound question with 否, up to the desktop. */
	static MainCanvas desktop() throws Exception {
		SoundPromptCanvas prompt = start();
		// RIGHT moves the selection to 否, and FIRE confirms it.
		key(prompt, Canvas.RIGHT);
		key(prompt, Canvas.FIRE);
		MainCanvas canvas = (MainCanvas) waitFor(MainCanvas.class, 20000);
		paint(canvas);
		return canvas;
	}

	static Object field(Object owner, String name) throws Exception {
		Class type = owner.getClass();
		// Walks up the superclasses so inherited fields can be read too; if no class declares the
		// name, the lookup's exception is thrown.
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null) {
					throw e;
				}
			}
		}
	}

	static Vector icons() throws Exception {
		Field icons = Desktop.class.getDeclaredField("icons");
		icons.setAccessible(true);
		// The icon list is static, so it is read with a null owner.
		return (Vector) icons.get(null);
	}

	static void waitUntil(String what, java.util.concurrent.Callable condition) throws Exception {
		// Polls every 20 ms for at most 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	static void write(File file, byte[] data) throws Exception {
		file.getParentFile().mkdirs();
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		out.write(data);
		out.close();
	}

	/** A mono 8-bit WAV file of the given length in eighths of a second at 8 kHz. */
	static byte[] wav(int eighths) {
		// At 8000 one-byte samples per second, an eighth of a second is 1000 bytes.
		int size = eighths * 1000;
		java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is the file length minus 8, which is 36 + size. The header fields are PCM
		// format 1, one channel, 8000 Hz, a byte rate of 8000, a block align of 1 and 8 bits.
		wav.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(size);
		return wav.array();
	}

	static void show(Displayable screen) throws InterruptedException {
		display().setCurrent(screen);
		settle();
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

	/**
	 * Runs the task on the emulator's event thread after what was sent before, as the program's
	 * own code runs (record stores and displays belong to the MIDlet's threads).
	 */
	static void onEventThread(final Runnable task) throws InterruptedException {
		// A failure is caught on the event thread and rethrown here, so the test fails instead of
		// the emulator thread.
		final Throwable[] failure = new Throwable[1];
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (Throwable e) {
					failure[0] = e;
				}
				done.countDown();
			}
		});
		if (!done.await(10, java.util.concurrent.TimeUnit.SECONDS)) {
			throw new AssertionError("the event thread is stuck");
		}
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	/**
	 * An empty task returns only after everything queued before it has run.
	 */
	static void settle() throws InterruptedException {
		onEventThread(new Runnable() {
			public void run() {
			}
		});
	}

	/** Paints the canvas full screen on the event thread, and returns the picture. */
	static Image paint(final Canvas canvas) throws InterruptedException {
		final Image screen = Image.createImage(240, 320);
		onEventThread(new Runnable() {
			public void run() {
				try {
					// Called by reflection because subclasses may leave paint protected.
					canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, screen.getGraphics());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return screen;
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is dropped so results compare with plain 0xRRGGBB constants.
		return rgb[0] & 0xffffff;
	}

	/** whether each colour channel is within 8 of the expected one (JPEG colours shift a little) */
	static boolean near(int rgb, int expected) {
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs(((rgb >> shift) & 0xff) - ((expected >> shift) & 0xff)) > 8) {
				return false;
			}
		}
		return true;
	}

	/** The desktop, painted, shows a wallpaper of this colour. */
	static void assertWallpaper(MainCanvas canvas, int rgb) throws InterruptedException {
		int wallpaper = pixel(paint(canvas), 200, 100);
		org.junit.Assert.assertTrue(Integer.toHexString(wallpaper), near(wallpaper, rgb));
	}

	/** Taps with the pointer, then paints what follows. */
	static Image tap(Canvas canvas, int x, int y) throws InterruptedException {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		return paint(canvas);
	}

	static void drag(Canvas canvas, int x, int y) throws InterruptedException {
		display().pointerDragged(x, y);
		paint(canvas);
	}

	/** Presses and releases a key, then paints what follows. */
	static Image press(Canvas canvas, int code) throws InterruptedException {
		display().keyPressed(code);
		// The press is handled before the 50 ms hold and then the release.
		settle();
		Thread.sleep(50);
		display().keyReleased(code);
		return paint(canvas);
	}

	static Image key(Canvas canvas, int gameAction) throws InterruptedException {
		return press(canvas, canvas.getKeyCode(gameAction));
	}

	/** A restart: the desktop's icon list is static, so it is emptied before the new canvas loads. */
	static MainCanvas restart() throws Exception {
		icons().removeAllElements();
		final MainCanvas[] canvas = new MainCanvas[1];
		onEventThread(new Runnable() {
			public void run() {
				canvas[0] = new MainCanvas(midlet, new ImageResources());
				Display.getDisplay(midlet).setCurrent(canvas[0]);
			}
		});
		// the wallpaper loads on its own thread
		Thread.sleep(1500);
		paint(canvas[0]);
		return canvas[0];
	}
}
