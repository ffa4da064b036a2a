/*
 * Checks the desktop through rendered pixels on a 240 px wide screen. The wallpaper and icons have
 * fixed colours. The cursor moves by pointer and keeps moving while a key is held. Icons open on a
 * tap or on FIRE, and the context menu on key −7 acts by item position.
 */
package com.calvilia;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DesktopTest {
	static MainCanvas canvas;

	@BeforeClass
	public static void boot() throws Exception {
		canvas = Phone.desktop();
	}

	@Before
	public void backToDesktop() throws Exception {
		canvas.setMode(0);
		Phone.paint(canvas);
	}

	/** x of the first white (cursor) pixel on a row, or -1 */
	static int cursorX(Image screen, int y) {
		// The scan finds the first pure white pixel on the row, which is taken to be the cursor.
		for (int x = 0; x < 240; x++) {
			if (Phone.pixel(screen, x, y) == 0xffffff) {
				return x;
			}
		}
		return -1;
	}

	@Test
	public void wallpaperIconsAndTheCursorMovedByHeldKeysAndPointer() throws Exception {
		Image screen = Phone.paint(canvas);
		Phone.assertWallpaper(canvas, 0x87b8e0);
		assertEquals(0x3070c0, Phone.pixel(screen, 25, 15));
		assertEquals(0x3070c0, Phone.pixel(screen, 80, 100));

		Phone.drag(canvas, 120, 160);
		// Row 165 is 5 px below the cursor tip at (120, 160), where its left edge is at x 120.
		int start = cursorX(Phone.paint(canvas), 165);
		assertEquals(120, start);
		int right = canvas.getKeyCode(Canvas.RIGHT);
		Phone.display().keyPressed(right);
		Thread.sleep(400);
		Phone.display().keyReleased(right);
		int moved = cursorX(Phone.paint(canvas), 165);
		// Holding RIGHT for 400 ms must move the cursor more than two single steps, which shows
		// auto-repeat.
		assertTrue("held key moved the cursor from " + start + " to " + moved, moved > start + 2 * canvas.moveStep);

		// hovering 管理器, then FIRE
		Phone.drag(canvas, 80, 15);
		Phone.key(canvas, Canvas.FIRE);
		assertEquals(5, canvas.getMode());
	}

	@Test
	public void aTapOnAnIconOpensItsWindow() throws Exception {
		Phone.tap(canvas, 25, 15);
		assertEquals(1, canvas.getMode());
	}

	@Test
	public void contextMenuItemsAct() throws Exception {
		// 资源管理器
		Phone.drag(canvas, 120, 160);
		Phone.press(canvas, -7);
		// (130, 180) is the explorer item of the menu opened at (120, 160), and it opens mode 1.
		Phone.tap(canvas, 130, 180);
		assertEquals(1, canvas.getMode());

		// 关闭
		canvas.setMode(0);
		Phone.drag(canvas, 120, 160);
		Phone.press(canvas, -7);
		Image open = Phone.paint(canvas);
		// The open menu covers (185, 200) with 0x3c3c3c, and after choosing close that colour must
		// be gone.
		assertEquals(0x3c3c3c, Phone.pixel(open, 185, 200));
		Phone.tap(canvas, 130, 212);
		assertEquals(0, canvas.getMode());
		assertFalse(Phone.near(Phone.pixel(Phone.paint(canvas), 185, 200), 0x3c3c3c));

		// 打开 on the icon under the cursor
		Phone.drag(canvas, 25, 15);
		Phone.press(canvas, -7);
		Phone.tap(canvas, 35, 20);
		assertEquals(1, canvas.getMode());
	}
}
