package com.calvilia;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * 壁纸加载线程：路径是资源路径（如 /wp1.jpg）或 file:// URL。
 *
 */
final class ImageLoader extends Thread {

	private String path;

	ImageLoader(Desktop desktop, String path) {
		this.path = path;
	}

	public final void run() {
		try {
			Image image;
			if (path.startsWith("file://")) {
				FileConnection fc = (FileConnection) Connector.open(path, Connector.READ);
				InputStream is = fc.openInputStream();
				image = Image.createImage(is);
				is.close();
				fc.close();
			} else {
				image = Image.createImage(path);
			}
			// This is reached only if the image loaded; any failure is just logged.
			Desktop.setWallpaper(image, path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
