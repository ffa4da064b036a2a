/*
 * Opens the tidy tool and the help window from the desktop, and checks that each runs and that
 * every way out returns. Both tests share one booted canvas. desktop() puts it back to mode 0 and
 * shows it before each test, so neither test depends on where the other left it.
 */
package com.calvilia;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TidyAndHelpTest {
	static MainCanvas canvas;

	@BeforeClass
	public static void boot() throws Exception {
		canvas = Phone.desktop();
	}

	@Before
	public void desktop() throws Exception {
		canvas.setMode(0);
		Phone.show(canvas);
		Phone.paint(canvas);
	}

	/**
	 * Fires a command read from a field of owner on the current screen, then lets Display settle
	 * before the next check.
	 */
	static void command(Object owner, String name) throws Exception {
		Phone.display().commandAction((Command) Phone.field(owner, name), Phone.current());
		Phone.settle();
	}

	@Test
	public void tidyRunsTheBarThroughTheNamesToTheEnd() throws Exception {
		Phone.tap(canvas, 80, 60);
		final TidyCanvas tidy = (TidyCanvas) Phone.waitFor(TidyCanvas.class, 2000);
		command(tidy, "startCommand");
		Thread.sleep(1000);
		assertTrue(TidyCanvas.getProgress(tidy) > 0);
		assertTrue(java.util.Arrays.asList(TidyCanvas.getFileNames(tidy)).contains(Phone.field(tidy, "currentName")));
		Phone.waitUntil("the end", new java.util.concurrent.Callable() {
			public Object call() throws Exception {
				return Phone.field(tidy, "done");
			}
		});
		// When the run ends it resets: no longer checking, no timer, and progress back to 0.
		assertEquals(Boolean.FALSE, Phone.field(tidy, "checking"));
		assertNull(TidyCanvas.getTimer(tidy));
		assertEquals(0, TidyCanvas.getProgress(tidy));

		command(tidy, "helpCommand");
		assertEquals("帮助", ((Form) Phone.current()).getTitle());
		command(tidy, "closeCommand");
		assertSame(tidy, Phone.current());
		command(tidy, "aboutCommand");
		assertEquals("内存优化器", ((Form) Phone.current()).getTitle());
		command(tidy, "closeCommand");
		command(tidy, "backCommand");
		assertSame(canvas, Phone.current());
		assertEquals(1, canvas.getMode());
	}

	@Test
	public void helpTextIsWrappedToTheWindowAndEveryWayOutReturns() throws Exception {
		Phone.tap(canvas, 80, 105);
		assertEquals(7, canvas.getMode());
		Image screen = Phone.paint(canvas);
		int ink = 0;
		for (int y = 24; y < 200; y++) {
			for (int x = 0; x < 240; x++) {
				// Compares the packed RGB value, so a pixel counts as ink when its red byte is
				// under 0x80.
				ink += Phone.pixel(screen, x, y) < 0x808080 ? 1 : 0;
			}
		}
		assertTrue(ink > 200);
		SettingsMenu help = (SettingsMenu) Phone.field(canvas, "settingsMenu");
		Vector lines = (Vector) Phone.field(help, "lines");
		assertTrue(lines.size() > 7);
		for (int i = 0; i < lines.size(); i++) {
			// Each wrapped line must fit in 230 pixels of the small font; a failure message names
			// the line and its width.
			assertTrue(lines.elementAt(i) + " " + AppUtil.smallFont.stringWidth((String) lines.elementAt(i)), AppUtil.smallFont.stringWidth((String) lines.elementAt(i)) <= 230);
		}

		Phone.tap(canvas, 230, 8);
		assertEquals(0, canvas.getMode());
		Phone.tap(canvas, 80, 105);
		Phone.tap(canvas, 212, 8);
		assertEquals(0, canvas.getMode());
		Phone.tap(canvas, 80, 105);
		assertEquals(7, canvas.getMode());
		// The right soft key also leaves help.
		Phone.press(canvas, -7);
		assertEquals(0, canvas.getMode());
	}
}
