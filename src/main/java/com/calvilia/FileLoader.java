/*
 * Loads one file on its own thread for a WallpaperForm and puts the result on that form. The form
 * supplies the path, the item and the display through its accessors. Items whose type is 10 are
 * decoded as an image, stored back with setImage and shown centred in place of the form's old
 * content. Any other item is read whole and appended as GBK text. An exception on either path ends
 * in a short alert.
 */
package com.calvilia;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * 文件加载器。
 *
 */
final class FileLoader extends Thread {

	private WallpaperForm form;
	private StringItem textItem;

	FileLoader(WallpaperForm form) {
		this.form = form;
		textItem = new StringItem(null, "", Item.PLAIN);
	}
	
	/**
	 * 线程体。
	 */
	public final void run() {
		try {
			InputStream is;
			DataInputStream reader; //加载文件时使用
			FileConnection fc = (FileConnection)Connector.open(form.getFilePath());
			if (form.getFileItem().type == 10) {
				is = fc.openInputStream();
				form.setImage(Image.createImage(is)); 
				//获得ImageItem对象。
				ImageItem imageItem = new ImageItem(null, form.getImage(), ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_VCENTER, form.getFilePath());
				//清除组件中的原有内容。
				form.setTitle(form.getFileItem().getPath());
				form.deleteAll();
				//添加ImageItem对象引用的图片。
				form.append(imageItem);
				
				is.close();
				fc.close();
				
				form.getDisplay().setCurrent(form);
			} else { //否则按文本文件加载
				int length;
				byte[] data; //存放加载的数据。
				length = (int)fc.fileSize();
				
				form.setTitle(form.getFileItem().name);
				
				reader = fc.openDataInputStream();
				data = new byte[length];
				// readFully either fills the whole buffer or throws, so a file shorter than its
				// reported size ends in the alert.
				reader.readFully(data);
				textItem.setText(new String(data, "GBK"));
				form.append(textItem);
				
				reader.close();
				fc.close();
			}
		} catch (Exception e) {
			Alert alert = new Alert("提示", "文件过大，内存不够！", null, AlertType.INFO);
			form.getDisplay().setCurrent(alert);
			alert.setTimeout(1500);

			e.printStackTrace();
		}
	}
}
