/*
 * Loads the application's bundled PNG and JPEG images and indexes them in two static Hashtables,
 * one keyed by a short image name and one keyed by a lower-case file extension. The constructor
 * must run before either static lookup finds anything. Because the tables are static, building a
 * second instance reloads every image and replaces the entries. Lookups fall back to the icon
 * stored under the empty-string key, so once that entry exists a missing key yields the
 * unknown-file icon.
 */
package com.calvilia;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * 图片资源类，用于动态管理图片资源。
 *
 */
public final class ImageResources {

	//图标。
	private Image
		game,
		ie,
		indiv,
		mail,
		manager,
		memory,
		myComputer,
		userHelper,
		player,
		
		background,
		wallpaper,
		beginMenu,
		cancel,
		off,
		
		titleBar,
		closeWindow,
		miniWindow,
		
		closeMenu,
		screenSetting,
		
		folder,
		jpgIcon,
		mediaIcon,
		mp3Icon,
		textIcon,
		unknownIcon,
		upper,
		zipIcon,
		
		listDown,
		listUp;
	
	/**
	 * Keys are the names passed to put below, not the resource file names; for example
	 * getImageByName("player") returns the image read from /wmplayer.png.
	 */
	private static Hashtable		//图片表(以名称索引)。
		imagesByName = new Hashtable();
	/**
	 * Extension keys are lower case and matched exactly, so "JPG" misses the "jpg" entry and
	 * resolves to the unknown icon; "folder" and "/" both map to the folder icon.
	 */
	private static Hashtable		//图片表(以文件扩展名索引)。
		iconsByExtension = new Hashtable();

