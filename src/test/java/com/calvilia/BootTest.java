package com.calvilia;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Runs the boot sequence twice. Answering yes by pointer must reach the splash with sound on and
 * then the desktop within 20 s. The boot player must have started or finished, be 1,000,000 µs
 * (one second) long, and leave the splash timer set with the animation stopped. Answering no with
 * RIGHT then FIRE must turn sound off and create no player.
 */
public class BootTest {

	@Test
	public void bothAnswersReachTheDesktopAndYesPlaysTheBootSound() throws Exception {
		SoundPromptCanvas prompt = Phone.start();
		// 是 by pointer
		Phone.tap(prompt, 90, 175);
		SplashCanvas splash = (SplashCanvas) Phone.waitFor(SplashCanvas.class, 2000);
		assertTrue(Phone.midlet.soundEnabled);
		Phone.waitFor(MainCanvas.class, 20000);
		Player boot = SplashCanvas.getPlayer(splash);
		assertNotNull(boot);
		// The sound may still be playing or may have reached its end by the time the desktop
		// appears.
		assertTrue(boot.getState() == Player.STARTED || boot.getMediaTime() == boot.getDuration());
		assertEquals(1000000, boot.getDuration());
		assertTrue(SplashCanvas.getTimer(splash) != null && !SplashCanvas.isRunning(splash));

		// 否 by keys
		javax.microedition.lcdui.Display.getDisplay(Phone.midlet).setCurrent(new SoundPromptCanvas(Phone.midlet));
		prompt = (SoundPromptCanvas) Phone.waitFor(SoundPromptCanvas.class, 2000);
		Phone.key(prompt, javax.microedition.lcdui.Canvas.RIGHT);
		Phone.key(prompt, javax.microedition.lcdui.Canvas.FIRE);
		splash = (SplashCanvas) Phone.waitFor(SplashCanvas.class, 2000);
		assertFalse(Phone.midlet.soundEnabled);
		Phone.waitFor(MainCanvas.class, 20000);
		assertNull(SplashCanvas.getPlayer(splash));
	}
}
