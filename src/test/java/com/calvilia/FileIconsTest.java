/*
 * Boots once to get the card and record store, writes an image, a GBK text file and a WAV under
 * icons/, and adds three icon records to the "VComputer" store with types 10, 12 and 11. It then
 * restarts so the desktop loads them. The tests tap each icon to check the viewer or player it
 * opens, and check that a deletion survives another restart.
 */
package com.calvilia;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Desktop icons of files, as My Computer stores them, after a restart. */
public class FileIconsTest {
	static MainCanvas canvas;

	@BeforeClass
	public static void boot() throws Exception {
		File card = Phone.card();
		Phone.write(new File(card, "icons/note.txt"), "桌面上的文本".getBytes("GBK"));
		Phone.write(new File(card, "icons/song.wav"), Phone.wav(2));
		java.io.InputStream jpg = FileIconsTest.class.getResourceAsStream("/wp4.jpg");
		// The whole resource is read in one go, using available() as its size.
		byte[] image = new byte[jpg.available()];
		new java.io.DataInputStream(jpg).readFully(image);
		Phone.write(new File(card, "icons/pic.jpg"), image);
		Phone.desktop();
		RecordStore store = RecordStore.openRecordStore("VComputer", true);
		String[] names = { "pic.jpg", "note.txt", "song.wav" };
		int[] types = { 10, 12, 11 };
		for (int i = 0; i < 3; i++) {
			byte[] record = RecordStoreUtil.iconToBytes("file:///root1/icons/" + names[i], types[i]);
			store.addRecord(record, 0, record.length);
		}
		store.closeRecordStore();
		canvas = Phone.restart();
	}

	/**
	 * Finds an icon by name suffix, returning null when none matches.
	 */
	static Icon icon(String name) throws Exception {
		Vector icons = Phone.icons();
		for (int i = 0; i < icons.size(); i++) {
			Icon icon = (Icon) icons.elementAt(i);
			if (icon.getName().endsWith(name)) {
				return icon;
			}
		}
		return null;
	}

	static void tapIcon(String name) throws Exception {
		// Each tap starts from a shown and painted desktop, so icon positions are current, and
		// lands 5 px inside the sprite.
		canvas.setMode(0);
		Phone.show(canvas);
		Phone.paint(canvas);
		Icon icon = icon(name);
		Phone.tap(canvas, icon.sprite.getX() + 5, icon.sprite.getY() + 5);
	}

	@Test
	public void imageIconShowsTheImageWhichCanBecomeTheWallpaper() throws Exception {
		tapIcon("pic.jpg");
		WallpaperForm form = (WallpaperForm) Phone.waitFor(WallpaperForm.class, 2000);
		Phone.waitUntil("the image", new java.util.concurrent.Callable() {
			public Object call() throws Exception {
				return Boolean.valueOf(((WallpaperForm) Phone.current()).size() > 0);
			}
		});
		form = (WallpaperForm) Phone.current();
		assertTrue(form.get(0) instanceof ImageItem);
		// Setting the background must store the image's path as record 1, and going back must show
		// the new wallpaper colour in mode 0.
		Phone.display().commandAction((Command) Phone.field(form, "setBackgroundCommand"), form);
		Phone.settle();
		RecordStore store = RecordStore.openRecordStore("VComputer", false);
		assertEquals("file:///root1/icons/pic.jpg", new String(store.getRecord(1)));
		store.closeRecordStore();
		Phone.display().commandAction((Command) Phone.field(form, "backCommand"), form);
		assertEquals(0, canvas.getMode());
		Phone.assertWallpaper(canvas, 0xc8c8d0);
	}

	@Test
	public void textIconShowsTheText() throws Exception {
		tapIcon("note.txt");
		Phone.waitFor(WallpaperForm.class, 2000);
		Phone.waitUntil("the text", new java.util.concurrent.Callable() {
			public Object call() throws Exception {
				WallpaperForm form = (WallpaperForm) Phone.current();
				return Boolean.valueOf(form.size() > 0 && "桌面上的文本".equals(((StringItem) form.get(0)).getText()));
			}
		});
	}

	@Test
	public void audioIconPutsTheFileOnThePlayersListAndOpensThePlayer() throws Exception {
		tapIcon("song.wav");
		Phone.paint(canvas);
		assertEquals(3, canvas.getMode());
		// The audio file must be added as the last playlist item with kind 1, and the player must
		// open in mode 3.
		MenuItem item = (MenuItem) ((Vector) Phone.field(canvas.playerScreen, "playlist")).lastElement();
		assertEquals("file:///root1/icons/song.wav", item.path);
		assertEquals(1, item.kind);
	}

	@Test
	public void aDeletedIconStaysDeletedAfterARestart() throws Exception {
		canvas.setMode(0);
		Phone.show(canvas);
		Icon note = icon("note.txt");
		Phone.drag(canvas, note.sprite.getX() + 5, note.sprite.getY() + 5);
		Phone.press(canvas, -7);
		// The third context menu item (3 + 16·2 + 8 px below the icon) deletes the icon. After a
		// restart it must stay gone while the other icons remain.
		Phone.tap(canvas, note.sprite.getX() + 12, note.sprite.getY() + 3 + 16 * 2 + 8);
		assertNull(icon("note.txt"));
		canvas = Phone.restart();
		assertNull(icon("note.txt"));
		assertNotNull(icon("pic.jpg"));
	}
}
