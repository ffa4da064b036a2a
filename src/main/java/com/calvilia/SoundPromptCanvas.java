/*
 * Full-screen start-up question that asks whether to enable sound, answered with two buttons.
 * selectedIndex holds the choice: 2 for the left yes button, 1 for the right no button. paint
 * draws the selected button in bright green. Arrow keys move the choice and fire commits it, while
 * a tap inside either button commits at once. Committing writes the MIDlet's soundEnabled flag and
 * replaces this canvas with a new SplashCanvas.
 */
package com.calvilia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * 声音开关提示画布类。
 *
 */
public final class SoundPromptCanvas extends Canvas {
	
	private int
		width,
		height,
		selectedIndex = 2,
		buttonWidth = 40,
		buttonHeight = 30,
		charWidth,
		fontHeight;
	private VComputer midlet;
	
	/**
	 * 构造器。
	 * @param midlet VComputer对象
	 */
	public SoundPromptCanvas(VComputer midlet){
		this.setFullScreenMode(true);
		
		this.midlet = midlet;
		// The size is read after switching to full-screen mode and then kept fixed; both paint and
		// the tap test use these cached values.
		width = this.getWidth();
		height = this.getHeight();
		
		charWidth = AppUtil.smallFont.stringWidth("字");
		fontHeight = AppUtil.smallFont.getHeight();
	}
	
	/**
	 * 画声音提示界面。
	 * @param g 画布的图形上下文
	 */
	public final void paint(Graphics g){
		//画背景。
		g.setColor(0x0);
		g.fillRect(0, 0, width, height);
		g.setColor(0xffffff);
		
		//画提示信息。
		g.drawString("是否开启声音？", width / 2, height / 2 - 30, Graphics.HCENTER | Graphics.BOTTOM);

		// 绘制按钮。
		g.setColor(188, 85, 29);
		// Buttons are 40 by 30 with a 20 pixel gap at the centre: at width 240 yes spans x 70 to
		// 110 and no spans x 130 to 170.
		g.drawRect(width / 2 - buttonWidth - 10, height / 2, buttonWidth, buttonHeight);
		g.drawRect(width / 2 + 10, height / 2, buttonWidth, buttonHeight);
		if (selectedIndex == 2) 
			g.setColor(0, 200, 0);
		else
			g.setColor(0, 95, 0);
		g.fillRect(width / 2 - buttonWidth - 9, height / 2 + 1, buttonWidth - 2, buttonHeight - 2);
		if (selectedIndex == 1) 
			g.setColor(0, 200, 0);
		else
			g.setColor(0, 95, 0);
		g.fillRect(width / 2 + 11, height / 2 + 1, buttonWidth - 2, buttonHeight - 2);
		
		g.setColor(0xffffff);
		g.drawString("是", 
			width / 2 - buttonWidth - 10 + (buttonWidth - charWidth) / 2, 
			height / 2 + (buttonHeight  - fontHeight) / 2, 
			0);
		g.drawString("否", 
			width / 2 + 10 + (buttonWidth - charWidth) / 2, 
			height / 2 + (buttonHeight  - fontHeight) / 2, 
			0);
	}
	
	public final void keyPressed(int keyCode){
		switch(this.getGameAction(keyCode)){
		case Canvas.LEFT:
			if (selectedIndex == 1) selectedIndex = 2;
			break;
			
		case Canvas.RIGHT:
			if (selectedIndex == 2) selectedIndex = 1;
			break;
		case Canvas.FIRE:
			if (selectedIndex == 2) {
				midlet.soundEnabled = true;
			} else {
				midlet.soundEnabled = false;	
			}
			
			SplashCanvas splashCanvas = new SplashCanvas(midlet);
			Display.getDisplay(midlet).setCurrent(splashCanvas);
			break;
			
		default:
			break;
		}
		this.repaint();
	}
	
	/**
	 * 事件：按下指针。
	 * @param x 按下指针的x坐标
	 * @param y 按下指针的y坐标
	 */
	public final void pointerPressed(int x, int y){
		int yesX = width / 2 - buttonWidth - 10;
		int noX = width / 2 + 10;
		int buttonY = height / 2;

		// The comparisons are strict, so a tap on a button's outline pixel does not count, and a
		// tap outside both buttons only repaints.
		if (x > yesX && x < yesX + buttonWidth && y > buttonY && y < buttonY + buttonHeight) {
			midlet.soundEnabled = true;
			SplashCanvas splashCanvas = new SplashCanvas(midlet);
			Display.getDisplay(midlet).setCurrent(splashCanvas);
		}
		if (x > noX && x < noX + buttonWidth && y > buttonY && y < buttonY + buttonHeight) {
			midlet.soundEnabled = false;
			SplashCanvas splashCanvas = new SplashCanvas(midlet);
			Display.getDisplay(midlet).setCurrent(splashCanvas);
		}	

		this.repaint();
	}
}
