/*
 * Provides the common window frame. It paints a white background, the title-bar image with the
 * title, 16×16 close and minimise sprites at the top right, and the taskbar from the shared
 * AppConfig. Subclasses call titleBarAction from their pointer handler to learn which button is
 * hovered, and call onBack to go back to the desktop mode.
 */
package com.calvilia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 窗口基类：标题栏、标题、关闭和最小化按钮、任务栏。
 * 关闭时active置为false，最小化只回到桌面。
 */
public class BaseMenu {
	public MainCanvas canvas;
	public AppConfig statusBar;
	public boolean active = false;
	public int width;
	public int height;
	/** 标题栏的关闭按钮 */
	public Sprite exitIcon;
	/** 标题栏的最小化按钮 */
	public Sprite minimizeIcon;
	private Image btitle;
	private String title;

	public BaseMenu(String title, ImageResources resources, MainCanvas canvas, AppConfig statusBar) {
		this.title = title;
		this.canvas = canvas;
		this.statusBar = statusBar;
		width = canvas.getWidth();
		height = canvas.getHeight();
		btitle = ImageResources.getImageByName("btitle");
		exitIcon = new Sprite(ImageResources.getImageByName("closeWindow"), 16, 16);
		minimizeIcon = new Sprite(ImageResources.getImageByName("miniWindow"), 16, 16);
		// Close occupies the last 17 px of the width and minimise the 17 px before it. On a 240 px
		// screen these are x 223 and x 206.
		exitIcon.setPosition(width - 17, 1);
		minimizeIcon.setPosition(width - 34, 1);
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 光标在关闭按钮上返回1，在最小化按钮上返回20，否则返回0；按钮随之换帧。
	 */
	final int titleBarAction(Sprite pointer) {
		// Both sprites drop back to frame 0 first, so only the hovered button shows frame 1. Close
		// is checked first.
		exitIcon.setFrame(0);
		minimizeIcon.setFrame(0);
		if (exitIcon.collidesWith(pointer, true)) {
			exitIcon.setFrame(1);
			return 1;
		} else if (minimizeIcon.collidesWith(pointer, true)) {
			minimizeIcon.setFrame(1);
			return 20;
		}
		return 0;
	}

	/**
	 * 回到桌面。
	 */
	public void onBack() {
		canvas.setMode(0);
		canvas.repaint();
	}

	/**
	 * 画窗口背景、标题栏和任务栏。
	 */
	public void drawScreen(Graphics g) {
		int color = g.getColor();
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		g.drawImage(btitle, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setFont(AppUtil.smallFont);
		g.setColor(0xffffff);
		g.drawString(title, 3, 2, Graphics.TOP | Graphics.LEFT);
		exitIcon.paint(g);
		minimizeIcon.paint(g);
		// The taskbar is painted last, over the bottom of the window.
		statusBar.paint(g);
		g.setColor(color);
	}
}
