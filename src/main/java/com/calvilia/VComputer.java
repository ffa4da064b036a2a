/*
 * MIDlet entry point. Each call to startApp, including a resume after a pause, shows the sound
 * prompt, which stores its answer in the public soundEnabled flag. exitApp runs destroyApp(true)
 * and then notifyDestroyed.
 */
package com.calvilia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class VComputer extends MIDlet {

	private Display display;
	
	public boolean soundEnabled = true;
	
	public VComputer(){
		display = Display.getDisplay(this);
	}
	
	/**
	 * 程序入口。
	 */
	protected void startApp() {
		display.setCurrent(new SoundPromptCanvas(this));
	}
	
	protected void pauseApp() {}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {}

	public final void exitApp(){
		try {
			destroyApp(true);
			notifyDestroyed();
		} catch (MIDletStateChangeException e) { e.printStackTrace(); }
	}
}
