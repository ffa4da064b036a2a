/*
 * A full-screen black canvas that shows a not-activated message. Any key or pointer press puts the
 * main canvas in mode 0 and makes it the current display. The activated flag is not read here.
 */
package com.calvilia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * 激活提示画面：未激活时挡住受限的功能，按任意键回到桌面。
 */
public final class PurchaseCanvas extends Canvas {
	/** 是否已激活 */
	public boolean activated = false;

	private Display display;
	private MainCanvas canvas;

	public PurchaseCanvas(Display display, MainCanvas canvas) {
		this.setFullScreenMode(true);
		this.display = display;
		this.canvas = canvas;
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xffffff);
		// With the BOTTOM anchor, the text sits just above the vertical centre.
		g.drawString("本功能尚未激活", getWidth() / 2, getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
	}

	protected final void keyPressed(int key) {
		canvas.setMode(0);
		display.setCurrent(canvas);
	}

	protected final void pointerPressed(int x, int y) {
		// The key code is ignored, so a pointer press behaves exactly like a key press.
		keyPressed(0);
	}
}
