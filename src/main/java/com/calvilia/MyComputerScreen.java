package com.calvilia;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * 我的电脑
 *
 */
public final class MyComputerScreen extends BaseMenu {

	private int state = 0;
	private FileBrowser fileBrowser;
	private int nextState = 1;
	//设备是否支持文件操作的api
	private String fileApiVersion = null;
	private int screenWidth;
	/** Switches back to the desktop after the notice; one at a time, however often paint runs. */
	private Thread noticeThread = null;
	public MyComputerScreen(ImageResources resources, MainCanvas canvas,Display display, AppConfig appConfig) {
		super("我的电脑", resources, canvas, appConfig);
		screenWidth = canvas.getWidth();
		this.fileBrowser = new FileBrowser(canvas,display,resources);
		// This is null when the device lacks the FileConnection API, and paint then shows a notice
		// and returns to the desktop.
		fileApiVersion = System.getProperty("microedition.io.file.FileConnection.version");
	}

	public final void paint(Graphics g) {
		super.drawScreen(g);
		if(fileApiVersion==null){
			g.drawString("对不起！您的手机系统不支持文件操作！",screenWidth/2,100,Graphics.BOTTOM|Graphics.HCENTER);
			if (noticeThread == null) {
				noticeThread = new Thread() {
					public void run() {
						try {
							// The notice stays visible for 2 s before the mode switch, off the UI
							// thread.
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						noticeThread = null;
						canvas.setMode(0);
						canvas.repaint();
					}
				};
				noticeThread.start();
			}
		}else{
			active = true;
			setTitle("我的电脑-"+fileBrowser.getCurrentDir());
			fileBrowser.paint(g);	
			/** 绘制状态图标 */
			statusBar.paint(g);
		}
	}

	public final void goBack() {
		fileBrowser.onBack();		
	}
	/**
	 * When the sprite is over either button, it is not passed on to the file browser. The minimize
	 * button has priority because its state 20 overrides the close state.
	 */
	public final void checkCollision(Sprite sprite,Graphics g){//拖动或翻页的sprite
		//关闭按钮
		boolean close = exitIcon.collidesWith(sprite,true);
		boolean minimize = minimizeIcon.collidesWith(sprite,true);
		if(close){
			//如果已经选中该状态,就是显示的是选中的图标
			state=nextState;
			exitIcon.setFrame(1);
		}else{
			exitIcon.setFrame(0);
			state=0;
		}
		if(minimize){
			//如果已经选中该状态,就是显示的是选中的图标
			minimizeIcon.setFrame(1);
			state=20;
		}else{
			minimizeIcon.setFrame(0);
		}
		if(!close&&!minimize){
			fileBrowser.handlePointer(sprite);
		}
	}
	public final void handleAction(){
		if(state==nextState){
			canvas.setMode(0);
			active = false;
			canvas.repaint();
		}else if(state==20){
			canvas.setMode(0);
			canvas.repaint();
		}else {
			fileBrowser.fire();
		}
	}
	public final boolean openSelectedFolder(){
		// A press on the close or minimize button opens no folder.
		return state == 0 && fileBrowser.openSelectedFolder();
	}
}
