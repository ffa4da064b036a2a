/*
 * Drives the program's player window (mode 3 of MainCanvas) through the Phone helpers with taps,
 * drags and keys, and checks the Player it makes: its state, media time, volume, video placement
 * and the stored list. Before the tests, boot writes two WAV files and a 3GP movie under the card
 * folder. storeTheListAndRestart then adds one item record per file to the VComputer store and
 * restarts, so the window loads that list. The row, playlist and play helpers find a row in the
 * private playlist and press it at its screen position. The static canvas is replaced on every
 * restart.
 */
package com.calvilia;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The media player window, through the media device stand-in. */
public class PlayerTest {
	static MainCanvas canvas;
	static final int PLAY_X = 28, STOP_X = 56, BUTTONS_Y = 290;

	/** An MP4 header with a movie of the given length in ms and one 176x144 track. */
	static byte[] movie(int millis) {
		// 232 bytes: a 16-byte ftyp box, the 8-byte moov header, a 108-byte mvhd box, the 8-byte
		// trak header and a 92-byte tkhd box. They are written big-endian, which is ByteBuffer's
		// default and what MP4 box sizes need.
		ByteBuffer mp4 = ByteBuffer.allocate(16 + 8 + 108 + 8 + 92);
		mp4.putInt(16).put("ftyp3gp4".getBytes()).putInt(0);
		mp4.putInt(8 + 108 + 8 + 92).put("moov".getBytes());
		// Version 0 mvhd: flags and both times are 0, then the time scale 1000 and the duration,
		// so the duration counts ms. MediaPlayer reads the scale at byte 44 and the length at byte
		// 48, so movie(6000) gives 6000 * 1000000 / 1000 = 6,000,000 microseconds.
		mp4.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(millis);
		mp4.position(mp4.position() + 80);
		mp4.putInt(8 + 92).put("trak".getBytes());
		mp4.putInt(92).put("tkhd".getBytes());
		// 8 + 76 + 8 = 92, so width and height fill the last eight bytes of tkhd, where
		// MediaPlayer reads them from the box end; both are 16.16 fixed point, hence the shift.
		mp4.position(mp4.position() + 76);
		mp4.putInt(176 << 16).putInt(144 << 16);
		return mp4.array();
	}

	@BeforeClass
	public static void boot() throws Exception {
		File card = Phone.card();
		Phone.write(new File(card, "media/long.wav"), Phone.wav(40));
		Phone.write(new File(card, "media/short.wav"), Phone.wav(4));
		Phone.write(new File(card, "media/clip.3gp"), movie(6000));
		Phone.desktop();
		storeTheListAndRestart();
	}

	/** Stores the list as My Computer does, then restarts the program. */
	static void storeTheListAndRestart() throws Exception {
		String[][] items = { { "long", "audio" }, { "short", "audio" }, { "clip", "video" } };
		// addRecord appends, so the three item records the list test counts are there only if none
		// were stored before; that test calls this again only after emptying the store.
		RecordStore store = RecordStore.openRecordStore("VComputer", true);
		for (int i = 0; i < items.length; i++) {
			String file = "/root1/media/" + items[i][0] + (i < 2 ? ".wav" : ".3gp");
			byte[] record = RecordStoreUtil.itemToBytes(file, items[i][0], items[i][1]);
			store.addRecord(record, 0, record.length);
		}
		store.closeRecordStore();
		canvas = Phone.restart();
		canvas.setMode(3);
		Phone.paint(canvas);
	}

	static Vector playlist() throws Exception {
		return (Vector) Phone.field(canvas.playerScreen, "playlist");
	}

	/**
	 * Linear search by label; it gives -1 when no row has the title, which play would turn into a
	 * press at y 20, above the first row.
	 */
	static int row(String title) throws Exception {
		for (int i = 0; i < playlist().size(); i++) {
			if (MenuItem.getLabel((MenuItem) playlist().elementAt(i)).equals(title)) {
				return i;
			}
		}
		return -1;
	}

	static void play(String title) throws Exception {
		canvas.setMode(3);
		// Rows start at y 38 and are 18 apart: "clip", row 2, is pressed at y 74.
		int y = 38 + row(title) * 18;
		Phone.drag(canvas, 10, y);
		// the first press on another row only moves the highlight
		if (!Phone.field(canvas.playerScreen, "selectedIndex").equals(new Integer(row(title)))) {
			Phone.tap(canvas, 10, y);
		}
		Phone.tap(canvas, 10, y);
		final MenuItem item = (MenuItem) playlist().elementAt(row(title));
		Phone.waitUntil(title + " playing", new java.util.concurrent.Callable() {
			public Object call() {
				Player player = canvas.playerScreen.player;
				return Boolean.valueOf(item.selected && PlayerScreen.isPlaying(canvas.playerScreen));
			}
		});
	}

