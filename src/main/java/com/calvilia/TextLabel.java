/*
 * Renders fixed text once into an image sized with AppUtil.smallFont, on a white background, and
 * wraps the image in a Sprite. Each paint redraws the text on that image in red or black, chosen
 * by the flag that setHighlighted sets. isHit tests pixel collision against a pointer sprite, and
 * getOwner returns the owning ListItem.
 */
package com.calvilia;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class TextLabel{
private String text;
private ListItem owner=null;
private Font font=null;
public int zOrder = 0;
public int index = 0;
private int originX = 0;
private int originY = 0;
public int textWidth;
public int textHeight;
private Image textImage = null;
private Graphics textGraphics = null;
private Sprite textSprite;
private boolean highlighted = false;
public TextLabel(ItemList list,String text,ListItem owner,int type){
	this.owner=owner;//所有者
	this.text=text;//内容
	zOrder = 3;//层次
	// The image is sized with AppUtil.smallFont, the font it is drawn with.
	font = AppUtil.smallFont;// 文本的基本属性
	textWidth = font.stringWidth(text);//内容的宽
	textHeight = font.getHeight();//内容的高
	textImage = Image.createImage(textWidth,textHeight);//将内容绘制到图片上
	textGraphics = textImage.getGraphics();
	textGraphics.setFont(AppUtil.smallFont);
	textGraphics.setColor(16777215);
	textGraphics.fillRect(0,0,textWidth,textHeight);
	textGraphics.setColor(0);
	textGraphics.drawString(text,0,0,Graphics.TOP|Graphics.LEFT);
	textSprite = new Sprite(textImage);//将内容绘制到图片上
}
//绘制文字
public final void paint(Graphics g){	
	// The text is redrawn at the same spot, so the new colour covers the old glyphs without
	// clearing the image.
	if(highlighted){
		textGraphics.setColor(255,0,0);
	}else{
		textGraphics.setColor(0);
	}
	textGraphics.drawString(text,0,0,Graphics.TOP|Graphics.LEFT);
	textSprite.setImage(textImage,textWidth,textHeight);
	textSprite.paint(g);
}
public final void setPosition(int x,int y){
	textSprite.setPosition(x,y);
}
//判断点是否选中sprite
public final boolean isHit(Sprite pointSprite){
	// The mutable image is opaque, so the whole text rectangle counts as a hit.
	return textSprite.collidesWith(pointSprite,true);
}

static ListItem getOwner(TextLabel label){
	return label.owner;
}

static void setHighlighted(TextLabel label,boolean highlighted){
	label.highlighted = highlighted;
}
}
