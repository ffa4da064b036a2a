/*
 * Shows one directory as a scrolling list of icon-and-name rows, and lets the pointer pick a row,
 * open a five-item popup menu and act on it. Directory loads run through FileLoader2 objects that
 * are started with the browser, a path and two flags. addEntry and clearEntries fill and empty the
 * list, and the static accessors at the end expose private fields. handlePointer only records what
 * the pointer is over and fire acts on it, while paint draws everything and sets isMedia, which
 * fire reads to choose the play or browse branch. The info, playlist and desktop overlays share
 * one box and are dismissed by fire or onBack.
 */
package com.calvilia;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * A File system browser component.
 */
public final class FileBrowser implements CommandListener {
	private Display display;

	/**
	 * names and images are parallel: addEntry appends to both and clearEntries empties both, so
	 * index i in one matches index i in the other.
	 */
	private Vector names = new Vector();
	private Vector images = new Vector();

	private String savedPath;
	private Sprite upArrow;
	private Sprite downArrow;
	private Sprite closeSprite;
	private boolean scrollUp;
	private boolean scrollDown;
	private int visibleRows;
	/**
	 * Index of the name drawn in the first row, which starts 20 pixels from the top.
	 */
	private int scrollOffset = 0;
	private int scrollStep = 2;// 滚动步骤,实际++-2
	private int canvasWidth;
	private int canvasHeight;
	private int listHeight;

	private MainCanvas canvas;
	private ImageResources resources;
	private Command closeCommand = new Command("关闭", Command.BACK, 1);
	private Command backgroundCommand = new Command("设为背景", Command.SCREEN, 1);
	private Image backgroundImage = null;

	private String currentDir;

	/**
	 * While this flag, addedToPlaylist or addedToDesktop is true, handlePointer only tracks the
	 * close button.
	 */
	private boolean infoVisible = false;

	private boolean menuVisible = false;
	/**
	 * Hovered menu row, 0 to 4, or -1 when the pointer is over no row.
	 */
	private int menuIndex = -1;
	private int menuX, menuY;
	/**
	 * selectedIndex is -1 when no row is selected. infoIndex keeps the last hovered row because
	 * fire sets selectedIndex to -1 after a menu action, and the overlays still need that name.
	 */
	private int selectedIndex = 0;
	private int infoIndex = 0;

	/**
	 * Matched with endsWith on the upper-cased name.
	 */
	private final String[] audioExtensions = { ".MP3", ".WAV", ".MID" };
	private final String[] videoExtensions = { ".MPEG", ".MPG", ".3GP", ".MP4",
			".AVI" };
	private final String[] imageExtensions = { ".JPG", ".JPEG", ".PNG", ".GIF" };

	/**
	 * Set by the Properties action and read by paint for the info box.
	 */
	private FileLoader2 currentFile;
	/**
	 * Computed in paint from the selected name and read in fire, so a paint between selection and
	 * fire decides which set of menu actions applies.
	 */
	private boolean isMedia = false;

	private boolean addedToPlaylist = false;
	private boolean closeHover = false;
	private boolean addedToDesktop = false;
	private String backgroundPath;

	private int menuWidth = 70;
	private int menuHeight = 84;

	/**
	 * Each menu bitmap is built once, on first use, and then reused.
	 */
	private Image browseMenuImage = null;
	private Image playMenuImage = null;

	/**
	 * Constructor.
	 */
	public FileBrowser(MainCanvas canvas, Display display,
			ImageResources resources) {
		this.canvas = canvas;
		this.resources = resources;
		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();
		// 20 pixels are taken off the top and bottom; a 320-pixel canvas gives listHeight 280 and
		// 14 visible rows of 20 pixels.
		listHeight = canvasHeight - 40;
		visibleRows = listHeight / 20;
		currentDir = "/";
		this.display = display;
		upArrow = new Sprite(ImageResources.getImageByName("listUp"));
		downArrow = new Sprite(ImageResources.getImageByName("listDown"));
		closeSprite = new Sprite(ImageResources.getImageByName("closeMenu"), 12,
				12);
		// Loading of the root directory starts at construction.
		FileLoader2 loader = new FileLoader2(this, currentDir, true, false);
		loader.start();
	}

