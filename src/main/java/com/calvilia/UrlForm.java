/*
 * Form where the user edits a prefilled URL of up to 100 characters and hands it to the platform
 * to open. Its listener handles three commands: exit returns to the parent canvas in mode 0,
 * delete removes the character before the caret, and OK passes a non-empty URL to the MIDlet's
 * platformRequest.
 */
package com.calvilia;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 网址输入表单。
 *
 */
public final class UrlForm extends Form implements CommandListener {

	private Command
		exitCommand,
		okCommand,
		deleteCommand;
	private TextField urlField;
	
	private Display display;
	private VComputer midlet;
	private MainCanvas parentCanvas;

	/**
	 * 构造器。
	 */
	public UrlForm(MainCanvas canvas, VComputer midlet) {
		super("浏览器");

		this.midlet = midlet;
		parentCanvas = canvas;
		display = Display.getDisplay(midlet);
		
		exitCommand = new Command("退出", Command.BACK, 1);
		deleteCommand = new Command("删除", Command.SCREEN, 1);
		okCommand = new Command("确定", Command.SCREEN, 1);
		urlField = new TextField("输入URL：", "http://wap.portal.example", 100, TextField.ANY);

		this.addCommand(exitCommand);
		this.addCommand(deleteCommand);
		this.addCommand(okCommand);
		this.append(urlField);
		
		this.setCommandListener(this);
	}

	/**
	 * 事件处理函数。
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == exitCommand) {
			parentCanvas.setMode(0);
			parentCanvas.setFullScreenMode(true);
			display.setCurrent(parentCanvas);
		} else if (command == deleteCommand) {
			// Deletes the one character before the caret; with the caret at the start nothing is
			// deleted.
			if (urlField.size() > 0 && urlField.getCaretPosition() > 0) urlField.delete(urlField.getCaretPosition() - 1, 1);
		} else if (command == okCommand) {
			this.openUrl();
		}
	}

	/**
	 * Returns false only when platformRequest throws ConnectionNotFoundException; an empty field
	 * skips the request and still returns true, and commandAction ignores the result.
	 */
	private boolean openUrl() {
		String url;
		if ((url = urlField.getString()).length() > 0) {
			// The URL is printed to standard output before the request is made.
			System.out.println(url);
			try {
				midlet.platformRequest(url);
			} catch (ConnectionNotFoundException CNFException) {
				return false;
			} 
		} 
		return true;
	}
}
