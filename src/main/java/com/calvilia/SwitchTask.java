/*
 * Timer task that, when run, makes the navigator's target the current screen on its midlet's
 * display.
 */
package com.calvilia;

import java.util.TimerTask;

import javax.microedition.lcdui.Display;

final class SwitchTask extends TimerTask {
	private Navigator navigator;

	SwitchTask(Navigator navigator) {
		this.navigator = navigator;
	}

	public final void run() {
		Display.getDisplay(Navigator.getMidlet(this.navigator)).setCurrent(
				Navigator.getTarget(this.navigator));
	}
}
