/*
 * Draws the taskbar along the bottom edge, with a start button and the clock, and runs the start
 * menu as an overlay above it. The canvas toggles the overlay through setOverlayVisible. While the
 * overlay is open, updateCursor records which of the two menu buttons (off or cancel) lies under
 * the cursor sprite, and drawOverlay highlights it. dismissOverlay then acts on that button.
 * Cancel closes the menu. Off raises the exit question and leaves the overlay open so drawOverlay
 * keeps painting it. The public flags confirmingExit, openedBySoftKey and activeSprite carry that
 * state to outside code.
 */
package com.calvilia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;

/**
 * 任务栏和开始菜单。开始菜单打开时是遮罩层，其间桌面和窗口不响应光标。
 */
public final class AppConfig {
	/** 已选择关机，正在询问是否退出 */
	public boolean confirmingExit = false;
	/** 开始菜单由左软键打开 */
	public boolean openedBySoftKey = false;
	/** 光标下的开始菜单按钮 */
	public Sprite activeSprite = null;

	private MainCanvas canvas;
	private Sprite cursor;
	private boolean overlayVisible = false;
	private Image beginMenu;
	private Sprite off;
	private Sprite cancel;
	private int width;
	private int height;
	private int barHeight = 20;

	public AppConfig(VComputer midlet, MainCanvas canvas, ImageResources assets, Sprite cursor) {
		this.canvas = canvas;
		this.cursor = cursor;
		width = canvas.getWidth();
		height = canvas.getHeight();
		beginMenu = ImageResources.getImageByName("beginMenu");
		off = new Sprite(ImageResources.getImageByName("off"));
		cancel = new Sprite(ImageResources.getImageByName("cancel"));
		// Both buttons are bottom-aligned 8 px above the taskbar. For a 320 px tall canvas,
		// menuBottom is 320 - 20 - 8 = 292, so a 16 px tall cancel sprite sits at y 276.
		int menuBottom = height - barHeight - 8;
		cancel.setPosition(6, menuBottom - cancel.getHeight());
		// Off is right-aligned 6 px inside the menu image's width, and cancel is 6 px from the
		// left edge.
		off.setPosition(beginMenu.getWidth() - off.getWidth() - 6, menuBottom - off.getHeight());
	}

	public final boolean isOverlayVisible() {
		return overlayVisible;
	}

	public final void setOverlayVisible(boolean visible) {
		overlayVisible = visible;
	}

	/**
	 * 画任务栏：左下角的开始按钮和右边的时钟。
	 */
	public final void paint(Graphics g) {
		// The caller's colour is saved and restored, but the font is left set to the small font.
		int color = g.getColor();
		g.setFont(AppUtil.smallFont);
		g.setColor(0x1c3c6c);
		g.fillRect(0, height - barHeight, width, barHeight);
		g.setColor(0x2e8b3e);
		// The 48 px green button spans x 1 to 49, so the label at x 25 is centred on it.
		g.fillRoundRect(1, height - barHeight + 1, 48, barHeight - 2, 8, 8);
		g.setColor(0xffffff);
		g.drawString("开始", 25, height - barHeight + 2, Graphics.TOP | Graphics.HCENTER);
		g.drawString(AppUtil.currentTime(), width - 4, height - barHeight + 2, Graphics.TOP | Graphics.RIGHT);
		g.setColor(color);
	}

	/**
	 * 记下光标所在的开始菜单按钮。
	 */
	public final void updateCursor(Sprite cursor) {
		// A closed menu clears the selection, so a later drawOverlay or dismissOverlay sees no
		// button. Off is tested before cancel, so off wins if the cursor touches both. Collision
		// is pixel-level.
		if (!overlayVisible) {
			activeSprite = null;
		} else if (off.collidesWith(cursor, true)) {
			activeSprite = off;
		} else if (cancel.collidesWith(cursor, true)) {
			activeSprite = cancel;
		} else {
			activeSprite = null;
		}
	}

	/**
	 * 画打开的开始菜单，以及退出询问。
	 */
	public final void drawOverlay(Graphics g) {
		if (!overlayVisible) {
			return;
		}
		int color = g.getColor();
		g.drawImage(beginMenu, 0, height - barHeight - beginMenu.getHeight(), Graphics.TOP | Graphics.LEFT);
		off.paint(g);
		cancel.paint(g);
		BitmapFont.drawText("关机", g, off.getX() + 12, off.getY() + 2, 0xffffff);
		BitmapFont.drawText("取消", g, cancel.getX() + 12, cancel.getY() + 2, 0xffffff);
		if (activeSprite != null) {
			g.setColor(0xffffff);
			// The frame is drawn one pixel outside the sprite on every side.
			g.drawRect(activeSprite.getX() - 1, activeSprite.getY() - 1, activeSprite.getWidth() + 1,
					activeSprite.getHeight() + 1);
		}
		if (confirmingExit) {
			g.setColor(0xffffff);
			// The question box is 60 px tall, centred vertically, with 20 px margins left and
			// right.
			g.fillRect(20, height / 2 - 30, width - 40, 60);
			g.setColor(0);
			g.drawRect(20, height / 2 - 30, width - 40, 60);
			g.drawString("确定要退出吗？", width / 2, height / 2 - 20, Graphics.TOP | Graphics.HCENTER);
			// 左软键返回，右软键退出
			g.drawString("返回", 24, height / 2 + 28, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("退出", width - 24, height / 2 + 28, Graphics.BOTTOM | Graphics.RIGHT);
		}
		g.setColor(color);
	}

	/**
	 * 开始菜单打开时按确定：取消关闭菜单，关机询问是否退出并暂停隐藏正在播放的视频。
	 */
	public final void dismissOverlay() {
		// While the exit question is showing, a confirm press changes nothing here.
		if (confirmingExit) {
			return;
		}
		// The button is recomputed from the stored cursor, so the action follows the cursor's
		// current position rather than the last updateCursor call.
		updateCursor(cursor);
		if (activeSprite == cancel) {
			overlayVisible = false;
			openedBySoftKey = false;
		} else if (activeSprite == off) {
			confirmingExit = true;
			openedBySoftKey = false;
			PlayerScreen playerScreen = canvas.playerScreen;
			// Playback is stopped and the video hidden only in mode 3, and only when both the
			// player and its video control exist. A failed stop is printed, and the video is still
			// hidden.
			if (canvas.mode == 3 && playerScreen.player != null && playerScreen.videoControl != null) {
				try {
					playerScreen.player.stop();
				} catch (MediaException e) {
					e.printStackTrace();
				}
				playerScreen.videoControl.setVisible(false);
			}
		}
		canvas.repaint();
	}
}