	/**
	 * 构造器。
	 */
	public ImageResources(){
		// Every image is loaded before any table entry is added, so an IOException from a missing
		// resource leaves out all entries this call would have added, while entries from an
		// earlier successful instance remain.
		try{
			game = Image.createImage("/game.png");
			ie = Image.createImage("/ie.png");
			indiv = Image.createImage("/indiv.png");
			mail = Image.createImage("/mail.png");
			manager = Image.createImage("/manager.png");
			memory = Image.createImage("/memory.png");
			myComputer = Image.createImage("/mycmp.png");
			userHelper = Image.createImage("/userHelper.png");
			player = Image.createImage("/wmplayer.png");
			
			// The cursor fields are declared below the constructor, but their null initializers
			// run before this body, so they do not undo these loads.
			cursor1 = Image.createImage("/cursor1.png");
			cursor2 = Image.createImage("/cursor2.png");
			cursor3 = Image.createImage("/cursor3.png");
			hand = Image.createImage("/hand.png");
			
			background = Image.createImage("/wp1.jpg");
			beginMenu = Image.createImage("/beginMenu.png");
			cancel = Image.createImage("/cancel.png");
			off = Image.createImage("/off.png");
			
			titleBar = Image.createImage("/btitle.png");
			closeWindow = Image.createImage("/closeWindow.png");
			miniWindow = Image.createImage("/mini.png");
			
			closeMenu = Image.createImage("/closeMenu.png");
			
			screenSetting = Image.createImage("/screen.png");
			wallpaper = Image.createImage("/wallpaper.png");
			
			folder = Image.createImage("/folder.png");
			jpgIcon = Image.createImage("/jpg.png");
			mediaIcon = Image.createImage("/media.png");
			mp3Icon = Image.createImage("/mp3.png");
			textIcon = Image.createImage("/text.png");
			unknownIcon = Image.createImage("/unknow.png");
			upper = Image.createImage("/upper.png");
			zipIcon = Image.createImage("/zip.png");
			
			listDown = Image.createImage("/listdown.png");
			listUp = Image.createImage("/listup.png");
			
			//把图标添加到图片表(以名称为索引)中。
			imagesByName.put("game", game);
			imagesByName.put("ie", ie);
			imagesByName.put("indiv", indiv);
			imagesByName.put("manager", manager);
			imagesByName.put("memory", memory);
			imagesByName.put("mail", mail);
			imagesByName.put("mycomputer", myComputer);
			imagesByName.put("userHelper", userHelper);
			imagesByName.put("player", player);
			imagesByName.put("upper", upper);
			
			imagesByName.put("wallpaper", wallpaper);
			imagesByName.put("background", background);
			imagesByName.put("beginMenu", beginMenu);
			imagesByName.put("cancel", cancel);
			imagesByName.put("off", off);
			imagesByName.put("closeWindow", closeWindow);
			imagesByName.put("miniWindow", miniWindow);
			imagesByName.put("btitle", titleBar);
			imagesByName.put("closeMenu", closeMenu);
			
			imagesByName.put("cursor1", cursor1);
			imagesByName.put("cursor2", cursor2);
			imagesByName.put("cursor3", cursor3);
			imagesByName.put("hand", hand);
			imagesByName.put("screenSetting", screenSetting);
			
			imagesByName.put("listDown", listDown);
			imagesByName.put("listUp", listUp);
			
			//把图标添加到图片表(以扩展名为索引)中。
			//文件夹图标。
			iconsByExtension.put("folder", folder);
			iconsByExtension.put("/", folder);
			//未知图标。
			iconsByExtension.put("", unknownIcon);
			//文本文件图标。
			iconsByExtension.put("txt", textIcon);
			//压缩文件图标。
			iconsByExtension.put("zip", zipIcon);
			iconsByExtension.put("jar", zipIcon);
			//MP3文件图标。
			iconsByExtension.put("mp3", mp3Icon);
			iconsByExtension.put("wma", mp3Icon);
			iconsByExtension.put("mid", mp3Icon);
			iconsByExtension.put("wav", mp3Icon);
			//图片图标。
			iconsByExtension.put("gif", jpgIcon);
			iconsByExtension.put("png", jpgIcon);
			iconsByExtension.put("jpg", jpgIcon);
			iconsByExtension.put("jpeg", jpgIcon);
			//媒体文件图标。
			iconsByExtension.put("3gp", mediaIcon);
			iconsByExtension.put("avi", mediaIcon);
			iconsByExtension.put("wmv", mediaIcon);
			iconsByExtension.put("mpeg", mediaIcon);
			iconsByExtension.put("mpg", mediaIcon);
			iconsByExtension.put("mp4", mediaIcon);
		}catch(IOException e){
			// On failure every instance field is reset to null, including images that loaded
			// before the failing one.
			game = null;
			ie = null;
			indiv = null;
			mail = null;
			manager = null;
			memory = null;
			myComputer = null;
			userHelper = null;
			player = null;
			
			cursor1 = null;
			cursor2 = null;
			cursor3 = null;
			hand = null;
			
			background = null;
			beginMenu = null;
			cancel = null;
			off = null;
			
			titleBar = null;
			closeWindow = null;
			miniWindow = null;
			
			closeMenu = null;
			
			screenSetting = null;
			wallpaper = null;
			
			folder = null;
			jpgIcon = null;
			mediaIcon = null;
			mp3Icon = null;
			textIcon = null;
			unknownIcon = null;
			upper = null;
			zipIcon = null;
			
			listDown = null;
			listUp = null;
			
			e.printStackTrace();
		}
	}

	//光标图片。
	private Image
		cursor1 = null,
		cursor2 = null,
		cursor3 = null,
		hand = null;

	/**
	 * 根据扩展名查询一个图片。
	 */
	public static Image getIconByExtension(String extensionName){
		Image icon;
		// Any extension without an entry, the empty one included, gets the fallback icon; if that
		// entry was never added the result is null.
		if((icon = (Image)iconsByExtension.get(extensionName)) == null) icon = (Image)iconsByExtension.get("");
		return icon;
	}

	/**
	 * 根据图片的"文件名"查询一个图片。
	 */
	public static Image getImageByName(String fileName){
		Image image;
		// A missing name falls back to the unknown-file icon from the extension table, so once
		// that entry is loaded a null check cannot tell a miss from a real image.
		if((image = (Image)imagesByName.get(fileName)) == null) image = (Image)iconsByExtension.get("");
		return image;
	}
}
