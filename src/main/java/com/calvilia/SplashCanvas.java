/*
 * Shows a full-screen boot splash: a GIF decoded by GameScreen plays frame by frame under a
 * "Starting Windows 7" caption with cycling dots. When sound is on, a start-sound Player is also
 * prepared. The constructor builds the ImageResources and MainCanvas, starts this object's thread
 * and schedules a MediaTask. run and paint share index, frameImage, previousTime and running
 * across threads: run fetches the frame and its delay, and paint advances index and stops the loop
 * after the last frame. Static accessors expose this state to other classes in the package.
 */
package com.calvilia;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SplashCanvas extends Canvas implements Runnable{
	private int count;
	private int index;
	private GameScreen animator;
	/**
	 * Written by paint on the UI thread and read by the run loop, hence volatile.
	 */
	private volatile boolean running=true;
	private long time;
	/**
	 * Set at each paint; run repaints only once the current frame's delay has passed since then.
	 */
	private long previousTime;
	private VComputer app;
	/** 显示界面 */
	private MainCanvas desktop=null;
	private ImageResources resources = null;
	private int canvasWidth;
	private int canvasHeight;
	private int textWidth;
	private Timer timer = new Timer();
	private Player player=null;
	private StringBuffer dots=null;
	private int splashDelay = 10;
	private Image frameImage;

public SplashCanvas(VComputer midlet){
	super.setFullScreenMode(true);
	app = midlet;
	resources = new ImageResources();
	desktop = new MainCanvas(app,resources);
	canvasWidth = getWidth();
	canvasHeight = getHeight();
	dots=new StringBuffer(".");
	animator = new GameScreen();
	animator.load(this.getClass().getResourceAsStream("/11.gif") );
	index = 0;
	count = animator.getFrameCount();
	textWidth = AppUtil.smallFont.stringWidth("Starting Windows 7");
	new Thread(this).start();
	// The MediaTask first runs after 3000 ms, then every 500 ms.
	timer.schedule(new MediaTask(this),3000,500);	
}
public final void run(){
	// The player is only realized here, not started.
	if(app.soundEnabled){
		InputStream inputStream =this.getClass().getResourceAsStream("/start.wav");
		try {
			player = Manager.createPlayer(inputStream,"audio/x-wav");
			player.realize();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e1) {
			e1.printStackTrace();
		}
	}
	// This loop busy-polls until paint wraps past the last frame and clears running. Each repaint
	// is followed by a sleep of the current frame's delay.
	while(running)
	 {
		 long starttime=System.currentTimeMillis();
		 frameImage=animator.getFrame(index);
		 time=animator.getDelay(index);
		 if(starttime-previousTime>=time){
			 repaint();
			 try {
				 Thread.sleep(time);
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
		 }
	 }
	
}
public final void  paint(Graphics g){
	g.setColor(0);
	g.fillRect(0,0,canvasWidth,canvasHeight);
	previousTime=System.currentTimeMillis();
	//每次执行都加一
	index++;
	//当执行到动画帧数的时候重新开始并停止动画
	if(index>=count){
		index = 0;
		running = false;
	}
	// The dot count cycles between 1 and 3 with index. The last line of paint trims the buffer
	// back to one dot.
	for(int z=0;z<index%3;z++){
		dots.append(".");
	}
	if(frameImage!=null){
		g.drawImage(frameImage,canvasWidth/2,canvasHeight/2-10,Graphics.VCENTER|Graphics.HCENTER);		
	}
	g.setColor(16777215);
	g.drawString("Starting Windows 7",canvasWidth/2,(canvasHeight+100)/2,Graphics.TOP|Graphics.HCENTER);
	// The dots start 4 px right of the centred caption's right edge: width 240 and textWidth 120
	// give 184.
	g.drawString(dots.toString(),(canvasWidth+textWidth)/2+4,(canvasHeight+100)/2,Graphics.TOP|Graphics.LEFT);
	dots.delete(1,dots.length());
}

static boolean isRunning(SplashCanvas splash){
	return splash.running;
}

static int getSplashDelay(SplashCanvas splash){
	return splash.splashDelay;
}

static Player getPlayer(SplashCanvas splash){
	return splash.player;
}

static Timer getTimer(SplashCanvas splash){
	return splash.timer;
}

static VComputer getApp(SplashCanvas splash){
	return splash.app;
}

static MainCanvas getDesktop(SplashCanvas splash){
	return splash.desktop;
}

/**
 * The animator argument is ignored; the field is simply nulled.
 */
static void clearAnimator(SplashCanvas splash,GameScreen animator){
	splash.animator = null;
}

static void clearFrameImage(SplashCanvas splash,Image image){
	splash.frameImage = null;
}

static void setSplashDelay(SplashCanvas splash,int splashDelay){
	splash.splashDelay = splashDelay;
}
}
