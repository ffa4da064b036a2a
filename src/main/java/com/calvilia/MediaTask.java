/*
 * Runs on the splash timer. Nothing happens while the splash animation is still running. On the
 * first tick after it ends, the boot sound is started once, if there is a player. splashDelay then
 * counts down one per tick. At zero, the desktop is shown, the timer is cancelled, and the
 * animator and frame image are dropped.
 */
package com.calvilia;

import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * 启动画面的定时任务：动画结束后播放开机声音，倒数完启动延时后显示桌面。
 */
final class MediaTask extends TimerTask {
	private SplashCanvas splash;
	private boolean soundStarted = false;

	MediaTask(SplashCanvas splash) {
		this.splash = splash;
	}

	public final void run() {
		if (SplashCanvas.isRunning(splash)) {
			return;
		}
		Player player = SplashCanvas.getPlayer(splash);
		if (!soundStarted && player != null) {
			try {
				player.start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
		// The flag is set even with no player, or after a failed start, so starting is attempted
		// at most once.
		soundStarted = true;
		int delay = SplashCanvas.getSplashDelay(splash);
		// A delay of 3 shows the desktop on the fourth tick after the animation ends.
		if (delay > 0) {
			SplashCanvas.setSplashDelay(splash, delay - 1);
			return;
		}
		Display.getDisplay(SplashCanvas.getApp(splash)).setCurrent(SplashCanvas.getDesktop(splash));
		SplashCanvas.getTimer(splash).cancel();
		SplashCanvas.clearAnimator(splash, null);
		SplashCanvas.clearFrameImage(splash, null);
	}
}
