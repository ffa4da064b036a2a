/*
 * Exercises the file browser of the My Computer view against files written to the emulator's root1
 * card before the desktop boots. Before each test a fresh view is opened and the setup waits until
 * root1/ is listed. Helpers read the browser's names, scroll offset and menu position by
 * reflection and turn them into tap coordinates. Folders end in a slash and .. leads up, so open
 * walks a path one folder at a time.
 */
package com.calvilia;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MyComputerTest {
	static MainCanvas canvas;

	@BeforeClass
	public static void boot() throws Exception {
		File card = Phone.card();
		// Written in GBK, and the text view later has to give back the same characters.
		Phone.write(new File(card, "docs/note.txt"), "你好，手机电脑。\nHello".getBytes("GBK"));
		Phone.write(new File(card, "docs/NOWAV"), "not a sound".getBytes());
		new File(card, "docs/sub/deeper").mkdirs();
		// Four eighths at 8 kHz are 4000 sample bytes plus a 44-byte header, the 4044 bytes the
		// properties test expects.
		Phone.write(new File(card, "music/song.wav"), Phone.wav(4));
		Phone.write(new File(card, "music/clip.3gp"), new byte[] { 0, 0, 0, 8, 'f', 'r', 'e', 'e' });
		java.io.InputStream jpg = MyComputerTest.class.getResourceAsStream("/wp3.jpg");
		byte[] image = new byte[jpg.available()];
		new java.io.DataInputStream(jpg).readFully(image);
		Phone.write(new File(card, "photos/pic.jpg"), image);
		// Twenty folders f00 to f19, which with .. make the 21 entries the scroll test counts.
		for (int i = 0; i < 20; i++) {
			new File(card, "many/f" + (i < 10 ? "0" : "") + i).mkdirs();
		}
		canvas = Phone.desktop();
	}

	@Before
	public void openMyComputer() throws Exception {
		canvas.setMode(0);
		Phone.show(canvas);
		// Dropping the view makes the tap below build a new one, so no folder or menu carries over
		// between tests.
		canvas.myComputer = null;
		Phone.paint(canvas);
		Phone.tap(canvas, 25, 15);
		assertEquals(1, canvas.getMode());
		waitFor("/", "root1/");
	}

	static FileBrowser browser() throws Exception {
		return (FileBrowser) Phone.field(canvas.myComputer, "fileBrowser");
	}

	static Vector names() throws Exception {
		return (Vector) Phone.field(browser(), "names");
	}

	static void waitFor(final String dir, final String entry) throws Exception {
		Phone.waitUntil(entry + " in " + dir, new java.util.concurrent.Callable() {
			public Object call() throws Exception {
				return Boolean.valueOf(dir.equals(browser().getCurrentDir()) && names().contains(entry));
			}
		});
		// Painting after the wait lays out the rows and arrows that the next tap aims at.
		Phone.paint(canvas);
	}

	/** Taps the row of an entry, which opens a folder or the context menu of a file. */
	static void tapEntry(String name) throws Exception {
		// Rows are 20 px tall from y = 30, counted from the first visible entry; entry 3 with
		// scrollOffset 0 is tapped at y = 90.
		int row = names().indexOf(name) - ((Integer) Phone.field(browser(), "scrollOffset")).intValue();
		Phone.tap(canvas, 60, 30 + row * 20);
	}

	/** Taps item k of the open context menu. */
	static void menu(int k) throws Exception {
		int x = ((Integer) Phone.field(browser(), "menuX")).intValue();
		int y = ((Integer) Phone.field(browser(), "menuY")).intValue();
		// Menu items are 16 px tall from menuY; the drag moves the pointer over item k first, and
		// the tap hits its middle, so item 1 is at menuY + 24.
		Phone.drag(canvas, x + 20, y + 16 * k + 8);
		Phone.tap(canvas, x + 20, y + 16 * k + 8);
	}

	/** Taps the close button of the notice at the bottom. */
	static void closeNotice() throws Exception {
		Phone.tap(canvas, 230, 320 - 112);
		Phone.tap(canvas, 230, 320 - 112);
	}

	static void open(String path) throws Exception {
		String dir = "/";
		// For root1/docs this opens root1/ from /, then docs/ from /root1/, and ends in
		// /root1/docs/ once .. is listed.
		String[] parts = path.split("/");
		for (int i = 0; i < parts.length; i++) {
			waitFor(dir, parts[i] + "/");
			tapEntry(parts[i] + "/");
			dir += parts[i] + "/";
		}
		waitFor(dir, "..");
	}

	@Test
	public void foldersOpenAndGoUpByDotDotAndBackAndTheTitleFollows() throws Exception {
		open("root1/docs/sub");
		assertEquals("我的电脑-/root1/docs/sub/", Phone.field(canvas.myComputer, "title"));
		tapEntry("..");
		waitFor("/root1/docs/", "note.txt");
		// Key code -7 goes up one folder, and from / it leaves the view for the desktop (mode 0).
		Phone.press(canvas, -7);
		waitFor("/root1/", "docs/");
		Phone.press(canvas, -7);
		waitFor("/", "root1/");
		Phone.press(canvas, -7);
		assertEquals(0, canvas.getMode());
	}

	@Test
	public void scrollArrowsPageALongFolder() throws Exception {
		open("root1/many");
		assertEquals(21, names().size());
		// y = 291 hits the lower arrow, which moves the offset from 0 to 7; the upper arrow at y =
		// 28 then moves it back to 5.
		Phone.tap(canvas, 230, 320 - 16 - 21 + 8);
		assertEquals(7, Phone.field(browser(), "scrollOffset"));
		Phone.tap(canvas, 230, 28);
		assertEquals(5, Phone.field(browser(), "scrollOffset"));
	}

	@Test
	public void textAndImageFilesAreShownAndAnImageBecomesTheWallpaper() throws Exception {
		open("root1/docs");
		tapEntry("note.txt");
		menu(0);
		Form text = (Form) Phone.waitFor(Form.class, 5000);
		assertEquals("你好，手机电脑。\nHello", ((StringItem) text.get(0)).getText());
		Command close = (Command) Phone.field(browser(), "closeCommand");
		Phone.display().commandAction(close, text);
		Phone.waitFor(MainCanvas.class, 2000);
		// a name that only ends in WAV, with no dot, is text
		waitFor("/root1/docs/", "NOWAV");
		tapEntry("NOWAV");
		menu(0);
		text = (Form) Phone.waitFor(Form.class, 5000);
		assertEquals("not a sound", ((StringItem) text.get(0)).getText());
		Phone.display().commandAction(close, text);
		Phone.waitFor(MainCanvas.class, 2000);

		Phone.press(canvas, -7);
		Phone.press(canvas, -7);
		open("root1/photos");
		tapEntry("pic.jpg");
		menu(0);
		Form picture = (Form) Phone.waitFor(Form.class, 5000);
		assertEquals(240, ((ImageItem) picture.get(0)).getImage().getWidth());
		Phone.display().commandAction((Command) Phone.field(browser(), "backgroundCommand"), picture);
		Phone.settle();
		RecordStore store = RecordStore.openRecordStore("VComputer", false);
		// The wallpaper choice is kept as a file URL in record 1 of the VComputer record store.
		assertEquals("file:///root1/photos/pic.jpg", new String(store.getRecord(1)));
		store.closeRecordStore();
		canvas.setMode(0);
		Phone.show(canvas);
		Phone.assertWallpaper(canvas, 0xe0c890);
	}

	@Test
	public void propertiesTidyAndAddingToTheDesktopAndThePlaylist() throws Exception {
		open("root1/music");
		tapEntry("song.wav");
		menu(1);
		Phone.waitUntil("info", new java.util.concurrent.Callable() {
			public Object call() throws Exception {
				return Phone.field(browser(), "infoVisible");
			}
		});
		FileLoader2 info = (FileLoader2) Phone.field(browser(), "currentFile");
		assertEquals("音乐文件", info.fileType);
		assertEquals(4044, FileLoader2.getFileSize(info));
		Phone.paint(canvas);
		closeNotice();
		assertEquals(Boolean.FALSE, Phone.field(browser(), "infoVisible"));

		int icons = Phone.icons().size();
		tapEntry("clip.3gp");
		menu(3);
		// The new desktop icon is appended after the ones already there, so its index is the
		// earlier size.
		Icon video = (Icon) Phone.icons().elementAt(icons);
		assertEquals(13, video.type);
		assertEquals("file:///root1/music/clip.3gp", video.getPath());
		closeNotice();
		tapEntry("song.wav");
		menu(3);
		assertEquals(11, ((Icon) Phone.icons().elementAt(icons + 1)).type);
		closeNotice();

		tapEntry("song.wav");
		menu(0);
		Vector playlist = (Vector) Phone.field(canvas.playerScreen, "playlist");
		MenuItem song = (MenuItem) playlist.lastElement();
		assertEquals("/root1/music/song.wav", song.path);
		assertEquals(1, song.kind);
		closeNotice();

		tapEntry("clip.3gp");
		menu(2);
		Phone.waitFor(TidyCanvas.class, 2000);
	}

	@Test
	public void closeAndMinimizeLeaveForTheDesktop() throws Exception {
		// also with a folder row selected just before
		open("root1/docs");
		Phone.drag(canvas, 60, 30);
		// (230, 8) closes the view, leaving it inactive in mode 0; (212, 8) below minimises it.
		Phone.tap(canvas, 230, 8);
		assertEquals(0, canvas.getMode());
		assertFalse(canvas.myComputer.active);
		Phone.tap(canvas, 25, 15);
		Phone.tap(canvas, 212, 8);
		assertEquals(0, canvas.getMode());
	}

	@Test
	public void aPhoneWithoutFileConnectionShowsTheNotice() throws Exception {
		Phone.tap(canvas, 230, 8);
		// Clearing the property sends the view down its no-FileConnection path; finally restores
		// the value Phone.start set and drops the view, so the next setup builds one that can
		// browse.
		System.clearProperty("microedition.io.file.FileConnection.version");
		try {
			canvas.myComputer = null;
			canvas.setMode(1);
			long painting = System.currentTimeMillis();
			Phone.paint(canvas);
			// the notice is drawn at once, and the desktop follows 2 s later
			assertTrue(System.currentTimeMillis() - painting < 1000);
			assertEquals(1, canvas.getMode());
			Phone.waitUntil("the desktop", new java.util.concurrent.Callable() {
				public Object call() {
					return Boolean.valueOf(canvas.getMode() == 0);
				}
			});
		} finally {
			System.setProperty("microedition.io.file.FileConnection.version", "1.0");
			canvas.myComputer = null;
		}
	}

	@Test
	public void extensionRules() throws Exception {
		FileBrowser files = browser();
		// The extension is what follows the last dot, in lower case, and empty when there is no
		// dot; the lists match regardless of case, and JPEG counts as an image.
		assertEquals("jpg", FileBrowser.getExtension(files, "a.b.JPG"));
		assertEquals("", FileBrowser.getExtension(files, "README"));
		assertTrue(FileBrowser.hasExtensionIn(files, "CLIP.3GP", FileBrowser.getVideoExtensions(files)));
		assertFalse(FileBrowser.hasExtensionIn(files, "CLIP.3GP", FileBrowser.getAudioExtensions(files)));
		assertTrue(FileBrowser.hasExtensionIn(files, "PIC.JPEG", FileBrowser.getImageExtensions(files)));
	}
}
