/*
 * Stand-in for the phone's media device, ahead of MicroEmulator's Manager on the class path (its
 * createPlayer(String) answers null). Opens file:// media through FileConnection, or a stream,
 * and hands it to mediadevice.MediaPlayer, which outputs no sound or picture.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import mediadevice.MediaPlayer;

public final class Manager {
	private static final String[] TYPES = { "wav", "audio/x-wav", "mp3", "audio/mpeg", "mid", "audio/midi",
			"wma", "audio/x-ms-wma", "3gp", "video/3gpp", "mp4", "video/mp4", "mpg", "video/mpeg", "mpeg",
			"video/mpeg", "avi", "video/avi" };

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (!locator.startsWith("file://")) {
			throw new MediaException("unsupported locator: " + locator);
		}
		String extension = locator.substring(locator.lastIndexOf('.') + 1).toLowerCase();
		String type = null;
		for (int i = 0; i < TYPES.length; i += 2) {
			if (TYPES[i].equals(extension)) {
				type = TYPES[i + 1];
			}
		}
		if (type == null) {
			throw new MediaException("unsupported media type: " + locator);
		}
		FileConnection file = (FileConnection) Connector.open(locator, Connector.READ);
		try {
			return createPlayer(file.openInputStream(), type);
		} finally {
			file.close();
		}
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (stream == null) {
			throw new IllegalArgumentException("stream is null");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = stream.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		stream.close();
		// A null type throws NullPointerException here, whereas JSR-135's Manager tries to work
		// out the type.
		return new MediaPlayer(out.toByteArray(), type);
	}
}
