/*
 * Draws a string in the small font with its top-left at the given point, leaving the Graphics'
 * font and colour changed.
 */
package com.calvilia;

import javax.microedition.lcdui.Graphics;

/**
 * 菜单文字。
 *
 */
public final class BitmapFont {

	public static void drawText(String text, Graphics g, int x, int y, int color) {
		g.setFont(AppUtil.smallFont);
		g.setColor(color);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