	static void waitUntilPlaying() throws Exception {
		Phone.waitUntil("playing", new java.util.concurrent.Callable() {
			public Object call() {
				return Boolean.valueOf(canvas.playerScreen.player != null && PlayerScreen.isPlaying(canvas.playerScreen));
			}
		});
	}

	/**
	 * Counts live threads that are MenuItem objects, the rows' progress threads; the first test
	 * expects one after the same row is played twice more.
	 */
	static int progressThreads() {
		int count = 0;
		Object[] threads = Thread.getAllStackTraces().keySet().toArray();
		for (int i = 0; i < threads.length; i++) {
			count += threads[i] instanceof MenuItem && ((Thread) threads[i]).isAlive() ? 1 : 0;
		}
		return count;
	}

	/**
	 * writeUTF puts a two-byte length ahead of each tag, so an item record has "item" at index 2;
	 * records with other tags are not counted.
	 */
	static int itemRecords() throws Exception {
		RecordStore store = RecordStore.openRecordStore("VComputer", false);
		RecordEnumeration records = store.enumerateRecords(null, null, false);
		int count = 0;
		while (records.hasNextElement()) {
			byte[] record = records.nextRecord();
			count += new String(record).indexOf("item") == 2 ? 1 : 0;
		}
		store.closeRecordStore();
		return count;
	}

	@Test
	public void aWavPlaysPausesStopsAndClearsThePlayerAtItsEnd() throws Exception {
		play("short");
		MenuItem item = (MenuItem) playlist().elementAt(row("short"));
		assertTrue(item.selected);
		assertEquals(500000 / 240000, PlayerScreen.getDuration(canvas.playerScreen));
		Phone.waitUntil("the end of the WAV", new java.util.concurrent.Callable() {
			public Object call() {
				return Boolean.valueOf(canvas.playerScreen.player == null);
			}
		});

		play("long");
		Thread.sleep(300);
		assertTrue(PlayerScreen.getProgress(canvas.playerScreen) > 0);
		Player player = canvas.playerScreen.player;
		Phone.drag(canvas, PLAY_X, BUTTONS_Y);
		Phone.tap(canvas, PLAY_X, BUTTONS_Y);
		assertEquals(Player.PREFETCHED, player.getState());
		long paused = player.getMediaTime();
		Phone.tap(canvas, PLAY_X, BUTTONS_Y);
		assertEquals(Player.STARTED, player.getState());
		assertTrue(player.getMediaTime() >= paused);
		Phone.tap(canvas, STOP_X, BUTTONS_Y);
		assertEquals(Player.CLOSED, player.getState());
		assertNull(canvas.playerScreen.player);

		// with no player, play loads the selected row; playing it again keeps one progress thread
		Phone.tap(canvas, PLAY_X, BUTTONS_Y);
		waitUntilPlaying();
		// Playing the row that is already playing must not start a second progress thread; the
		// sleep gives a stray one time to show up.
		play("long");
		play("long");
		Thread.sleep(100);
		assertEquals(1, progressThreads());
		Phone.tap(canvas, STOP_X, BUTTONS_Y);
	}

	@Test
	public void volumeStaysWithinItsBoundsAndReachesThePlayer() throws Exception {
		play("long");
		VolumeControl volume = canvas.playerScreen.volumeControl;
		// 60 is set by the program: the VolumeControl of MediaPlayer starts at 100.
		assertEquals(60, volume.getLevel());
		Phone.drag(canvas, 200, 288);
		assertEquals(0xffffc8, Phone.pixel(Phone.paint(canvas), 212, 293));
		// One press at x 200 raises 60 to 65; ten more would reach 115, so the level must stop at
		// 100.
		Phone.tap(canvas, 200, 288);
		assertEquals(65, volume.getLevel());
		for (int i = 0; i < 10; i++) {
			Phone.tap(canvas, 200, 288);
		}
		assertEquals(100, volume.getLevel());
		for (int i = 0; i < 22; i++) {
			Phone.tap(canvas, 220, 288);
		}
		assertEquals(0, volume.getLevel());
		// with the list closed, a press on no control repeats no earlier one
		Phone.tap(canvas, 72, 140);
		Phone.tap(canvas, 200, 288);
		Phone.drag(canvas, 150, 150);
		Phone.tap(canvas, 150, 150);
		// Only the press at x 200 counted: 0 + 5. The drag and tap at 150,150 hit no control and
		// change nothing.
		assertEquals(5, volume.getLevel());
		Phone.tap(canvas, 3, 140);
		Phone.tap(canvas, STOP_X, BUTTONS_Y);
	}

