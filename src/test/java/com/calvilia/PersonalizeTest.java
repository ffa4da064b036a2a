/*
 * Before each test, opens the personalisation view (mode 2) from a freshly painted desktop and
 * then drives its sub-views by taps. The tests check the cursor choice, the sensitivity slider,
 * the system property page and the wallpaper choice, and Phone.restart shows which choices survive
 * a new canvas.
 */
package com.calvilia;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PersonalizeTest {
	static MainCanvas canvas;

	@BeforeClass
	public static void boot() throws Exception {
		canvas = Phone.desktop();
	}

	@Before
	public void openPersonalize() throws Exception {
		canvas.setMode(0);
		Phone.show(canvas);
		Phone.settle();
		// A null menu makes the tap below build a new one, so no menu state carries over between
		// tests.
		canvas.personalizeMenu = null;
		Phone.paint(canvas);
		Phone.tap(canvas, 25, 60);
		assertEquals(2, canvas.getMode());
	}

	static int state() throws Exception {
		return ((Integer) Phone.field(canvas.personalizeMenu, "state")).intValue();
	}

	/** colour under the cursor's top left corner */
	static int cursorColour(MainCanvas on) throws Exception {
		Phone.drag(on, 120, 160);
		return Phone.pixel(Phone.paint(on), 121, 161);
	}

	@Test
	public void theChosenCursorIsUsedAndKeptAfterARestart() throws Exception {
		Phone.tap(canvas, 44, 30);
		assertEquals(1, state());
		Phone.tap(canvas, 90, 45);
		assertEquals(0xffff00, cursorColour(canvas));
		Phone.tap(canvas, 165, 45);
		assertEquals(0x00ff00, cursorColour(canvas));

		MainCanvas restarted = Phone.restart();
		assertEquals(0x00ff00, cursorColour(restarted));
		Phone.show(canvas);
	}

	@Test
	public void theSensitivitySliderSetsTheCursorSpeedWithinItsBounds() throws Exception {
		Phone.tap(canvas, 44, 30);
		Phone.paint(canvas);
		int step = canvas.moveStep;
		Phone.tap(canvas, 100, 100);
		// The asserts fit moveStep = starting step - 4 + sensitivity: level 1 gives step - 3 and
		// level 6 gives step + 2, however many extra taps are made.
		assertEquals(step - 1, canvas.moveStep);
		for (int i = 0; i < 6; i++) {
			Phone.tap(canvas, 62, 100);
		}
		assertEquals(1, Phone.field(canvas.personalizeMenu, "sensitivity"));
		assertEquals(step - 3, canvas.moveStep);
		for (int i = 0; i < 8; i++) {
			// The bar's x is read again before every tap, so each tap follows the bar wherever it
			// has moved.
			Phone.tap(canvas, ((Sprite) Phone.field(canvas.personalizeMenu, "sensitivityBar")).getX() + 5, 100);
		}
		assertEquals(6, Phone.field(canvas.personalizeMenu, "sensitivity"));
		assertEquals(step + 2, canvas.moveStep);
		Phone.press(canvas, -7);
		assertEquals(0, state());
		// outside the mouse view the slider's spot is no slider
		Phone.tap(canvas, 150, 100);
		assertEquals(step + 2, canvas.moveStep);
		Phone.press(canvas, -7);
		assertEquals(0, canvas.getMode());
	}

	@Test
	public void systemPropertiesShowScreenAndMemory() throws Exception {
		Phone.tap(canvas, 44, 80);
		assertEquals(2, state());
		Image screen = Phone.paint(canvas);
		int ink = 0;
		for (int y = 30; y < 170; y++) {
			for (int x = 0; x < 240; x++) {
				// The packed RGB is compared as one number, so darkness is judged mainly by the
				// red channel.
				ink += Phone.pixel(screen, x, y) < 0x808080 ? 1 : 0;
			}
		}
		assertTrue(ink > 100);
	}

	@Test
	public void theChosenWallpaperIsShownConfirmedAndKeptAfterARestart() throws Exception {
		Phone.tap(canvas, 44, 130);
		assertEquals(3, state());
		Phone.tap(canvas, 150, 60);
		Image confirmed = Phone.paint(canvas);
		// The confirmation shows white at (120, 240), and 1.3 s later wallpaperApplied is false
		// again.
		assertEquals(0xffffff, Phone.pixel(confirmed, 120, 300 - 60));
		Thread.sleep(1300);
		assertFalse(((Boolean) Phone.field(canvas.personalizeMenu, "wallpaperApplied")).booleanValue());

		Phone.tap(canvas, 230, 8);
		assertEquals(0, canvas.getMode());
		Phone.assertWallpaper(canvas, 0xa8d8a0);
		MainCanvas restarted = Phone.restart();
		// The wallpaper survives a restart; showing the old canvas afterwards puts the class's
		// shared canvas back on screen for later tests.
		Phone.assertWallpaper(restarted, 0xa8d8a0);
		Phone.show(canvas);
	}

	@Test
	public void minimizeReturnsToTheDesktop() throws Exception {
		Phone.tap(canvas, 212, 8);
		assertEquals(0, canvas.getMode());
	}
}
