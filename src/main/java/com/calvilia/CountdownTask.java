/*
 * On each timer tick, shows the next file name and advances progress by one. Once progress reaches
 * the file count, it marks the tidy as done, stops checking, resets the bar and progress, then
 * cancels and drops the timer. With 3 files, ticks one to three show names 0 to 2, and the fourth
 * tick finishes. Every tick, including the last, repaints.
 */
package com.calvilia;

import java.util.TimerTask;

/**
 * 文件整理任务：每次检测一个文件名并推进进度条，检测完毕后停止定时器。
 */
final class CountdownTask extends TimerTask {
	private TidyCanvas canvas;

	CountdownTask(TidyCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		int progress = TidyCanvas.getProgress(canvas);
		if (progress < TidyCanvas.getFileCount(canvas)) {
			TidyCanvas.setCurrentName(canvas, TidyCanvas.getFileNames(canvas)[progress]);
			TidyCanvas.setProgress(canvas, progress + 1);
		} else {
			TidyCanvas.markDone(canvas, true);
			TidyCanvas.stopChecking(canvas, false);
			TidyCanvas.resetFilledWidth(canvas, 0);
			TidyCanvas.setProgress(canvas, 0);
			TidyCanvas.getTimer(canvas).cancel();
			TidyCanvas.clearTimer(canvas, null);
		}
		canvas.repaint();
	}
}