	/**
	 * Matching is case sensitive, so callers upper-case the name first. The first matching suffix
	 * returns true, and an empty array gives false.
	 */
	private static boolean hasExtension(String file, String[] extensions) {
		for (int i = 0; i < extensions.length; i++) {
			String ext = extensions[i];
			if (file.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Add an entry.
	 */
	public final void addEntry(Image i, String name) {
		images.addElement(i);
		names.addElement(name);
	}

	/**
	 * Layers are drawn in order (list, then menu, then overlays), so later layers cover earlier
	 * ones; the caller's colour is saved first and restored at the end.
	 */
	public final void paint(Graphics g) {
		g.setFont(AppUtil.smallFont);
		int t = g.getColor();
		int x = 1;
		int y = 20;
		// Both arrows take their x from the up arrow's width; the down arrow sits 21 pixels above
		// the bottom edge.
		upArrow.setPosition(canvasWidth - upArrow.getWidth(), 20);
		downArrow.setPosition(canvasWidth - upArrow.getWidth(), canvasHeight
				- downArrow.getHeight() - 21);
		upArrow.paint(g);
		downArrow.paint(g);
		String name;
		Image img;
		int len = names.size();
		// count caps the loop at the number of names, so a short directory draws only its own
		// rows.
		int count = visibleRows > len ? len : visibleRows;
		for (int i = scrollOffset; i < visibleRows + scrollOffset
				&& i < scrollOffset + count; i++) {
			name = (String) names.elementAt(i);

			img = (Image) images.elementAt(i);
			// 正在选择的文件项要反白处理
			if (i == selectedIndex) {
				g.setColor(0, 128, 255);
				// The highlight starts right of the icon and ends 20 pixels short of the right
				// edge.
				g.fillRect(img.getWidth(), 20 + (i - scrollOffset) * 20,
						canvasWidth - img.getWidth() - 1 * 20, 20);
				// A name ending in "/" leaves isMedia as it was; any other name sets it from the
				// audio and video suffix lists.
				if (!name.endsWith("/")) {
					if (hasExtension(name.toUpperCase(), audioExtensions)
							|| hasExtension(name.toUpperCase(), videoExtensions)) {
						isMedia = true;
					} else {
						isMedia = false;
					}
				}
			}
			g.setColor(0x0);
			g.drawImage(img, x, y, 0);
			g.drawString(name, x + img.getWidth(), y + 1, 0);
			y += 20;
		}
		if (menuVisible) {
			int tmpColor = g.getColor();
			if (!isMedia) {
				if (browseMenuImage == null) {
					browseMenuImage = Image.createImage(menuWidth, menuHeight);
					Graphics g1 = browseMenuImage.getGraphics();
					g1.setColor(0x3c3c3c);
					g1.fillRect(0, 0, menuWidth, menuHeight);
					g1.setColor(0x6e6e6e);
					g1.drawLine(0, menuHeight, menuWidth - 1, menuHeight);
					g1.drawLine(menuWidth, 0, menuWidth, menuHeight);

					BitmapFont.drawText("浏览", g1, 3, 3, 0xFFFFFF);
					BitmapFont.drawText("属性", g1, 3, 19, 0xFFFFFF);
					BitmapFont.drawText("整理文件", g1, 3, 35, 0xFFFFFF);
					BitmapFont.drawText("添加到桌面", g1, 3, 51, 0xFFFFFF);
					BitmapFont.drawText("关闭", g1, 3, 67, 0xFFFFFF);
				}
				g.drawImage(browseMenuImage, menuX, menuY, 0);

			} else {
				if (playMenuImage == null) {
					playMenuImage = Image.createImage(menuWidth, menuHeight);
					Graphics g1 = playMenuImage.getGraphics();
					g1.setColor(0x3c3c3c);
					g1.fillRect(0, 0, menuWidth, menuHeight);
					g1.setColor(0x6e6e6e);
					g1.drawLine(0, menuHeight, menuWidth - 1, menuHeight);
					g1.drawLine(menuWidth, 0, menuWidth, menuHeight);

					BitmapFont.drawText("加到播放列表", g1, 3, 3, 0xFFFFFF);
					BitmapFont.drawText("属性", g1, 3, 19, 0xFFFFFF);
					BitmapFont.drawText("整理文件", g1, 3, 35, 0xFFFFFF);
					BitmapFont.drawText("添加到桌面", g1, 3, 51, 0xFFFFFF);
					BitmapFont.drawText("关闭", g1, 3, 67, 0xFFFFFF);
				}
				g.drawImage(playMenuImage, menuX, menuY, 0);
			}
			g.setColor(0xFFFFFF);
			// Menu rows are 16 pixels high, so row 2 gets a 15-pixel box starting at menuY + 33.
			if (menuIndex >= 0) {
				g.drawRoundRect(menuX + 1, menuY + 16 * menuIndex + 1,
						menuWidth - 2, 15, 5, 5);
			}
			g.setColor(tmpColor);

		}
		if (infoVisible) {
			g.setColor(0xFFFFFF);// 白色背景
			g.fillRect(0, canvasHeight - 120, canvasWidth, 99);
			g.setColor(0);// 设置黑色边框
			g.drawRoundRect(1, canvasHeight - 120, canvasWidth - 2, 95, 6, 6);

			closeSprite.setPosition(canvasWidth - 15, canvasHeight - 118);
			closeSprite.paint(g);

			// For a folder, the box shows the current directory and the entry count from
			// currentFile; for a file, it shows the name and the size and type read from
			// currentFile.
			if ((name = (String) names.elementAt(infoIndex)).endsWith("/")) {
				g.drawString("文件名称：" + currentDir, 3, canvasHeight - 110, Graphics.TOP | Graphics.LEFT);
				g.drawString(
						"包含文件数:" + FileLoader2.getEntryCount(currentFile), 3,
						canvasHeight - 80, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString("文件名称：" + name, 3, canvasHeight - 110, Graphics.TOP | Graphics.LEFT);
				int fileSize = FileLoader2.getFileSize(currentFile);
				g.drawString("文件大小:" + fileSize + " k", 3, canvasHeight - 80, Graphics.TOP | Graphics.LEFT);
				g.drawString("文件类型:" + currentFile.fileType, 3,
						canvasHeight - 50, Graphics.TOP | Graphics.LEFT);
			}
		}
		// This overlay and the desktop one take the name from infoIndex and put currentDir in
		// front of it.
		if (addedToPlaylist) {
			String title = (String) names.elementAt(infoIndex);
			g.setColor(0xFFFFFF);// 白色背景
			g.fillRect(0, canvasHeight - 120, canvasWidth, 99);
			g.setColor(0);// 设置黑色边框
			g.drawRoundRect(1, canvasHeight - 120, canvasWidth - 2, 95, 6, 6);

			closeSprite.setPosition(canvasWidth - 15, canvasHeight - 118);
			closeSprite.paint(g);

			g.drawString("文件名称：" + currentDir + title, 3, canvasHeight - 110, Graphics.TOP | Graphics.LEFT);
			g.drawString("恭喜您！文件已添加到播放列表", 3, canvasHeight - 80, Graphics.TOP | Graphics.LEFT);

		}
		if (addedToDesktop) {
			String title = (String) names.elementAt(infoIndex);
			g.setColor(0xFFFFFF);// 白色背景
			g.fillRect(0, canvasHeight - 120, canvasWidth, 99);
			g.setColor(0);// 设置黑色边框
			closeSprite.setPosition(canvasWidth - 15, canvasHeight - 118);
			g.drawRoundRect(1, canvasHeight - 120, canvasWidth - 2, 95, 6, 6);

			closeSprite.paint(g);

			g.drawString("文件名称：" + currentDir + title, 3, canvasHeight - 110, Graphics.TOP | Graphics.LEFT);
			g.drawString("恭喜您！文件已经添加到桌面。", 3, canvasHeight - 80, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(t);
	}

	public final void resetSelection(int i) {
		selectedIndex = 0;
	}

	public final String getCurrentDir() {
		return currentDir;
	}

	/**
	 * Records only what the pointer is over; nothing opens or changes until fire.
	 */
	public final void handlePointer(Sprite pointer) {
		int y = 20;
		boolean over = false;
		int py = pointer.getY();
		int px = pointer.getX();
		int size = names.size();
		// While an overlay is open, only the close button reacts: frame 1 and closeHover while the
		// pointer touches it, frame 0 otherwise.
		if (infoVisible || addedToPlaylist || addedToDesktop) {
			if (closeSprite.collidesWith(pointer, true)) {
				closeSprite.setFrame(1);
				closeHover = true;
			} else {
				closeSprite.setFrame(0);
				closeHover = false;
			}
			return;
		}
		if (!menuVisible) {
			// Touching an arrow clears the selection, so the next fire scrolls instead of opening
			// the menu.
			if (upArrow.collidesWith(pointer, true)) {
				scrollUp = true;
				selectedIndex = -1;
				return;
			} else if (downArrow.collidesWith(pointer, true)) {
				scrollDown = true;
				selectedIndex = -1;
				return;
			} else {
				scrollUp = false;
				scrollDown = false;
			}
			// Rows are 20 pixels from y 20, and the pointer must be strictly inside one. With
			// scrollOffset 4 and py 65, the third row (60 to 80) matches and selectedIndex becomes
			// 6. Rows past the last name never match.
			for (int i = scrollOffset; i < visibleRows + scrollOffset; i++) {
				if (py > y && py < y + 20 && i < size) {
					over = true;
					selectedIndex = i;
					infoIndex = i; // for info.
					break;
				}

				selectedIndex = -1;
				y += 20;
			}

			if (over) {
				// Check if the condition focus the bottom or the up of the
				// screen
				// and show the popup menu in the right position
				if (py > canvasHeight - menuHeight - 20) {
					menuY = py - menuHeight;
				} else {
					menuY = py + 2;
				}

				// Near the right edge the menu is pinned 2 pixels inside the canvas instead of
				// following the pointer.
				if (px > canvasWidth - menuWidth) {
					menuX = canvasWidth - menuWidth - 2;
				} else {
					menuX = pointer.getX() + 2;
				}

			}
		} else {
			// With the menu open, the pointer picks one of five 16-pixel rows below menuY; with
			// menuY 100 and py 120 the row is 1. A point exactly on a row border gives -1.
			y = menuY;
			for (int i = 0; i < 5; i++) {
				if (py > y && py < y + 16) {
					menuIndex = i;
					return;
				}
				menuIndex = -1;
				y += 16;
			}
		}
	}

	/**
	 * With the menu open on a row, runs that row's action. Otherwise it scrolls, opens the menu
	 * for a selected row, or closes the overlays when the close button is hovered.
	 */
	public final void fire() {
		if (menuVisible && menuIndex >= 0) {
			String c = (String) names.elementAt(selectedIndex);
			switch (menuIndex) {

			case 0: {
				menuVisible = false;
				if (isMedia) {
					// The title is the name up to its last dot, so "song.mp3" gives "song".
					String title = c.substring(0, c.lastIndexOf('.'));
					String type = "";
					if (hasExtension(c.toUpperCase(), audioExtensions)) {
						type = "audio";
					} else if (hasExtension(c.toUpperCase(), videoExtensions)) {
						type = "video";
					}
					// The record id returned by the store is handed to the playlist entry so that
					// entry can refer to its stored record later.
					RecordStore store = RecordStoreUtil.openStore("VComputer");
					int id = RecordStoreUtil.appendRecord(store,
							RecordStoreUtil.itemToBytes(currentDir + c, title,
									type));
					RecordStoreUtil.closeStore(store);
					canvas.playerScreen.addItem(currentDir + c, title, type, id);
					addedToPlaylist = true;
					isMedia = false;
				} else {
					// 如果是文件夹
					if (c.endsWith("/")) {
						FileLoader2 loader = new FileLoader2(this, currentDir
								+ c, true, false);
						loader.start();
					} else {
						if (c.endsWith("..")) {
							goUp();
						} else {
							FileLoader2 loader = new FileLoader2(this,
									currentDir + c, false, false);
							loader.start();
						}
					}
				}
				break;
			}
			case 1: {
				// Properties starts a loader with the fourth flag true and keeps it in currentFile
				// for paint's info box.
				c = (String) names.elementAt(selectedIndex);
				try {
					// 如果是文件夹..
					if (c.endsWith("/")) {
						currentFile = new FileLoader2(this, currentDir + c,
								true, true);

					} else {
						currentFile = new FileLoader2(this, currentDir + c,
								false, true);
					}
					currentFile.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 2: {
				// 文件整理
				display.setCurrent(new TidyCanvas(display, canvas));
				menuVisible = false;

				break;
			}
			case 3: {
				Icon icon;
				int iconType = 0;
				// 添加到桌面
				c = (String) names.elementAt(selectedIndex);
				String iconUrl = "file://" + currentDir + c;
				String ext;
				// The suffix order decides the icon: image gives 10 with "jpg", video 13 with
				// "mpeg", audio 11 with "mp3", and anything else 12 with "txt"; "clip.3gp" gives
				// 13.
				if (hasExtension(c.toUpperCase(), imageExtensions)) {
					ext = "jpg";
					iconType = 10;
				} else if (hasExtension(c.toUpperCase(), videoExtensions)) {
					ext = "mpeg";
					iconType = 13;
				} else if (hasExtension(c.toUpperCase(), audioExtensions)) {
					ext = "mp3";
					iconType = 11;
				} else {
					ext = "txt";
					iconType = 12;
				}
				icon = new Icon(ImageResources.getIconByExtension(ext), iconUrl,
						iconType, true);

				// The icon is added to the desktop before it is saved, and then its recordId is
				// set from the id that appendRecord returns.
				Desktop.addIcon(icon);
				RecordStore store = RecordStoreUtil.openStore("VComputer");
				int id = RecordStoreUtil.appendRecord(store,
						RecordStoreUtil.iconToBytes(iconUrl, iconType));
				RecordStoreUtil.closeStore(store);
				icon.recordId = id;
				canvas.snapshot = null;
				addedToDesktop = true;
				break;
			}
			default:
				menuIndex = -1;

				break;
			}
			// Every menu action ends with the menu closed and no row selected.
			menuVisible = false;
			selectedIndex = -1;
		} else {
			// 点击时进行相应的翻页操作
			if (names.size() > visibleRows) {
				if (scrollUp) {
					// Up moves two rows and stops at 0.
					if (scrollOffset - scrollStep < 0) {
						scrollOffset = 0;
					} else {
						scrollOffset -= scrollStep;
					}
					scrollUp = false;
				} else if (scrollDown) {
					// Down moves two rows unless that passes the test, in which case it jumps to
					// the last page. With 12 names and 5 rows, offset 0 becomes 2; from 2, the
					// test 9 > 7 sets it to 7, which shows names 7 to 11.
					if (scrollOffset + visibleRows + scrollStep > names.size() - visibleRows) {
						scrollOffset = names.size() - visibleRows;
					} else {
						scrollOffset += scrollStep;
					}
					scrollDown = false;
				}
			}
			// A selected row only opens the menu here, so running an action takes a second fire.
			if (selectedIndex >= 0) {
				menuVisible = true;
			}
			// A hovered close button dismisses every overlay and the menu together.
			if (closeHover) {
				infoVisible = false;
				addedToPlaylist = false;
				closeHover = false;
				menuVisible = false;
				addedToDesktop = false;
			}
		}
	}

	/**
	 * Open the selected entry if it is a folder or the parent entry.
	 * 
	 * @return false otherwise.
	 */
	public final boolean openSelectedFolder() {
		// Returns true only when a folder load or goUp was started.
		if (selectedIndex >= 0) {
			String c = (String) names.elementAt(selectedIndex);
			// 如果是文件夹
			if (c.endsWith("/")) {
				FileLoader2 loader = new FileLoader2(this,
						currentDir + c, true, false);
				loader.start();
				return true;
			} else if (c.endsWith("..")) {
				goUp();
				return true;
			} 
		}

		return false;

	}

	/**
	 * Removes one layer per call: first the menu, then the overlays, then the directory level. At
	 * "/" it calls canvas.setMode(0) and repaints.
	 */
	public final void onBack() {
		if (menuVisible) {
			menuVisible = false;
			return;
		}
		if (infoVisible || addedToPlaylist || addedToDesktop) {
			infoVisible = false;
			addedToPlaylist = false;
			addedToDesktop = false;
			return;
		}
		if ("/".equals(currentDir)) {
			canvas.setMode(0);
			canvas.repaint();
		} else {
			goUp();
		}

	}

	private void goUp() {
		// Searching from length - 2 skips the trailing slash: "/a/b/" gives "/a/", "/a/" finds
		// index 0 and gives "/", and "/" finds nothing and stays "/".
		int i = currentDir.lastIndexOf('/', currentDir.length() - 2);

		// 如果不是位于根目录
		if (i != -1) {
			currentDir = currentDir.substring(0, i + 1);

		} else {
			// 设置为根目录
			currentDir = "/";

		}
		// 切换路径
		FileLoader2 loader = new FileLoader2(this, currentDir, true, false);
		loader.start();
	}

	/** Remove all added entries */
	public final void clearEntries() {
		names.removeAllElements();
		images.removeAllElements();
	}

	public final void commandAction(Command c, Displayable d) {
		// 返回主界面
		if (c == closeCommand) {
			// Goes back to the canvas in full-screen mode and reloads the current directory.
			display.setCurrent(canvas);
			canvas.setFullScreenMode(true);
			FileLoader2 loader = new FileLoader2(this, currentDir, true, false);
			loader.start();
		} else if (c == backgroundCommand) {
			// Uses the image and path stored through setBackgroundImage and setBackgroundPath; the
			// alert stays up for 1.5 seconds.
			Desktop.setWallpaper(backgroundImage, backgroundPath);
			canvas.snapshot = null;
			Alert alert = new Alert("设置背景", "设置背景成功", null, AlertType.INFO);
			alert.setTimeout(1500);
			display.setCurrent(alert);
		}

	}


	// 供文件加载线程访问的方法。
	static void setSavedPath(FileBrowser browser, String path) {
		browser.savedPath = path;
	}

	static String getSavedPath(FileBrowser browser) {
		return browser.savedPath;
	}

	static Command getCloseCommand(FileBrowser browser) {
		return browser.closeCommand;
	}

	static Command getBackgroundCommand(FileBrowser browser) {
		return browser.backgroundCommand;
	}

	static void resetScroll(FileBrowser browser, int offset) {
		browser.scrollOffset = offset;
	}

	static void setCurrentDir(FileBrowser browser, String dir) {
		browser.currentDir = dir;
	}

	/**
	 * Lower-case text after the last '.', or "" when the name has none.
	 */
	static String getExtension(FileBrowser browser, String name) {
		// "Song.MP3" gives "mp3", and a name ending in a dot gives "".
		int i = name.lastIndexOf('.');
		return i == -1 ? "" : name.substring(i + 1).toLowerCase();
	}

	static Display getDisplay(FileBrowser browser) {
		return browser.display;
	}

	static void setBackgroundPath(FileBrowser browser, String path) {
		browser.backgroundPath = path;
	}

	static String getBackgroundPath(FileBrowser browser) {
		return browser.backgroundPath;
	}

	/**
	 * Static wrapper that gives code outside the instance the private suffix matcher.
	 */
	static boolean hasExtensionIn(FileBrowser browser, String file, String[] extensions) {
		return hasExtension(file, extensions);
	}

	/**
	 * Returns the array itself, so any change the caller makes to an element shows up in this
	 * browser's matching.
	 */
	static String[] getImageExtensions(FileBrowser browser) {
		return browser.imageExtensions;
	}

	static String[] getAudioExtensions(FileBrowser browser) {
		return browser.audioExtensions;
	}

	static String[] getVideoExtensions(FileBrowser browser) {
		return browser.videoExtensions;
	}

	static void setInfoVisible(FileBrowser browser, boolean visible) {
		browser.infoVisible = visible;
	}

	static void setBackgroundImage(FileBrowser browser, Image image) {
		browser.backgroundImage = image;
	}
}
