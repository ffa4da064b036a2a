/*
 * Personalize screen with four views chosen by state: main menu (0), cursor shape and speed (1),
 * system info (2) and wallpaper choice (3). onPointer runs on each paint to record what the cursor
 * is over, setting pendingAction, selectedCursor or button flags. onSelect then acts on them:
 * switching view, saving the cursor name to the record store, applying a wallpaper or moving the
 * sensitivity slider. historyIndex drives onBack, which goes back to the main view and then to the
 * desktop.
 */
package com.calvilia;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class PersonalizeMenu extends BaseMenu {
	private Icon mouseButton;

	private Icon screenButton;

	private Icon wallpaperButton;

	private Icon[] wallpaperButtons = new Icon[4];

	private Icon cursor1Button;

	private Icon cursor2Button;

	private Icon cursor3Button;

	private Sprite sensitivityBar;

	private Sprite touchSprite;

	private Display display;

	/**
	 * Which view drawScreen and onPointer handle; set from pendingAction or historyIndex.
	 */
	private int state = 0;

	private int sliderX;

	private int sliderY;

	/**
	 * Track width; the marker sits at sliderX + sensitivity * 20, so sensitivity 1 to 6 maps to 20
	 * to 120 pixels along it.
	 */
	private int sliderWidth = 120;

	/**
	 * Kept between 1 and 6 by onSelect; starts equal to the canvas's default moveStep of 4 and
	 * changes together with it.
	 */
	private int sensitivity = 4;

	private String selectedCursor = null;

	private Sprite closeButton;

	/**
	 * View to open on select (1 to 3), 4 for the exit icon, 20 for minimize, -1 for none.
	 */
	private int pendingAction = -1;

	/**
	 * 1 inside a sub-view, 0 at the main view; onBack counts it down.
	 */
	private int historyIndex = 0;

	/**
	 * While true, the confirmation box is drawn and wallpaper presses only check the close button.
	 */
	private boolean wallpaperApplied = false;

	private boolean closeRequested = false;

	/** Hides each wallpaper confirmation after one second; made at the first pick. */
	private Timer noticeTimer = null;

	private Runtime runtime = Runtime.getRuntime();

	public PersonalizeMenu(ImageResources assets, MainCanvas canvas,
			Display display, AppConfig cfg) {
		super("个性化", assets, canvas, cfg);
		this.display = display;
		this.closeButton = new Sprite(ImageResources
				.getImageByName("closeMenu"), 12, 12);
		this.mouseButton = new Icon(ImageResources.getImageByName("cursor3"),
				"鼠标设定", true, true);
		this.screenButton = new Icon(ImageResources
				.getImageByName("screenSetting"), "系统属性", true, true);
		this.wallpaperButton = new Icon(ImageResources
				.getImageByName("wallpaper"), "壁纸设定", true, true);
		this.mouseButton.setPosition(40, 25);
		this.screenButton.setPosition(40, 75);
		this.wallpaperButton.setPosition(40, 125);
		this.cursor1Button = new Icon(ImageResources.getImageByName("cursor1"),
				"图形1", true, true);
		this.cursor2Button = new Icon(ImageResources.getImageByName("cursor2"),
				"图形2", true, true);
		this.cursor2Button.setPosition(30, 90);
		this.cursor3Button = new Icon(ImageResources.getImageByName("cursor3"),
				"图形3", true, true);
		this.cursor3Button.setPosition(60, 90);
		// Spacing for the three cursor icons; width 240 gives gap 66, placing them at x 10, 86 and
		// 162.
		int gap = (this.width - 40) / 3;
		this.cursor1Button.setPosition(10, 40);
		this.cursor2Button.setPosition(gap + 20, 40);
		this.cursor3Button.setPosition(30 + gap * 2, 40);
		// The marker is a 6 by 10 image with 2-pixel green bars at its top and bottom edges.
		Image img = Image.createImage(6, 10);
		Graphics g = img.getGraphics();
		g.setColor(0, 210, 0);
		g.fillRect(0, 0, img.getWidth(), 2);
		g.fillRect(0, img.getHeight() - 2, img.getWidth(), 2);
		this.sensitivityBar = new Sprite(img);
		// Each thumbnail gets half the space left after margins; width 240 and height 320 give 100
		// by 120.
		int iconW = (this.width - 40) / 2;
		int iconH = (this.height - 80) / 2;
		try {
			Image w1 = Image.createImage("/wp1.jpg");
			Image w2 = Image.createImage("/wp2.jpg");
			Image w3 = Image.createImage("/wp3.jpg");
			Image w4 = Image.createImage("/wp4.jpg");
			this.wallpaperButtons[0] = new Icon(ListItem.scaleImage(w1, iconW,
					iconH, 0), "", false, true);
			this.wallpaperButtons[1] = new Icon(ListItem.scaleImage(w2, iconW,
					iconH, 0), "", false, true);
			this.wallpaperButtons[2] = new Icon(ListItem.scaleImage(w3, iconW,
					iconH, 0), "", false, true);
			this.wallpaperButtons[3] = new Icon(ListItem.scaleImage(w4, iconW,
					iconH, 0), "", false, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The thumbnails form a 2 by 2 grid with a 10-pixel gap between columns and between rows.
		this.wallpaperButtons[0].setPosition(15, 25);
		this.wallpaperButtons[1].setPosition(iconW + 25, 25);
		this.wallpaperButtons[2].setPosition(15, iconH + 35);
		this.wallpaperButtons[3].setPosition(iconW + 25, iconH + 35);
	}

	public final void drawScreen(Graphics g) {
		super.drawScreen(g);
		int savedColor = g.getColor();
		g.setFont(AppUtil.smallFont);
		switch (this.state) {
		case 0:
			this.mouseButton.draw(g);
			this.screenButton.draw(g);
			this.wallpaperButton.draw(g);
			break;
		case 1:
			this.cursor1Button.draw(g);
			this.cursor2Button.draw(g);
			this.cursor3Button.draw(g);
			// The divider sits 25 pixels below the first cursor icon, and the slider track 20
			// pixels below that.
			int lineY = this.cursor1Button.sprite.getY()
					+ this.cursor1Button.sprite.getHeight() + 25;
			this.sliderX = (this.width - this.sliderWidth) / 2;
			this.sliderY = lineY + 20;
			g.setColor(0, 110, 225);
			g.drawLine(5, lineY + 2, this.width - 5, lineY);
			g.setColor(128, 128, 192);
			g.drawRect(this.sliderX, this.sliderY, this.sliderWidth, 4);
			g.setColor(90, 90, 172);
			g.fillRect(this.sliderX, this.sliderY, this.sliderWidth - 1, 3);
			this.sensitivityBar.setPosition(
					this.sliderX + this.sensitivity * 20, lineY + 17);
			this.sensitivityBar.paint(g);
			g.drawString("鼠标敏感度设置", this.width / 2, lineY + 35, Graphics.TOP | Graphics.HCENTER);
			break;
		case 2:
			// Byte counts as reported by Runtime; used is total minus free.
			long totalMem = this.runtime.totalMemory();
			long freeMem = this.runtime.freeMemory();
			g.setColor(0);
			String sizeStr = (new StringBuffer()).append("屏幕大小：").append(
					this.canvas.getWidth()).append(" * ").append(
					this.canvas.getHeight()).toString();
			// Every line is centred using the screen-size string's width in the medium font, so the
			// lines share one left edge.
			int xPos = (this.canvas.getWidth() - AppUtil.mediumFont
					.stringWidth(sizeStr)) / 2;
			g.drawString((new StringBuffer()).append("屏幕颜色：").append(
					this.display.numColors()).append(" 色").toString(), xPos,
					30, Graphics.TOP | Graphics.LEFT);
			g.drawString((new StringBuffer()).append("屏幕大小：").append(
					this.canvas.getWidth()).append(" * ").append(
					this.canvas.getHeight()).toString(), xPos, 60, Graphics.TOP | Graphics.LEFT);
			g.drawString((new StringBuffer()).append("总共内存：")
					.append(String.valueOf(totalMem)).toString(), xPos, 90, Graphics.TOP | Graphics.LEFT);
			g.drawString((new StringBuffer()).append("剩余内存：")
					.append(String.valueOf(freeMem)).toString(), xPos, 120, Graphics.TOP | Graphics.LEFT);
			g.drawString((new StringBuffer()).append("已使用：")
					.append(String.valueOf(totalMem - freeMem)).toString(),
					xPos, 150, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			int count = this.wallpaperButtons.length;
			for (int i = 0; i < count; i++) {
				this.wallpaperButtons[i].draw(g);
			}
		}
		// The confirmation is drawn over whichever view is showing, with the close button at its
		// top right.
		if (this.wallpaperApplied) {
			g.setColor(16777215);
			g.fillRect(0, this.height - 90, this.width, 70);
			g.setColor(0);
			g.drawRoundRect(2, this.height - 88, this.width - 4,
					70, 6, 6);
			this.closeButton.setPosition((this.width - 4)
					- this.closeButton.getWidth(), this.height - 83);
			this.closeButton.paint(g);
			g.drawString("恭喜您!壁纸已设置成功!", 2, this.height - 85, 0);
		}
		// The caller's colour is restored before the status bar paints.
		g.setColor(savedColor);
		this.statusBar.paint(g);
	}

	/**
	 * Records what the cursor is over during painting; returns 2 on every path.
	 */
	public final int onPointer(Sprite pointer) {
		this.touchSprite = pointer;
		boolean hitExit = this.exitIcon.collidesWith(pointer, true);
		boolean hitMinimize = pointer.collidesWith(this.minimizeIcon, true);
		if (hitExit) {
			this.pendingAction = 4;
			this.exitIcon.setFrame(1);
		} else {
			this.exitIcon.setFrame(0);
		}
		if (hitMinimize) {
			this.pendingAction = 20;
			this.minimizeIcon.setFrame(1);
		} else {
			this.minimizeIcon.setFrame(0);
		}
		// The view's own targets are checked only when neither title-bar icon is hit, and
		// pendingAction is reset so a view hit sets it afresh.
		if (!hitExit && !hitMinimize) {
			this.minimizeIcon.setFrame(0);
			this.exitIcon.setFrame(0);
			this.pendingAction = -1;
			switch (this.state) {
			case 0:
				if (this.mouseButton.hitTest(pointer)) {
					this.mouseButton.selected = true;
					this.pendingAction = 1;
				} else if (this.screenButton.hitTest(pointer)) {
					this.screenButton.selected = true;
					this.pendingAction = 2;
				} else if (this.wallpaperButton.hitTest(pointer)) {
					this.wallpaperButton.selected = true;
					this.pendingAction = 3;
				} else {
					this.mouseButton.selected = false;
					this.screenButton.selected = false;
					this.wallpaperButton.selected = false;
					this.pendingAction = -1;
				}
				break;
			case 1:
				// Cursor hits leave pendingAction at -1, so onSelect takes its cursor-saving
				// branch.
				if (this.cursor1Button.hitTest(pointer)) {
					this.selectedCursor = "cursor1";
					this.cursor1Button.selected = true;
				} else if (this.cursor2Button.hitTest(pointer)) {
					this.selectedCursor = "cursor2";
					this.cursor2Button.selected = true;
				} else if (this.cursor3Button.hitTest(pointer)) {
					this.selectedCursor = "cursor3";
					this.cursor3Button.selected = true;
				} else {
					this.pendingAction = -1;
					this.selectedCursor = null;
					this.cursor1Button.selected = false;
					this.cursor2Button.selected = false;
					this.cursor3Button.selected = false;
				}
				break;
			case 2:
				// System info has no targets; this keeps back navigation one step deep.
				this.historyIndex = 1;
				break;
			case 3:
				// While the confirmation shows, only the close button is tracked and the
				// thumbnails keep their selection.
				if (this.wallpaperApplied) {
					if (this.closeButton.collidesWith(pointer, true)) {
						this.closeRequested = true;
					} else {
						this.closeRequested = false;
					}
					return 2;
				}
				int count = this.wallpaperButtons.length;
				for (int i = 0; i < count; i++) {
					if (this.wallpaperButtons[i].hitTest(pointer)) {
						this.wallpaperButtons[i].selected = true;
					} else {
						this.wallpaperButtons[i].selected = false;
						this.pendingAction = -1;
					}
				}
				this.historyIndex = 1;
			}
		}
		return 2;
	}

	/**
	 * Acts on what onPointer left, checking pendingAction first, then a chosen cursor, then
	 * wallpaper and slider presses.
	 */
	public final void onSelect() {
		if (this.pendingAction > 0) {
			this.wallpaperApplied = false;
			this.state = this.pendingAction;
			this.historyIndex = 1;
			// Exit also clears active, minimize keeps it; both reset to the main view and return
			// to the desktop.
			if (this.pendingAction == 4) {
				this.historyIndex = 0;
				this.state = 0;
				this.active = false;
				this.canvas.setMode(0);
				this.canvas.repaint();
				return;
			} else if (this.pendingAction == 20) {
				this.historyIndex = 0;
				this.state = 0;
				this.canvas.setMode(0);
				this.canvas.repaint();
				return;
			}
			return;
		} else if (this.selectedCursor != null) {
			MainCanvas.setCursorImage(ImageResources
					.getImageByName(this.selectedCursor));
			RecordStore store = RecordStoreUtil.openStore("VComputer");
			// A record id of 0 means no cursor record exists yet, so one is appended and its id
			// kept for later updates.
			if (RecordStoreUtil.cursorRecordId == 0) {
				RecordStoreUtil.cursorRecordId = RecordStoreUtil.appendRecord(store, RecordStoreUtil
						.cursorToBytes(this.selectedCursor));
			} else {
				RecordStoreUtil.updateRecord(store,
						RecordStoreUtil.cursorRecordId, RecordStoreUtil
								.cursorToBytes(this.selectedCursor));
			}
			RecordStoreUtil.closeStore(store);
			this.selectedCursor = null;
			return;
		} else {
			if (this.state == 3) {
				if (this.wallpaperApplied) {
					if (this.closeRequested) {
						this.wallpaperApplied = false;
						int count = this.wallpaperButtons.length;
						for (int i = 0; i < count; i++) {
							this.wallpaperButtons[i].selected = false;
						}
					}
					return;
				}
				int count = this.wallpaperButtons.length;
				for (int i = 0; i < count; i++) {
					// Only the first selected thumbnail is applied; index i maps to the resource
					// /wp(i+1).jpg.
					if (this.wallpaperButtons[i].selected) {
						String path = (new StringBuffer()).append("/wp").append(
								i + 1).append(".jpg").toString();
						try {
							Image image = Image.createImage(path);
							Desktop.setWallpaper(image, path);
							// Clearing the canvas snapshot makes the next desktop paint capture
							// the new wallpaper.
							this.canvas.snapshot = null;
						} catch (IOException e) {
							// If loading fails the loop stops and no confirmation is shown.
							break;
						}

						this.wallpaperApplied = true;

						// Hide the confirmation after one second.
						if (this.noticeTimer == null) {
							this.noticeTimer = new Timer();
						}
						this.noticeTimer.schedule(new RepaintTask2(this), 1000L);
						break;
					}
				}
			}
			// touchSprite is set by onPointer, which must have run before onSelect gets here.
			int px = this.touchSprite.getX();
			int py = this.touchSprite.getY();
			// In the mouse view, a press left of the marker and within 20 pixels of the slider
			// vertically lowers the step; a press right of it raises it. canvas.moveStep moves with
			// it, keeping cursor speed in step with the slider.
			if (this.state == 1 && this.sensitivity > 1
					&& px > this.sliderX - 20
					&& px < this.sensitivityBar.getX()
					&& py > this.sliderY - 20
					&& py < this.sliderY + 20) {
				// Example: sliderX 60 and sensitivity 4 put the marker at 140; a press at x 100
				// inside the band drops sensitivity to 3 and moveStep by one.
				--this.sensitivity;
				--this.canvas.moveStep;
			} else if (this.state == 1 && this.sensitivity < 6 && px < this.sliderX + 120
					&& px > this.sensitivityBar.getX()
					&& py > this.sliderY - 20 && py < this.sliderY + 20) {
				// Raising stops at 6, where the marker reaches the track's right end at sliderX +
				// 120.
				++this.sensitivity;
				++this.canvas.moveStep;
			}

		}
	}

	/**
	 * With the confirmation open, back only closes it and clears the thumbnail selections.
	 */
	public final void onBack() {
		if (this.wallpaperApplied) {
			this.wallpaperApplied = false;
			int count = this.wallpaperButtons.length;
			for (int i = 0; i < count; i++) {
				this.wallpaperButtons[i].selected = false;
			}
		} else {
			// From a sub-view, 1 becomes 0 and the main view returns; one more back goes below 0
			// and leaves for the desktop.
			--this.historyIndex;
			if (this.historyIndex < 0) {
				this.canvas.setMode(0);
				this.canvas.repaint();
			} else {
				this.state = this.historyIndex;
			}
		}
	}

	/**
	 * Hides the confirmation; the flag argument is not read.
	 */
	static void clearWallpaperNotice(PersonalizeMenu menu, boolean flag) {
		menu.wallpaperApplied = false;
	}
}
