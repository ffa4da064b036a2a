/*
 * Timer task that clears the menu's active flag and then asks the menu's canvas to repaint.
 */
package com.calvilia;

import java.util.TimerTask;

/**
 * 重画任务类。
 *
 */
final class RepaintTask extends TimerTask {
	
	private AppListMenu menu;

	RepaintTask(AppListMenu menu) {
		this.menu = menu;
	}
	
	/**
	 * 重画线程。
	 */
	public final void run() {
		menu.setActive(false);
		menu.canvas.repaint();
	}
}
