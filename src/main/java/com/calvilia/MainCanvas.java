/*
 * Full-screen canvas that runs the simulated desktop. A mode number picks which screen renderMode
 * draws into an off-screen back buffer, and paint then adds the taskbar overlay and the shared
 * cursor sprite before copying the buffer to the screen. Key presses set a held direction and
 * start a worker thread that nudges the cursor every frameDelay milliseconds until the key is
 * released. Fire and pointer presses go through onAction, which passes the action to the active
 * screen or, on the desktop, switches mode to the picked icon's index. Screens are created on
 * first entry and given this canvas and the shared AppConfig, so they can call setMode and
 * repaint; some modes hand the display to another form or canvas instead of drawing.
 */
package com.calvilia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends Canvas implements Runnable {
	public VComputer midlet;

	private Display display;

	private int width;

	private int height;

	/**
	 * Current screen: 0 desktop, 1 my computer, 2 personalize, 3 player, 4 and 5 app lists, 7
	 * settings; 6, 8, 9, 10 and 12 switch the display to another displayable, and 11 and 13 save
	 * media info.
	 */
	public int mode = 0;

	/**
	 * Index of the desktop icon under the cursor as returned by pickIcon, refreshed only while
	 * mode 0 renders with the overlay hidden; onAction uses any value of 0 or more as the next
	 * mode.
	 */
	private int hitIndex = 0;

	/**
	 * Static so setCursorImage can swap its image from other screens; the taskbar and every screen
	 * hit-test against this one sprite.
	 */
	private static Sprite cursorSprite = null;

	private boolean keyHeld = false;

	/**
	 * Game action the worker repeats; -100 matches none of its direction cases, so the worker then
	 * only repaints.
	 */
	private int heldAction;

	/**
	 * Pixels the cursor moves per worker tick; PersonalizeMenu raises and lowers it together with
	 * its sensitivity slider.
	 */
	public int moveStep = 4;

	/**
	 * Milliseconds the worker sleeps between ticks, so a held key moves the cursor moveStep pixels
	 * about every 30 ms.
	 */
	private int frameDelay = 30;

	private Desktop mainMenu = null;

	private AppConfig taskbar = null;

	private SettingsMenu settingsMenu = null;

	private ImageResources assets = null;

	public PersonalizeMenu personalizeMenu = null;

	public MyComputerScreen myComputer = null;

	private AppListMenu gamesMenu = null;

	private AppListMenu appsMenu = null;

	public PlayerScreen playerScreen = null;

	/**
	 * Every frame is composed here before paint copies it to the screen.
	 */
	public Image backBuffer = null;

	private Thread worker;

	private boolean running = false;

	private Graphics backGraphics;

	/**
	 * Copy of a desktop frame, taken in paint only while null in mode 0; PersonalizeMenu clears it
	 * after a wallpaper change so a fresh copy is taken.
	 */
	public Image snapshot = null;

	private PurchaseCanvas splash = null;

	private boolean splashDone = true;

	/**
	 * While true, canEnter and canEnterSplash both allow entry at once, so neither gate screen is
	 * shown.
	 */
	private boolean initialized = true;

	public MainCanvas(VComputer midlet, ImageResources assets) {
		this.setFullScreenMode(true);
		this.midlet = midlet;
		this.assets = assets;
		this.display = Display.getDisplay(midlet);
		this.width = this.getWidth();
		this.height = this.getHeight();
		cursorSprite = new Sprite(ImageResources.getImageByName("cursor1"));
		cursorSprite.setPosition(this.width / 2, this.height / 2);
		this.taskbar = new AppConfig(midlet, this, assets, cursorSprite);
		this.mainMenu = new Desktop(midlet, this, this.taskbar, assets);
		this.playerScreen = new PlayerScreen(assets, this, midlet, this.taskbar);
		// Saved records are loaded into the assets and the player screen, including the cursor
		// name checked below; the store is closed right after.
		RecordStore store = RecordStoreUtil.openStore("VComputer");
		RecordStoreUtil.loadRecords(store, assets, this.playerScreen);
		RecordStoreUtil.closeStore(store);
		// Compared by reference, so the cursor is restored only when the loaded name is not the
		// same object as the "" literal.
		if (RecordStoreUtil.cursorName != "") {
			setCursorImage(ImageResources
					.getImageByName(RecordStoreUtil.cursorName));
		}
		this.mode = 0;
		this.backBuffer = Image.createImage(this.width, this.height);
		this.backGraphics = this.backBuffer.getGraphics();
		this.splash = new PurchaseCanvas(this.display, this);
	}

	// Returns whether the given mode may be opened; otherwise shows the navigator screen.
	private boolean canEnter(int mode) {
		if (initialized) {
			return true;
		}
		// A charge amount above 1 opens every mode; exactly 1 opens only the mode stored by
		// recordMode. Example: amount 1 with chargeStatus 2 lets mode 2 in, while mode 1 shows the
		// navigator.
		if (RecordStoreUtil.chargeAmount > 1) {
			return true;
		}
		if (mode == RecordStoreUtil.chargeStatus
				&& RecordStoreUtil.chargeAmount > 0) {
			return true;
		}
		this.display.setCurrent(new Navigator(this.midlet, this.assets, this));
		return false;
	}

	/**
	 * Passes once the splash canvas reports activated; otherwise the splash becomes current and
	 * the caller returns without drawing.
	 */
	private boolean canEnterSplash() {
		if (initialized) {
			return true;
		} else if (this.splash.activated) {
			return true;
		} else {
			this.display.setCurrent(this.splash);
			return false;
		}
	}

	/**
	 * Stores the entered mode in chargeStatus only while chargeAmount is 0 or less, so once
	 * charged the stored mode stays fixed for canEnter.
	 */
	private static void recordMode(int mode) {
		if (RecordStoreUtil.chargeAmount > 0) {
			return;
		} else {
			RecordStoreUtil.chargeStatus = mode;
		}
	}

	/**
	 * The order matters: the screen renders first, the overlay is drawn over it and the cursor
	 * last so it stays on top, then the buffer goes to the screen.
	 */
	public final void paint(Graphics g) {
		renderMode();
		// Taken after rendering but before the overlay and cursor are added, so the copy holds
		// only the desktop.
		if (this.snapshot == null && this.mode == 0) {
			this.snapshot = Image.createImage(this.width, this.height);
			this.snapshot.getGraphics().drawImage(this.backBuffer, 0, 0, 0);
		}

		this.taskbar.updateCursor(cursorSprite);
		this.taskbar.drawOverlay(this.backGraphics);
		cursorSprite.paint(this.backGraphics);
		g.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the current mode's screen into the back buffer and lets it hit-test the cursor while
	 * the overlay is hidden; gated modes return without drawing when their gate fails.
	 */
	private void renderMode() {
		switch (this.mode) {
		case 0:
			this.mainMenu.paint(this.backGraphics);
			if (!this.taskbar.isOverlayVisible()) {
				this.hitIndex = this.mainMenu.pickIcon(cursorSprite);
			}
			// Returning to the desktop drops the list and settings screens, so they are rebuilt on
			// the next visit.
			if (this.gamesMenu != null || this.appsMenu != null
					|| this.settingsMenu != null) {
				this.appsMenu = null;
				this.settingsMenu = null;
				this.gamesMenu = null;
			}
			break;
		case 1:
			recordMode(1);
			// splashDone picks the gate: the splash canvas when true, the charge check when false.
			if (splashDone) {
				if (!canEnterSplash()) {
					return;
				}
			} else if (!canEnter(1)) {
				return;
			}
			if (this.myComputer == null) {
				this.myComputer = new MyComputerScreen(this.assets, this,
						this.display, this.taskbar);
			}
			if (this.playerScreen == null) {
				this.playerScreen = new PlayerScreen(this.assets, this, this.midlet,
						this.taskbar);
			}
			this.myComputer.active = true;
			this.myComputer.paint(this.backGraphics);
			if (!this.taskbar.isOverlayVisible()) {
				this.myComputer.checkCollision(cursorSprite, this.backGraphics);
			}
			break;
		case 2:
			recordMode(2);
			if (splashDone) {
				if (!canEnterSplash()) {
					return;
				}
			} else if (!canEnter(2)) {
				return;
			}
			if (this.personalizeMenu == null) {
				this.personalizeMenu = new PersonalizeMenu(this.assets, this,
						this.display, this.taskbar);
			}
			this.personalizeMenu.drawScreen(this.backGraphics);
			if (!this.taskbar.isOverlayVisible()) {
				this.personalizeMenu.onPointer(cursorSprite);
			}
			this.personalizeMenu.active = true;
			break;
		case 3:
			recordMode(3);
			if (splashDone) {
				if (!canEnterSplash()) {
					return;
				}
			} else if (!canEnter(3)) {
				return;
			}
			if (this.playerScreen == null) {
				this.playerScreen = new PlayerScreen(this.assets, this, this.midlet,
						this.taskbar);
			}
			this.playerScreen.active = true;
			this.playerScreen.paint(this.backGraphics, cursorSprite);
			break;
		case 4:
			if (this.gamesMenu == null) {
				this.gamesMenu = new AppListMenu("游戏", this.assets, this,
						this.taskbar, "game");
			}
			this.gamesMenu.drawScreen(this.backGraphics);
			if (!this.taskbar.isOverlayVisible()) {
				this.gamesMenu.onPointer(cursorSprite);
			}
			break;
		case 5:
			if (this.appsMenu == null) {
				this.appsMenu = new AppListMenu("管理器", this.assets, this,
						this.taskbar, "application");
			}
			this.appsMenu.drawScreen(this.backGraphics);
			if (!this.taskbar.isOverlayVisible()) {
				this.appsMenu.onPointer(cursorSprite);
			}
			break;
		case 6:
			// Nothing is drawn here; once the gate passes, a TidyCanvas replaces the current
			// displayable on each render while the mode stays 6.
			recordMode(6);
			if (splashDone) {
				if (canEnterSplash()) {
					this.display.setCurrent(new TidyCanvas(this.display, this));
				}
			} else if (canEnter(6)) {
				this.display.setCurrent(new TidyCanvas(this.display, this));
			}
			break;
		case 7:
			if (this.settingsMenu == null) {
				this.settingsMenu = new SettingsMenu(this.assets, this,
						this.taskbar);
			}
			this.settingsMenu.drawScreen(this.backGraphics);
			if (!this.taskbar.isOverlayVisible()) {
				this.settingsMenu.onPointer(cursorSprite);
			}
			break;
		case 8:
			// Modes 8, 9, 10 and 12 switch the display to a form on each render while the mode is
			// set.
			this.display.setCurrent(new UrlForm(this, this.midlet));
			break;
		case 9:
			this.display.setCurrent(new SmsSender(this, this.midlet));
			break;
		case 10:
			this.display.setCurrent(new WallpaperForm(this.display, this,
					this.mainMenu.getSelectedIcon()));
			break;
		case 11:
			// Modes 11 and 13 make sure a player screen exists before the desktop saves its media
			// info.
			if (this.playerScreen == null) {
				this.playerScreen = new PlayerScreen(this.assets, this, this.midlet,
						this.taskbar);
			}
			this.mainMenu.saveMediaInfo();
			break;
		case 12:
			this.display.setCurrent(new WallpaperForm(this.display, this,
					this.mainMenu.getSelectedIcon()));
			break;
		case 13:
			if (this.playerScreen == null) {
				this.playerScreen = new PlayerScreen(this.assets, this, this.midlet,
						this.taskbar);
			}
			this.mainMenu.saveMediaInfo();
		}
	}

	/**
	 * The right soft key exits while the taskbar is confirming exit, and otherwise acts as back
	 * through onFire. The left soft key cancels an exit prompt or toggles the taskbar overlay.
	 */
	public final void keyPressed(int key) {
		if (AppUtil.isRightSoftKey(key)) {
			if (this.taskbar.confirmingExit) {
				this.midlet.exitApp();
			}
			onFire();
		} else if (AppUtil.isLeftSoftKey(key)) {
			if (this.taskbar.confirmingExit) {
				this.taskbar.confirmingExit = false;
				this.taskbar.setOverlayVisible(false);
				this.taskbar.activeSprite = null;
				// Playback resumes and the video shows again only when the player screen holds
				// both a player and a video control.
				if (this.mode == 3 && this.playerScreen.player != null
						&& this.playerScreen.videoControl != null) {
					try {
						this.playerScreen.player.start();
					} catch (MediaException e) {
						e.printStackTrace();
					}

					this.playerScreen.videoControl.setVisible(true);
					this.setFullScreenMode(true);
				}
				this.repaint();
				return;
			}
			if (this.taskbar.openedBySoftKey) {
				this.taskbar.openedBySoftKey = false;
				this.taskbar.setOverlayVisible(false);
			} else {
				// Opening the overlay parks the cursor at (25, height - 25), near the bottom-left
				// corner.
				cursorSprite.setPosition(25, this.height - 25);
				this.taskbar.setOverlayVisible(true);
				this.taskbar.openedBySoftKey = true;
			}
		}
		// Also runs after the soft-key handling. Other game actions clear heldAction so the worker
		// does not move the cursor.
		int gameAction = this.getGameAction(key);
		switch (gameAction) {
		case UP:
			this.heldAction = UP;
			this.keyHeld = true;
			break;
		case LEFT:
			this.heldAction = LEFT;
			this.keyHeld = true;
			break;
		case 3:
		case 4:
		case 7:
		default:
			this.heldAction = -100;
			break;
		case RIGHT:
			this.heldAction = RIGHT;
			this.keyHeld = true;
			break;
		case DOWN:
			this.heldAction = DOWN;
			this.keyHeld = true;
			break;
		case FIRE:
			// After onAction resets heldAction, the worker started below only repaints.
			onAction();
		}

		// Each press starts a new worker thread, which ends an older one; keyReleased stops it by
		// clearing running.
		this.keyHeld = true;
		this.running = true;
		this.worker = new Thread(this);
		this.worker.start();
	}

	/**
	 * Back action for the current mode: toggles the desktop context menu in mode 0 and calls the
	 * active screen's back handler otherwise; modes without a screen object do nothing.
	 */
	public final void onFire() {
		switch (this.mode) {
		case 0:
			if (this.mainMenu.isMenuVisible) {
				this.mainMenu.showMenu(cursorSprite, false);
			} else {
				this.mainMenu.showMenu(cursorSprite, true);
			}
			break;
		case 1:
			this.myComputer.goBack();
			break;
		case 2:
			this.personalizeMenu.onBack();
			break;
		case 3:
			this.playerScreen.onIdle();
			break;
		case 4:
			this.gamesMenu.onBack();
			break;
		case 5:
			this.appsMenu.onBack();
			break;
		case 6:
		case 8:
		case 9:
		case 10:
		case 11:
		default:
			break;
		case 7:
			this.settingsMenu.onBack();
		}

	}

	/**
	 * Select action. With the overlay open, a selection only dismisses it. On the desktop a hit
	 * icon's index becomes the mode directly, so icon order must match mode numbers; with the
	 * context menu open, the menu item runs instead.
	 */
	private void onAction() {
		// Clearing heldAction stops a running worker from moving the cursor after a select.
		this.heldAction = -100;
		if (!this.taskbar.isOverlayVisible()) {
			switch (this.mode) {
			case 0:
				if (!this.mainMenu.isMenuVisible && this.hitIndex >= 0) {
					// Assigned directly rather than through setMode, so the video visibility
					// handling there does not run.
					this.mode = this.hitIndex;
					this.mainMenu.selectedIcon.selected = false;
				} else {
					this.mainMenu.runMenuAction();
				}
				break;
			case 1:
				// A press in My Computer that does not open a folder goes to the screen's general
				// handler.
				if (!this.myComputer.openSelectedFolder()) {
					this.myComputer.handleAction();
				}
				break;
			case 2:
				this.personalizeMenu.onSelect();
				break;
			case 3:
				this.playerScreen.applyState();
				break;
			case 4:
				this.gamesMenu.onSelect();
				break;
			case 5:
				this.appsMenu.onSelect();
				break;
			case 7:
				this.settingsMenu.onSelect();
			}

		} else {
			this.taskbar.dismissOverlay();
		}
	}

	/**
	 * The worker stops because running is false, and with worker null it also fails its
	 * current-thread check.
	 */
	public final void keyReleased(int key) {
		this.getGameAction(key);

		this.keyHeld = false;
		this.running = false;
		this.worker = null;
	}

	/**
	 * Dragging only moves the cursor; hit testing happens on the next render.
	 */
	protected final void pointerDragged(int x, int y) {
		cursorSprite.setPosition(x, y);
		this.repaint();
	}

	/**
	 * The cursor jumps to the touch point and the screen renders, so its hit state matches the new
	 * position before onAction acts on it.
	 */
	protected final void pointerPressed(int x, int y) {
		cursorSprite.setPosition(x, y);
		this.renderMode();
		this.repaint();
		this.renderMode();
		this.onAction();
	}

	protected final void pointerReleased(int x, int y) {
		AppUtil.runGarbageCollection();
	}

	/**
	 * Worker loop: each tick sleeps frameDelay, moves the cursor by moveStep in the held
	 * direction, clamps it and repaints. Example: moveStep 4 at y 2 going UP gives -2, clamped to
	 * 0; right and bottom stop 5 pixels short, so x never passes width - 5.
	 */
	public final void run() {
		// The identity check ends an older worker as soon as keyPressed starts a new one.
		while (this.running && this.worker == Thread.currentThread()) {
			try {
				Thread.sleep(this.frameDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (this.keyHeld) {
				switch (this.heldAction) {
				case UP: {
					int newY = cursorSprite.getY() - this.moveStep;
					if (newY < 0) {
						newY = 0;
					}

					cursorSprite.setPosition(cursorSprite.getX(), newY);
					break;
				}
				case LEFT: {
					int newX = cursorSprite.getX() - this.moveStep;
					if (newX < 0) {
						newX = 0;
					}

					cursorSprite.setPosition(newX, cursorSprite.getY());
					break;
				}
				case RIGHT: {
					int newX = cursorSprite.getX() + this.moveStep;
					if (newX > this.width - 5) {
						newX = this.width - 5;
					}

					cursorSprite.setPosition(newX, cursorSprite.getY());
					break;
				}
				case DOWN: {
					int newY = cursorSprite.getY() + this.moveStep;
					if (newY > this.height - 5) {
						newY = this.height - 5;
					}

					cursorSprite.setPosition(cursorSprite.getX(), newY);
					break;
				}
				}
			}

			this.repaint();
		}

		AppUtil.runGarbageCollection();
	}

	public final int getMode() {
		return this.mode;
	}

	/**
	 * Shows the player's video only in mode 3 and hides it for any other mode; skipped when there
	 * is no player or video control.
	 */
	public final void setMode(int mode) {
		if (this.playerScreen != null && this.playerScreen.player != null
				&& this.playerScreen.videoControl != null) {
			if (mode == 3) {
				this.playerScreen.videoControl.setVisible(true);
			} else {
				this.playerScreen.videoControl.setVisible(false);
			}
		}

		this.mode = mode;
	}

	/**
	 * The whole image becomes a single frame, sized to the image; the image must not be null.
	 */
	public static void setCursorImage(Image cursor) {
		cursorSprite.setImage(cursor, cursor.getWidth(), cursor
				.getHeight());
	}
}
