/*
 * Holds one row of the player's media list and also serves as the thread that advances the
 * player's progress bar. A row renders its title into a panel-wide image, redraws that image in
 * state colours on each draw and hit-tests the cursor by pixel collision; the progress role uses
 * only the player reference.
 */
package com.calvilia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class MenuItem extends Thread {
	public String path;

	public int recordId;

	private String label = null;

	private Image buffer = null;

	private Graphics bufferGraphics;

	private Sprite sprite = null;

	private boolean pressed = false;

	private int backColor;

	/**
	 * 1 for an audio entry, 2 for any other type, 0 when built by the progress-only constructor.
	 */
	public int kind = 0;

	public boolean selected;

	public boolean highlighted;

	public boolean truncated;

	private PlayerScreen playerScreen;

	public MenuItem(PlayerScreen playerScreen, String path,
			String title, String type) {
		this.backColor = 16777215;
		this.selected = false;
		this.highlighted = false;
		this.truncated = false;
		this.kind = 0;
		this.playerScreen = playerScreen;
		this.recordId = 0;
		this.path = path;
		this.label = title;
		// Only this first render uses the shortened title; label keeps the full text, which
		// drawItem draws.
		if (title.length() > playerScreen.maxChars) {
			title = title.substring(0, playerScreen.maxChars);
			this.truncated = true;
		}
		this.buffer = Image.createImage(PlayerScreen
				.getPanelWidth(playerScreen) - 2, playerScreen.lineHeight);
		this.bufferGraphics = this.buffer.getGraphics();
		this.bufferGraphics.setColor(0, 8, 22);
		this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(),
				this.buffer.getHeight());
		this.bufferGraphics.setColor(this.backColor);
		this.bufferGraphics.drawString(title, 0, 0, 0);
		this.sprite = new Sprite(this.buffer);
		if (type.equals("audio")) {
			this.kind = 1;
		} else {
			this.kind = 2;
		}
	}

	/**
	 * Progress-thread constructor: no sprite or buffer is made, so drawItem, hitTest and setPos
	 * cannot be used on this object.
	 */
	public MenuItem(PlayerScreen playerScreen) {
		this.backColor = 16777215;
		this.selected = false;
		this.highlighted = false;
		this.truncated = false;
		this.kind = 0;
		this.playerScreen = playerScreen;
		this.recordId = 0;
	}

	/**
	 * Background is bright blue while pressed, dark blue when highlighted and near-black
	 * otherwise; text is green when selected, else white.
	 */
	public final void drawItem(Graphics g) {
		if (this.pressed) {
			this.bufferGraphics.setColor(0, 0, 200);
		} else if (this.highlighted) {
			this.bufferGraphics.setColor(0, 0, 100);
		} else {
			this.bufferGraphics.setColor(0, 8, 22);
		}
		this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(),
				this.buffer.getHeight());
		if (this.selected) {
			this.bufferGraphics.setColor(0, 250, 0);
		} else {
			this.bufferGraphics.setColor(16777215);
		}
		this.bufferGraphics.drawString(this.label, 0, 0, 0);
		this.sprite.setImage(this.buffer, this.buffer.getWidth(), this.buffer
				.getHeight());
		this.sprite.paint(g);
	}

	public final boolean hitTest(Sprite sprite) {
		return this.sprite.collidesWith(sprite, true);
	}

	/**
	 * The x argument is not read; rows always sit 2 pixels from the left.
	 */
	public final void setPos(int x, int y) {
		this.sprite.setPosition(2, y);
	}

	/**
	 * Progress ticker: advances one pixel per getDuration milliseconds until it passes screen
	 * width or a newer ticker replaces it, repainting only the 4-pixel bar strip 44 pixels above
	 * the bottom.
	 */
	public final void run() {
		while (PlayerScreen.isPlaying(this.playerScreen) && this.playerScreen.progressThread == this) {
			PlayerScreen.setProgress(this.playerScreen, PlayerScreen
					.getProgress(this.playerScreen) + 1);
			// Passing the screen width stops playback, which also ends this loop at its next
			// check.
			if (PlayerScreen.getProgress(this.playerScreen) > this.playerScreen.width) {
				PlayerScreen.setPlaying(this.playerScreen, false);
			}

			this.playerScreen.canvas.repaint(0,
					this.playerScreen.height - 44,
					this.playerScreen.width, 4);
			try {
				Thread.sleep(PlayerScreen.getDuration(this.playerScreen));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	static void setPressed(MenuItem item, boolean pressed) {
		item.pressed = pressed;
	}

	static String getLabel(MenuItem item) {
		return item.label;
	}
}
