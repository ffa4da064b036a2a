/*
 * Loads one path on a background thread for a FileBrowser and shows the result. The constructor
 * stores the path in the browser, builds two forms wired to the browser's commands and resets its
 * scroll. For a directory, run either fills the browser's entry list or, in info-only mode, just
 * counts the entries. For a file, info-only mode records size and a type label; otherwise images
 * open in contentForm and other files are read whole as GBK text into listForm. Failures show a
 * 1.5 s alert; getEntryCount and getFileSize expose the counts afterwards.
 */
package com.calvilia;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

final class FileLoader2 extends Thread {
	private StringItem textItem;
	private Form listForm;
	private Form contentForm;
	/**
	 * Counted only by info-only directory runs; it stays 0 otherwise.
	 */
	private int entryCount;
	private int fileSize;
	public String fileType;
	/** 是否只是获取文件信息,不打开文件 */
	private boolean infoOnly;
	private boolean isDirectory = false;
private FileBrowser browser;
public FileLoader2(FileBrowser fileBrowser,String path, boolean isDirectory, boolean infoOnly) {
		browser=fileBrowser;
		// run reads the path back from the browser, not from a field here.
		FileBrowser.setSavedPath(fileBrowser,path);
		this.isDirectory = isDirectory;
		this.textItem = new StringItem(null, "", Item.LAYOUT_DEFAULT);
		this.listForm = new Form("");
		this.contentForm = new Form("");
		// listForm gets only the close command; contentForm gets close and background.
		this.listForm.addCommand(FileBrowser.getCloseCommand(fileBrowser));
		/** 设置关闭按钮 */
		this.contentForm.addCommand(FileBrowser.getCloseCommand(fileBrowser));
		/** 设置背景按钮 */
		this.contentForm.addCommand(FileBrowser.getBackgroundCommand(fileBrowser));
		this.listForm.setCommandListener(fileBrowser);
		this.contentForm.setCommandListener(fileBrowser);
		this.infoOnly = infoOnly;
		FileBrowser.resetScroll(this.browser,0);
	}

	/**
	 * 访问文件
	 */
	public final void run() {
		if (isDirectory) {
			String path = FileBrowser.getSavedPath(this.browser);
			FileConnection connection = null;
			if (!infoOnly) {
				// A full listing makes the path the browser's current dir and clears old entries
				// before adding new ones.
				FileBrowser.setCurrentDir(browser,path);
				browser.clearEntries();
			}
			try {
				Enumeration enumeration;
				// "/" lists the filesystem roots with no connection and no ".." entry.
				if (path.equals("/")) {
					enumeration = FileSystemRegistry.listRoots();
				} else {
					FileConnection conn = (FileConnection)Connector.open(
							new StringBuffer("file://").append(path)
									.toString());
					connection = conn;
					enumeration = conn.list();
					if (!infoOnly) {
						browser.addEntry(ImageResources
								.getImageByName("upper"), "..");
					}
				}
				while (enumeration.hasMoreElements()) {
					String name = (String) enumeration.nextElement();
					if (!infoOnly) {
						// Names ending in "/" are subfolders and get the folder icon; other names
						// get an icon chosen by their extension.
						if (name.endsWith("/")) {
							browser.addEntry(ImageResources
									.getIconByExtension("/"), name);
						} else {
							browser
									.addEntry(
											ImageResources
													.getIconByExtension(FileBrowser
															.getExtension(browser,
																	name)),
											name);
						}
					} else {
						entryCount++;
					}
				}
				if (!infoOnly) {
					browser.resetSelection(0);
				}
				if (connection != null) {
					connection.close();
				}
				// On an exception the connection is closed too, and an alert is shown for 1.5 s.
				return;
			} catch (Exception exception) {
				try {
					if (connection != null) {
						connection.close();
					}
				} catch (Exception closeException) {
				}
				Alert alert = new Alert("提示",
						"文件访问失败", null, AlertType.INFO);
				alert.setTimeout(1500);
				FileBrowser.getDisplay(browser).setCurrent(alert);

				exception.printStackTrace();
			}
			return;
		}
		String p = FileBrowser.getSavedPath(this.browser);
		// The upper-cased copy is used only for extension checks; p keeps its case for opening and
		// for titles.
		String path = p.toUpperCase();
		try {
			// The file URL is stored in the browser before opening, so the background command can
			// reuse it.
			FileBrowser.setBackgroundPath(browser,new StringBuffer("file://").append(p).toString());
			FileConnection connection = (FileConnection) Connector.open(FileBrowser.getBackgroundPath(this.browser));
			int count;
			if (infoOnly) {
				// The size is cast to int before being stored.
				fileSize = ((int) (connection.fileSize()));
				/** 根据扩展名设置信息显示用的文件类型 */
				if(FileBrowser.hasExtensionIn(browser,path, FileBrowser.getImageExtensions(browser))){
					fileType = "图片文件";
				}else if(FileBrowser.hasExtensionIn(browser,path,FileBrowser.getAudioExtensions(browser))){
					fileType = "音乐文件";
				}else if(FileBrowser.hasExtensionIn(browser,path,FileBrowser.getVideoExtensions(browser))){
					fileType = "视频文件";
				}else{
					fileType = "文本文件";
				}
				connection.close();
				FileBrowser.setInfoVisible(this.browser,true);
				return;
			}
			if (FileBrowser.hasExtensionIn(this.browser,path, FileBrowser.getImageExtensions(this.browser))) {
				InputStream is = connection.openInputStream();
				Image image = Image.createImage(is);
				FileBrowser.setBackgroundImage(browser,image);
				ImageItem imageItem = new ImageItem(null, image,
						ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_VCENTER, p);
				contentForm.setTitle(getFileName(p));
				contentForm.deleteAll();
				contentForm.append(imageItem);
				is.close();
				connection.close();
				FileBrowser.getDisplay(this.browser).setCurrent( contentForm);
				return;
			}
			{
				// Rounds up past the next 256-byte block: 1000 gives (3 + 1) << 8 = 1024, so the
				// title reads "name, 1000/1024"; an exact 512 gives 768.
				int c = (int) connection.fileSize();
				/** 标题显示文件大小和按256字节取整后的大小 */
				count = ((c / 256) + 1) << 8;
				listForm.setTitle(new StringBuffer(String
						.valueOf(getFileName(p))).append(", ")
						.append(c).append("/").append(count).toString());
				DataInputStream stream = connection.openDataInputStream();
				// The whole file is read into one array of c bytes and decoded as GBK.
				byte[] data = new byte[c];
				stream.readFully(data);
				textItem.setText(new String(data, "GBK"));
				listForm.append(textItem);
				stream.close();
				connection.close();
				FileBrowser.getDisplay(this.browser).setCurrent(listForm);
			}
		} catch (Exception e) {
			Alert alert = new Alert("提示",
					"文件访问失败", null, AlertType.INFO);
			alert.setTimeout(1500);
			FileBrowser.getDisplay(browser).setCurrent(alert);
			e.printStackTrace();
		}
		return;
	}
	/**
	 * Returns the text after the last '/': "/a/b.txt" gives "b.txt"; a trailing slash or no slash
	 * gives "".
	 */
	private static String getFileName(String str) {
		int i = str.lastIndexOf('/');
		if (i == -1) {
			return "";
		}
		return str.substring(i + 1, str.length());
	}

	static int getEntryCount(FileLoader2 loader) {
		return loader.entryCount;
	}

	static int getFileSize(FileLoader2 loader) {
		return loader.fileSize;
	}
}