	@Test
	public void aVideoGoesFullScreenAndBackAndPausesForTheExitQuestion() throws Exception {
		play("clip");
		assertEquals("video 176x144 at 74,25 visible", canvas.playerScreen.videoControl.toString());
		Phone.tap(canvas, 72, 140);
		assertEquals("video 176x144 at 74,25 full screen visible", canvas.playerScreen.videoControl.toString());
		Command back = (Command) Phone.field(canvas.playerScreen, "fullscreenCommand");
		Phone.display().commandAction(back, canvas);
		Phone.settle();
		assertEquals("video 176x144 at 74,25 visible", canvas.playerScreen.videoControl.toString());

		Player player = canvas.playerScreen.player;
		// The left soft key opens the start menu, and pressing off there raises the exit question.
		// That pauses the video and hides it; the soft key again brings both back.
		Phone.press(canvas, -6);
		Phone.drag(canvas, 70, 280);
		Phone.key(canvas, javax.microedition.lcdui.Canvas.FIRE);
		assertEquals(Player.PREFETCHED, player.getState());
		assertTrue(canvas.playerScreen.videoControl.toString().endsWith("hidden"));
		Phone.press(canvas, -6);
		assertEquals(Player.STARTED, player.getState());
		assertTrue(canvas.playerScreen.videoControl.toString().endsWith(" visible"));

		// minimize leaves it playing, close stops it
		Phone.tap(canvas, 212, 8);
		assertEquals(0, canvas.getMode());
		assertEquals(Player.STARTED, player.getState());
		canvas.setMode(3);
		Phone.paint(canvas);
		Phone.tap(canvas, 230, 8);
		assertEquals(0, canvas.getMode());
		assertEquals(Player.CLOSED, player.getState());
		assertNull(canvas.playerScreen.player);
	}

	@Test
	public void aVideoLeftForAddingOrEndingFullScreenReleasesItsPlayer() throws Exception {
		play("clip");
		Player player = canvas.playerScreen.player;
		Phone.tap(canvas, 10, 25);
		assertEquals(1, canvas.getMode());
		assertEquals(Player.CLOSED, player.getState());

		play("clip");
		Phone.tap(canvas, 72, 140);
		// The 6000 ms clip ends while in full screen; leaving full screen after that must still
		// reset inFullScreen.
		Phone.waitUntil("the end of the clip", new java.util.concurrent.Callable() {
			public Object call() {
				return Boolean.valueOf(canvas.playerScreen.player == null);
			}
		});
		Phone.display().commandAction((Command) Phone.field(canvas.playerScreen, "fullscreenCommand"), canvas);
		Phone.settle();
		assertEquals(Boolean.FALSE, Phone.field(canvas.playerScreen, "inFullScreen"));
	}

	@Test
	public void theListIsKeptAfterARestartAndRemoveAndClearEmptyTheStore() throws Exception {
		assertEquals(3, playlist().size());
		assertEquals(3, itemRecords());
		// the last row is selected
		if (!Phone.field(canvas.playerScreen, "selectedIndex").equals(new Integer(2))) {
			Phone.drag(canvas, 10, 38 + 2 * 18);
			Phone.tap(canvas, 10, 38 + 2 * 18);
		}
		Phone.tap(canvas, 30, 25);
		assertEquals(2, playlist().size());
		assertEquals(2, itemRecords());
		Phone.tap(canvas, 53, 25);
		assertEquals(0, playlist().size());
		assertEquals(0, itemRecords());
		// a list filled again after a clear plays from its first row
		canvas.playerScreen.addItem("/root1/media/short.wav", "short", "audio", 0);
		Phone.tap(canvas, PLAY_X, BUTTONS_Y);
		waitUntilPlaying();
		Phone.tap(canvas, STOP_X, BUTTONS_Y);
		// Puts the three records back and restarts, so tests run after this one find the starting
		// list.
		storeTheListAndRestart();
	}
}
