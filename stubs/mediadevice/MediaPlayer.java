/*
 * Stand-in for the phone's media device: a Player with the JSR-135 state machine and listener
 * events, whose media time runs on the clock. The duration comes from the media itself (a WAV
 * header, or an MP4/3GP movie header); at its end the player stops with END_OF_MEDIA. It keeps a
 * VolumeControl level and, for video types, what the program sets on its VideoControl. It
 * outputs no sound or picture.
 */
package mediadevice;

import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class MediaPlayer implements Player, Runnable {
	private final byte[] media;
	private final String contentType;
	private final Vector listeners = new Vector();
	private final Volume volume = new Volume();
	private final Video video;
	private int state = UNREALIZED;
	private long duration = TIME_UNKNOWN;
	/** media time in microseconds when the player last started or stopped */
	private long mediaTime = 0;
	private long startedAt;
	private int run = 0;

	public MediaPlayer(byte[] media, String contentType) {
		this.media = media;
		this.contentType = contentType;
		this.video = contentType.startsWith("video/") ? new Video() : null;
	}

	public synchronized void realize() throws MediaException {
		checkOpen();
		if (state == UNREALIZED) {
			if (contentType.equals("audio/x-wav")) {
				readWavDuration();
			} else if (contentType.equals("video/mp4") || contentType.equals("video/3gpp")) {
				readMovieHeader();
			}
			state = REALIZED;
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public void start() throws MediaException {
		synchronized (this) {
			prefetch();
			if (state == STARTED) {
				return;
			}
			if (duration != TIME_UNKNOWN && mediaTime >= duration) {
				mediaTime = 0;
			}
			startedAt = System.currentTimeMillis();
			state = STARTED;
			run++;
			new Thread(this).start();
		}
		fire(PlayerListener.STARTED, new Long(getMediaTime()));
	}

	public void stop() throws MediaException {
		synchronized (this) {
			checkOpen();
			if (state != STARTED) {
				return;
			}
			halt();
		}
		fire(PlayerListener.STOPPED, new Long(getMediaTime()));
	}

	/**
	 * Here a closed player is left as it is; JSR-135 deallocate throws IllegalStateException in
	 * CLOSED.
	 */
	public synchronized void deallocate() {
		if (state == STARTED) {
			halt();
		}
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public void close() {
		synchronized (this) {
			if (state == CLOSED) {
				return;
			}
			if (state == STARTED) {
				halt();
			}
			state = CLOSED;
		}
		fire(PlayerListener.CLOSED, null);
	}

	/** stops the clock: must hold the lock */
	private void halt() {
		mediaTime = getMediaTime();
		state = PREFETCHED;
		run++;
		notifyAll();
	}

	/** clock thread of one start: ends the media when its time runs out */
	public void run() {
		synchronized (this) {
			int myRun = run;
			while (run == myRun && state == STARTED) {
				if (duration == TIME_UNKNOWN) {
					waitFor(0);
					continue;
				}
				long left = (duration - getMediaTime()) / 1000;
				if (left > 0) {
					waitFor(left);
					continue;
				}
				mediaTime = duration;
				state = PREFETCHED;
				run++;
			}
			if (run != myRun + 1 || mediaTime != duration) {
				return;
			}
		}
		fire(PlayerListener.END_OF_MEDIA, new Long(duration));
	}

	private void waitFor(long millis) {
		try {
			wait(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		checkOpen();
		if (state == UNREALIZED) {
			throw new IllegalStateException("player is unrealized");
		}
		if (now < 0) {
			now = 0;
		}
		if (duration != TIME_UNKNOWN && now > duration) {
			now = duration;
		}
		mediaTime = now;
		startedAt = System.currentTimeMillis();
		notifyAll();
		return now;
	}

	/**
	 * Answers in CLOSED too, as getDuration does; JSR-135 has both throw IllegalStateException
	 * there.
	 */
	public synchronized long getMediaTime() {
		if (state == STARTED) {
			long now = mediaTime + (System.currentTimeMillis() - startedAt) * 1000;
			return duration != TIME_UNKNOWN && now > duration ? duration : now;
		}
		return mediaTime;
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized long getDuration() {
		return duration;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * Refuses every count in every state; JSR-135 takes any count but 0 while the player is
	 * neither STARTED nor CLOSED.
	 */
	public void setLoopCount(int count) {
		throw new IllegalStateException("looping is not supported by this media device");
	}

	/**
	 * Adds listeners to a closed player too, where JSR-135 throws IllegalStateException.
	 */
	public void addPlayerListener(PlayerListener listener) {
		if (listener != null) {
			listeners.addElement(listener);
		}
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Gives the controls in any state, UNREALIZED and CLOSED included, where JSR-135 throws
	 * IllegalStateException; the same holds for getControl.
	 */
	public Control[] getControls() {
		return video == null ? new Control[] { volume } : new Control[] { volume, video };
	}

	public Control getControl(String type) {
		if (type.equals("VolumeControl") || type.equals("javax.microedition.media.control.VolumeControl")) {
			return volume;
		}
		if (type.equals("VideoControl") || type.equals("javax.microedition.media.control.VideoControl")) {
			return video;
		}
		return null;
	}

	private void fire(String event, Object data) {
		for (int i = 0; i < listeners.size(); i++) {
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
		}
	}

	private void checkOpen() {
		if (state == CLOSED) {
			throw new IllegalStateException("player is closed");
		}
	}

	private int littleEndian(int at, int bytes) {
		int value = 0;
		for (int i = bytes - 1; i >= 0; i--) {
			value = (value << 8) | (media[at + i] & 0xff);
		}
		return value;
	}

	private long bigEndian(int at, int bytes) {
		long value = 0;
		for (int i = 0; i < bytes; i++) {
			value = (value << 8) | (media[at + i] & 0xff);
		}
		return value;
	}

	private boolean tagAt(int at, String tag) {
		for (int i = 0; i < 4; i++) {
			if (at + i >= media.length || media[at + i] != tag.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	/** duration of a RIFF WAVE: data size over bytes per second */
	private void readWavDuration() throws MediaException {
		if (!tagAt(0, "RIFF") || !tagAt(8, "WAVE")) {
			throw new MediaException("not a WAV file");
		}
		long byteRate = 0;
		for (int at = 12; at + 8 <= media.length; at += 8 + ((littleEndian(at + 4, 4) + 1) & ~1)) {
			if (tagAt(at, "fmt ")) {
				byteRate = littleEndian(at + 16, 4) & 0xffffffffL;
			} else if (tagAt(at, "data") && byteRate > 0) {
				long size = Math.min(littleEndian(at + 4, 4) & 0xffffffffL, media.length - at - 8);
				duration = size * 1000000L / byteRate;
				return;
			}
		}
		throw new MediaException("WAV file has no format or data");
	}

	/** duration from the movie header box, picture size from the first track header */
	private void readMovieHeader() {
		for (int at = 4; at + 4 <= media.length; at++) {
			if (tagAt(at, "mvhd") && duration == TIME_UNKNOWN) {
				boolean wide = media[at + 4] == 1;
				int scaleAt = at + (wide ? 24 : 16);
				long scale = bigEndian(scaleAt, 4);
				long length = bigEndian(scaleAt + 4, wide ? 8 : 4);
				if (scale > 0) {
					duration = length * 1000000L / scale;
				}
			} else if (tagAt(at, "tkhd") && video != null && video.sourceWidth == 0) {
				int end = at - 4 + (int) bigEndian(at - 4, 4);
				video.sourceWidth = (int) (bigEndian(end - 8, 4) >> 16);
				video.sourceHeight = (int) (bigEndian(end - 4, 4) >> 16);
			}
		}
	}

	private static final class Volume implements VolumeControl {
		private int level = 100;
		private boolean muted = false;

		public void setMute(boolean mute) {
			muted = mute;
		}

		public boolean isMuted() {
			return muted;
		}

		public int setLevel(int level) {
			this.level = level < 0 ? 0 : (level > 100 ? 100 : level);
			return this.level;
		}

		public int getLevel() {
			return level;
		}
	}

	/** keeps what the program sets; shows nothing */
	private static final class Video implements VideoControl {
		int sourceWidth = 0;
		int sourceHeight = 0;
		private int mode = -1;
		private int x, y, width = -1, height = -1;
		private boolean fullScreen = false;
		private boolean visible = false;

		public Object initDisplayMode(int mode, Object arg) {
			if (this.mode != -1) {
				throw new IllegalStateException("display mode already set");
			}
			if (mode != USE_DIRECT_VIDEO) {
				throw new IllegalArgumentException("unsupported display mode");
			}
			this.mode = mode;
			return null;
		}

		private void checkMode() {
			if (mode == -1) {
				throw new IllegalStateException("display mode not set");
			}
		}

		public void setDisplayLocation(int x, int y) {
			checkMode();
			this.x = x;
			this.y = y;
		}

		public void setDisplaySize(int width, int height) throws MediaException {
			checkMode();
			if (width < 0 || height < 0) {
				throw new IllegalArgumentException("negative size");
			}
			this.width = width;
			this.height = height;
		}

		public void setDisplayFullScreen(boolean fullScreen) throws MediaException {
			checkMode();
			this.fullScreen = fullScreen;
		}

		public void setVisible(boolean visible) {
			checkMode();
			this.visible = visible;
		}

		public int getDisplayWidth() {
			checkMode();
			return width < 0 ? sourceWidth : width;
		}

		public int getDisplayHeight() {
			checkMode();
			return height < 0 ? sourceHeight : height;
		}

		public String toString() {
			return "video " + getDisplayWidth() + "x" + getDisplayHeight() + " at " + x + "," + y
					+ (fullScreen ? " full screen" : "") + (visible ? " visible" : " hidden");
		}
	}
}
