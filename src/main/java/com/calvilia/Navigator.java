/*
 * A Form notice that puts the canvas back in mode 0 and schedules a SwitchTask after 2000 ms. The
 * static getters give that task the MIDlet and the canvas to switch to.
 */
package com.calvilia;

import java.util.Timer;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * 余额不足的提示画面，两秒后回到桌面。
 */
public final class Navigator extends Form {
	private MIDlet midlet;
	private Displayable target;

	public Navigator(VComputer midlet, ImageResources assets, MainCanvas canvas) {
		super("提示");
		this.midlet = midlet;
		this.target = canvas;
		append("余额不足，无法使用该功能。");
		canvas.setMode(0);
		new Timer().schedule(new SwitchTask(this), 2000);
	}

	static MIDlet getMidlet(Navigator navigator) {
		return navigator.midlet;
	}

	static Displayable getTarget(Navigator navigator) {
		return navigator.target;
	}
}
