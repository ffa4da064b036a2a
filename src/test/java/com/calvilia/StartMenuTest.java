/*
 * Boots the desktop and drives the start menu with the left soft key (-6), FIRE and taps, reading
 * its state from pixel colours: a menu pixel at 60,160 and the white exit question at 120,170.
 */
package com.calvilia;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartMenuTest {

	@Test
	public void startMenuOpensClosesAndAsksBeforeExit() throws Exception {
		MainCanvas canvas = Phone.desktop();
		Image screen = Phone.paint(canvas);
		assertEquals(0x2e8b3e, Phone.pixel(screen, 8, 310));

		Phone.press(canvas, -6);
		assertEquals(0x28406c, Phone.pixel(Phone.paint(canvas), 60, 160));
		Phone.press(canvas, -6);
		assertNotEquals(0x28406c, Phone.pixel(Phone.paint(canvas), 60, 160));

		// cancel
		Phone.press(canvas, -6);
		Phone.tap(canvas, 10, 280);
		assertNotEquals(0x28406c, Phone.pixel(Phone.paint(canvas), 60, 160));

		// off by keys asks, left soft key returns
		Phone.press(canvas, -6);
		Phone.key(canvas, Canvas.FIRE);
		// FIRE right after opening asks nothing; it asks only after the drag to 70,280.
		assertNotEquals(0xffffff, Phone.pixel(Phone.paint(canvas), 120, 170));
		Phone.drag(canvas, 70, 280);
		Phone.key(canvas, Canvas.FIRE);
		assertEquals(0xffffff, Phone.pixel(Phone.paint(canvas), 120, 170));
		Phone.press(canvas, -6);
		assertNotEquals(0xffffff, Phone.pixel(Phone.paint(canvas), 120, 170));
		assertSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());

		// off by pointer asks, right soft key exits
		Phone.press(canvas, -6);
		Phone.tap(canvas, 70, 280);
		assertEquals(0xffffff, Phone.pixel(Phone.paint(canvas), 120, 170));
		Phone.display().keyPressed(-7);
		// Exit is not immediate: this polls up to 100 times at 50 ms, about 5 seconds, for the
		// current MIDlet to change.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == Phone.midlet; i++) {
			Thread.sleep(50);
		}
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
