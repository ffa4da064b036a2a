/*
 * Form that views one desktop file and, for items of type 10, can make that image the wallpaper.
 * The constructor sets up the commands and then starts a FileLoader thread, which fills the form
 * and stores the decoded image through the package accessors at the end. The set-background
 * command passes that image and the file path to Desktop.setWallpaper and clears the canvas's
 * snapshot field. Back returns to the canvas in mode 0.
 */
package com.calvilia;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

/**
 * 桌面文件的查看表单：显示图片或文本，图片可设为背景。
 *
 */
public final class WallpaperForm extends Form implements CommandListener {

	private Command
		setBackgroundCommand = new Command("设为背景", Command.SCREEN, 1),
		backCommand = new Command("返回", Command.BACK, 1);
	
	private Display display;
	private MainCanvas canvas;

	private String filePath;
	private Icon fileItem;
	private Image image;
	
	/**
	 * 构造器。
	 */
	public WallpaperForm(Display display, MainCanvas canvas, Icon item) {
		super("");

		this.display = display;
		this.canvas = canvas;
		
		fileItem = item;
		filePath = fileItem.getPath();
		//图片文件才能设为背景。
		if(fileItem.type == 10) this.addCommand(setBackgroundCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);
		
		(new FileLoader(this)).start();
	}
	
	/**
	 * 事件处理函数。
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == setBackgroundCommand && image != null) {
			// The image is null until the loader thread has finished; until then the command does
			// nothing.
			Desktop.setWallpaper(image, filePath);
			canvas.snapshot = null;

			Alert alert = new Alert("设置背景", "设置背景成功", null, AlertType.INFO);
			alert.setTimeout(1500);
			display.setCurrent(alert);
		} else if (command == backCommand) {
			canvas.setMode(0);
			canvas.setFullScreenMode(true);
			display.setCurrent(canvas);
			canvas.repaint();
		} 
	}

	String getFilePath() {
		return filePath;
	}

	Icon getFileItem() {
		return fileItem;
	}

	void setImage(Image image) {
		this.image = image;
	}

	Image getImage() {
		return image;
	}

	Display getDisplay() {
		return display;
	}
}
