/*
 * Holds a desktop or menu icon: a sprite, an optional label underneath, and a selection frame. The
 * first constructor is for program icons and sets both appId and type to the given value. The
 * second is for file icons and sets visibility. Both start path equal to name.
 */
package com.calvilia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 图标类：图片精灵加文字标签，用于桌面和菜单。
 *
 */
public final class Icon {
	public Sprite sprite;
	public boolean selected = false;
	/** 打开图标时进入的模式 */
	public int appId;
	/** 文件图标的类型：10 图片，11 音频，12 文本，13 视频 */
	public int type;
	public String name;
	/** 文件图标的文件URL */
	public String path;
	public int recordId = 0;
	private boolean showLabel;

	public Icon(Image image, String name, int appId, boolean showLabel) {
		// path starts as a copy of the name.
		this(image, name, showLabel, true);
		this.appId = appId;
		this.type = appId;
	}

	public Icon(Image image, String name, boolean showLabel, boolean visible) {
		sprite = new Sprite(image);
		sprite.setVisible(visible);
		this.name = name;
		this.path = name;
		this.showLabel = showLabel;
	}

	public final void setPosition(int x, int y) {
		sprite.setPosition(x, y);
	}

	/**
	 * 画图标，选中时加框；标签只显示最后一个'/'之后的文字。
	 */
	public final void draw(Graphics g) {
		int color = g.getColor();
		int x = sprite.getX();
		int y = sprite.getY();
		sprite.paint(g);
		if (selected) {
			g.setColor(0xffffff);
			// The frame sits one pixel outside the sprite.
			g.drawRect(x - 1, y - 1, sprite.getWidth() + 1, sprite.getHeight() + 1);
		}
		if (showLabel) {
			g.setFont(AppUtil.smallFont);
			g.setColor(0);
			g.drawString(name.substring(name.lastIndexOf('/') + 1), x + sprite.getWidth() / 2,
					y + sprite.getHeight(), Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(color);
	}

	public final boolean hitTest(Sprite pointer) {
		return sprite.collidesWith(pointer, true);
	}

	public final String getName() {
		return name;
	}

	public final String getPath() {
		return path;
	}
}
