/*
 * Checks the games and manager list windows on a desktop booted once through Phone, returning to
 * mode 0 before each test. Coordinates follow AppListMenu's layout: rows are 28 px apart starting
 * at y 22, and close and minimise sit at the right of the title bar.
 */
package com.calvilia;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The 游戏 and 管理器 windows. */
public class AppListTest {
	static MainCanvas canvas;

	@BeforeClass
	public static void boot() throws Exception {
		canvas = Phone.desktop();
	}

	@Before
	public void desktop() throws Exception {
		canvas.setMode(0);
		Phone.paint(canvas);
	}

	/**
	 * Reads the canvas's gamesMenu field by name through Phone.field.
	 */
	static AppListMenu games() throws Exception {
		return (AppListMenu) Phone.field(canvas, "gamesMenu");
	}

	static TextLabel label(AppListMenu menu, int row) throws Exception {
		return ((ItemList) Phone.field(menu, "list")).labelAt(row);
	}

	@Test
	public void gamesShowTheirRecordsAndTheRowUnderTheCursorIsHighlighted() throws Exception {
		// A tap at (25, 240) must open the games window, mode 4.
		Phone.tap(canvas, 25, 240);
		assertEquals(4, canvas.getMode());
		javax.microedition.lcdui.Image screen = Phone.paint(canvas);
		// Each of the six rows must show colour 0x50a050 at x 10, 5 px into the item.
		for (int row = 0; row < 6; row++) {
			assertEquals(0x50a050, Phone.pixel(screen, 10, 27 + row * 28));
		}
		assertEquals("方块消除  益智  120K", Phone.field(label(games(), 0), "text"));
		assertEquals("g6", TextLabel.getOwner(label(games(), 5)).picture);

		// y 22 + 2·28 + 8 = 86 falls in row 2 (78–105), so only that label is highlighted.
		Phone.drag(canvas, 40, 22 + 2 * 28 + 8);
		assertEquals(Boolean.TRUE, Phone.field(label(games(), 2), "highlighted"));
		assertEquals(Boolean.FALSE, Phone.field(label(games(), 1), "highlighted"));
	}

	@Test
	public void pickingARowOpensItsAddressAndShowsThePressUntilTheTimerClearsIt() throws Exception {
		Phone.tap(canvas, 25, 240);
		// Messages are cleared so the search below sees only this selection's request.
		Phone.messages.removeAllElements();
		Phone.tap(canvas, 40, 22 + 2 * 28 + 8);
		assertTrue(games().active);
		// Row 2 is the third record, so its url ends in /game/3.
		Phone.waitUntil("the platform request", new java.util.concurrent.Callable() {
			public Object call() {
				return Boolean.valueOf(Phone.messages.toString().indexOf("http://wap.portal.example/game/3") >= 0);
			}
		});
		// After the request, the window's active flag must go false again.
		Phone.waitUntil("the press to clear", new java.util.concurrent.Callable() {
			public Object call() throws Exception {
				return Boolean.valueOf(!games().active);
			}
		});
	}

	@Test
	public void managerListsTheApplicationsAndEveryWayOutReturnsToAFreshWindow() throws Exception {
		Phone.tap(canvas, 80, 15);
		assertEquals(5, canvas.getMode());
		AppListMenu apps = (AppListMenu) Phone.field(canvas, "appsMenu");
		assertEquals("http://wap.portal.example/app/1", TextLabel.getOwner(label(apps, 0)).url);
		// On a 240 px screen, (230, 8) is on the close button (x 223 onward). The window field
		// must become null, and reopening gives a new instance.
		Phone.tap(canvas, 230, 8);
		assertEquals(0, canvas.getMode());
		assertNull(Phone.field(canvas, "appsMenu"));
		Phone.tap(canvas, 80, 15);
		assertNotSame(apps, Phone.field(canvas, "appsMenu"));
		// (212, 8) is on the minimise button (x 206–221).
		Phone.tap(canvas, 212, 8);
		assertEquals(0, canvas.getMode());
		Phone.tap(canvas, 80, 15);
		// Key −7 must also leave the window and return to mode 0.
		Phone.press(canvas, -7);
		assertEquals(0, canvas.getMode());
	}

	@Test
	public void attributesAreReadByWholeKey() throws Exception {
		Phone.tap(canvas, 25, 240);
		String record = "id=\"7\" n=\"Big Game\" pic=\"g1\" sp=\"9\" s=\"3K\" sc=\"\"";
		assertEquals("Big Game", games().getAttribute(record, "n"));
		assertEquals("3K", games().getAttribute(record, "s"));
		assertEquals("9", games().getAttribute(record, "sp"));
		assertEquals("", games().getAttribute(record, "sc"));
		assertEquals("", games().getAttribute(record, "url"));
		// c appears only as the tail of pic=" and sc=", so it must read as missing.
		assertEquals("", games().getAttribute(record, "c"));
	}
}
