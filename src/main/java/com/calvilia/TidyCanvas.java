/*
 * Full-screen canvas that shows a progress bar over a fixed list of file names once the start
 * command is chosen. Starting schedules a CountdownTask every 300 ms on a fresh Timer and sets
 * checking. While checking, paint draws the bar as progress times step together with the current
 * name; otherwise it shows a finished or a prompt message depending on done. The fields are
 * private, so the static accessors at the end are how other classes read and change progress, the
 * current name, the flags and the timer.
 */
package com.calvilia;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TidyCanvas extends Canvas implements
		CommandListener {

	private Command
		startCommand = new Command("开始整理", Command.OK, 1),
		helpCommand = new Command("帮助", Command.OK, 2),
		aboutCommand = new Command("关于", Command.OK, 3),
		backCommand = new Command("返回", Command.EXIT, 1),
		closeCommand = new Command("关闭", Command.OK, 1);

	private Display display;
	private MainCanvas parentCanvas;
	
	private Image background;
	
	private final String[] fileNames = {
		"adsnds.dll",
		"ALSNDMGR.CPL",
		"appmgmts.dll_",
		"asr_pfu.exe",
		"autofmt.exe",
		"avifile.dll_",
		"c_857.nls",
		"capesnpn.dll",
		"ChsBrKr.dll",
		"cliconf.chm",
		"rasser.dll",
		"rend.dll_",
		"shlwapi.dll",
		"VBACHS32.OLB",
		"wavemsp.dua",
		"webcheck.dll_",
		"whttp.dll",
		"wmstream.dll",
		"xvid.ax",
		"xjis.nls",
		"wucltui.dll.mui"
	};
	private int
		fileCount = 0,
		progress = 0,
		step;	

	private int
		filledWidth = 0,
		barLength = 150,
		barHeight = 10,
		barX, //进度条位置。
		barY,
		canvasWidth,
		canvasHeight;
		
	private String currentName = "";
	
	private Timer timer;

	public TidyCanvas(Display display, MainCanvas canvas) {
		super();
		
		this.setFullScreenMode(true);
		this.display = display;
		
		this.addCommand(startCommand);
		this.addCommand(helpCommand);
		this.addCommand(aboutCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);
		
		fileCount = fileNames.length;
		// fileNames has 21 entries, so step is 150 / 21 = 7 after integer truncation.
		step = barLength / fileCount;
		
		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();
		parentCanvas = canvas;

		// Centres the bar horizontally; on a 240 by 320 canvas it starts at x 45 and y 140, and
		// the status text sits 20 pixels lower.
		barX = (canvasWidth - barLength) / 2;
		barY = canvasHeight / 2 - 20;
		
		// 加载背景图片。
		Image image = null;
		try {
			image = Image.createImage("/tidyFile.jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		background = ListItem.scaleImage(image, this.getWidth(), this.getHeight(), 0);
	}

	private boolean checking = false,
					done = false;

	public final void paint(Graphics g) {
		g.drawImage(background , 0, 0, Graphics.TOP | Graphics.LEFT );
		g.setFont(AppUtil.smallFont);
		// 绘制菜单。
		g.drawString("菜单", canvasWidth, canvasHeight, Graphics.RIGHT | Graphics.BOTTOM);

		// While checking, paint returns early and never draws the done or prompt text; once
		// progress reaches fileCount, only currentName is shown.
		if (checking) {
			int oldColor = g.getColor();
			
			if (progress < fileCount) {
				//画进度条。
				g.setColor(0, 128, 192);
				g.drawRect(barX, barY, barLength, barHeight);
				// Each step adds step pixels: 20 files give 140, inside the 150 pixel outline.
				filledWidth = progress * step;
				g.fillRect(barX, barY, filledWidth, barHeight);
				g.setColor(0);
				g.drawString("正在检测: " + currentName, canvasWidth / 2, barY + 20, Graphics.HCENTER | Graphics.TOP);
			} else {
				g.drawString(currentName, canvasWidth / 2, barY + 20, Graphics.HCENTER | Graphics.TOP);
			}
			g.setFont(Font.getDefaultFont());
			
			g.setColor(oldColor);
			return;
		}
		
		if (done) {
			g.drawString("文件整理完毕.", canvasWidth / 2, barY + 20, Graphics.HCENTER | Graphics.TOP);
		} else {
			g.drawString("点击菜单选择开始整理.", canvasWidth / 2, barY + 20, Graphics.HCENTER | Graphics.TOP);
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			// 返回。
			parentCanvas.setFullScreenMode(true);
			display.setCurrent(parentCanvas);
			parentCanvas.setMode(1);
			parentCanvas.repaint();
			return;
		} else if (command == aboutCommand) {
			// Both information forms use this canvas as their listener, so their close command
			// comes back to this method.
			Form form = new Form("内存优化器");
			form.append("   技术支持：示例工作室。\r\n");
			form.append("   客服电话：4001234567（免长途费）。\r\n");
			form.addCommand(closeCommand);
			form.setCommandListener(this);
			display.setCurrent(form);
			return;
		} else if (command == helpCommand){
			Form form = new Form("帮助");
			form.append("   感谢您使用文件整理软件。\r\n");
			form.append("   说用说明：点击左键菜单，选择“开始整理”整理文件。\r\n");
			form.append("   若使用中有何疑问，请拨打客服电话：\r\n");
			form.append("   4001234567（免长途费） \r\n");

			form.addCommand(closeCommand);
			form.setCommandListener(this);
			display.setCurrent(form);
			return;
		} else if (command == startCommand) {
			if (timer != null) timer.cancel();
			timer = new Timer();
			// Each press of start makes a new timer ticking every 300 ms; an earlier one is
			// cancelled first.
			timer.schedule(new CountdownTask(this), 300, 300);
			checking = true;
			
			this.setFullScreenMode(true);
			return;
		} else if (command == closeCommand) {
			// Close is shared by the help and about forms and makes this canvas current again.
			this.setFullScreenMode(true);
			display.setCurrent(this);
			return;
		}
	}	

	// 供整理任务访问的方法。
	static int getProgress(TidyCanvas canvas) {
		return canvas.progress;
	}

	static void setProgress(TidyCanvas canvas, int progress) {
		canvas.progress = progress;
	}

	static int getFileCount(TidyCanvas canvas) {
		return canvas.fileCount;
	}

	static String[] getFileNames(TidyCanvas canvas) {
		return canvas.fileNames;
	}

	static void setCurrentName(TidyCanvas canvas, String name) {
		canvas.currentName = name;
	}

	/**
	 * The flag parameter is not read; done always becomes true.
	 */
	static void markDone(TidyCanvas canvas, boolean flag) {
		canvas.done = true;
	}

	/**
	 * The flag parameter is not read; checking always becomes false.
	 */
	static void stopChecking(TidyCanvas canvas, boolean flag) {
		canvas.checking = false;
	}

	/**
	 * The value parameter is not read; filledWidth always becomes 0.
	 */
	static void resetFilledWidth(TidyCanvas canvas, int value) {
		canvas.filledWidth = 0;
	}

	static Timer getTimer(TidyCanvas canvas) {
		return canvas.timer;
	}

	/**
	 * The timer parameter is not read and nothing is cancelled here; the field simply becomes
	 * null.
	 */
	static void clearTimer(TidyCanvas canvas, Timer timer) {
		canvas.timer = null;
	}
}
