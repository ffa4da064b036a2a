/*
 * Holds the shared icon list and wallpaper of a desktop screen, lays the icons out in columns and
 * draws them, and runs a four-row context menu. The constructor reads the wallpaper path from
 * record 1 of the "VComputer" store, writing a default path when that read fails. It then starts
 * an ImageLoader for that path and adds nine built-in icons. paint stores the Graphics it is
 * given, and pickIcon draws its highlight on that stored Graphics, so paint must run before
 * pickIcon. showMenu places and shows the menu, pickIcon tracks the hovered row from the pointer's
 * y, and runMenuAction carries out that row.
 */
package com.calvilia;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Desktop {
/** 图标列表 */
private static Vector icons = new Vector();

/**
 * Static and null until setWallpaper runs; paint leaves just the black fill while it is null.
 */
private static Image wallpaper = null;

private ImageResources resources;
public Icon selectedIcon;
/**
 * Index in icons of the icon last hit by pickIcon; runMenuAction's delete removes the element at
 * this index.
 */
private int selectedMenuItemIndex = -1;
private static int screenHeight;
/**
 * Computed from the width, e.g. 240 px gives 5; paint starts a new column only once rowCount
 * exceeds it, so each column holds defaultRowCount + 1 icons (6 here).
 */
private int defaultRowCount;
private static int screenWidth;
public boolean isMenuVisible = false;
private int menuItemCount = 4;
private int menuX;
private int menuY;
private int menuWidth = 65;
private int menuHeight = 70;
/**
 * Hovered menu row, or -1 for none; pickIcon sets it, paint outlines it and runMenuAction switches
 * on it.
 */
private int menuItem = 0;
private int menuItemHeight = 16;
private MainCanvas canvas;
/** 屏幕的画笔 */
private Graphics graphics;
/** 选中的菜单 */
private Image selectedMenuImage = null;
private Image menuImage = null;
/**
 * 桌面构造器,绘制桌面图标
 */
public Desktop(VComputer midlet,MainCanvas canvas,AppConfig config,ImageResources res){
	this.canvas = canvas;
	this.resources = res;
	this.overlay = config;
	screenWidth = canvas.getWidth();
	screenHeight = canvas.getHeight();
	defaultRowCount = screenWidth / 45;
	// If record 1 can't be read, for instance in an empty store where getRecord throws
	// InvalidRecordIDException (a RecordStoreException), the default path is appended, so a fresh
	// store gets it as its first record.
	RecordStore rs = RecordStoreUtil.openStore("VComputer");
	byte[] bs;
	try {
		bs = rs.getRecord(1);
		// ImageLoader runs on its own thread, so early paints may find wallpaper still null.
		new ImageLoader(this,new String(bs)).start();
	} catch (RecordStoreException e) {
		RecordStoreUtil.appendRecord(rs,"/wp1.jpg".getBytes());
		new ImageLoader(this,"/wp1.jpg").start();
	}
	RecordStoreUtil.closeStore(rs);
	// The third argument is the appId that pickIcon returns and runMenuAction passes to
	// canvas.setMode; these built-ins use 1–9, so none of them passes the delete check, which
	// accepts only 10–13.
	icons.addElement(new Icon(ImageResources.getImageByName("mycomputer"), "我的电脑",1,true));
	icons.addElement(new Icon(ImageResources.getImageByName("indiv"),"个性化",2,true));
	icons.addElement(new Icon(ImageResources.getImageByName("ie"),"互联网", 8,true));
	icons.addElement(new Icon(ImageResources.getImageByName("player"),"播放器", 3,true));
	icons.addElement(new Icon(ImageResources.getImageByName("mail"),"短信",9,true));
	icons.addElement(new Icon(ImageResources.getImageByName("game"),"游戏", 4,true));
	icons.addElement(new Icon(ImageResources.getImageByName("manager"),"管理器", 5,true));
	icons.addElement(new Icon(ImageResources.getImageByName("memory"),"内存整理", 6,true));
	icons.addElement(new Icon(ImageResources.getImageByName("userHelper"), "帮助",7,true));
}

/**
 * A null icon is ignored; others go after the built-ins and take the next layout slot in paint.
 */
public static void addIcon(Icon icon){
	if(icon!=null){
	    icons.addElement(icon);
	}
}

private AppConfig overlay;

/**
 * 选择图标或者右键菜单,可选择的图标有个性化,资源管理器,内存整理,我的电脑等
 */
public final int pickIcon(Sprite pointSprite) {
	// A frame drawn while no snapshot is kept becomes the snapshot, so it is drawn without hit
	// testing and its highlight; every later frame tests the icons.
	if(canvas.snapshot==null){
		return -1;
	}
	// The first hit icon is marked selected, remembered with its index, outlined with a 52×34
	// rounded box offset (-16, -1) from its sprite, and its appId returned. Icons tested before
	// the hit are cleared; icons after it are not visited. With no hit the result is -1 and
	// selectedIcon is null.
	if(!isMenuVisible){
		int size = icons.size();
	    for (int i = 0; i < size; i++) {
	        Icon  icon = (Icon) icons.elementAt(i);
	        if (icon.hitTest(pointSprite)) {
	            icon.selected = true;
	            selectedIcon = icon;
	            selectedMenuItemIndex = i;
	            graphics.setColor(193,255,255);
	            graphics.drawRoundRect(icon.sprite.getX()-16,icon.sprite.getY()-1, 52,34,6,6);
	            return icon.appId;
	        }else{
	            icon.selected = false;
	            selectedIcon = null;
	        }
	    }
	    return -1;
	}
	// Rows are menuItemHeight tall from menuY, with strict bounds. With menuY = 100, y = 120
	// misses row 0 (100–116) and lands in row 1 (116–132), so menuItem = 1. y = 116 satisfies
	// neither row, leaving -1. This branch always returns -1.
	int y = pointSprite.getY();
	int top = menuY;
	for(int i=0;i<menuItemCount;i++){
		if(y>top&&y<top+menuItemHeight){
			menuItem=i;
			break;
		}else{
			menuItem = -1;
		}
		top+=menuItemHeight;
	}
	return -1;
}
/**
 * 绘制桌面,菜单可见时绘制右键弹出菜单
 */
public final void paint(Graphics graphics){
	// Kept so that pickIcon can draw its highlight on the same Graphics.
	this.graphics = graphics;
	// Without a snapshot the desktop is rebuilt. It is filled black, the wallpaper is centred, and
	// the icons run down columns from (20, 10), 45 px apart, each new column 55 px to the right.
	if(canvas.snapshot==null){
		int rowCount = 0;
		int x = 20,y = 10;
		int oldColor = graphics.getColor();
		graphics.setColor(0,0,0);
		graphics.fillRect(0,0,screenWidth,screenHeight);
		if(wallpaper != null){
			//绘制桌面背景
			graphics.drawImage(wallpaper,screenWidth/2,screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
		}
		graphics.setColor(oldColor);
		int size = icons.size();
		for(int i=0;i<size;i++){
			Icon  icon = (Icon) icons.elementAt(i);
	        icon.setPosition(x,y);
	        icon.draw(graphics);
	        rowCount++;
	        y+=45;
	        if(rowCount > defaultRowCount){
	        	rowCount = 0;
	        	x+=55;
	        	y=10;
	        }
		}
	}else{
		// The snapshot covers the whole screen, replacing wallpaper and icons.
		graphics.drawImage(canvas.snapshot,0,0,Graphics.TOP|Graphics.LEFT);
	}
	if(isMenuVisible){
		// Each menu image is built once and reused. The two differ only in the colour of "打开":
		// white here, grey (11184810) in menuImage, which is shown when no icon is selected.
		if(selectedMenuImage == null){
			selectedMenuImage = Image.createImage(menuWidth,menuHeight);
			Graphics menuGraphics = selectedMenuImage.getGraphics();
			menuGraphics.setColor(60,60,60);
			menuGraphics.fillRect(0,0,menuWidth,menuHeight);
			menuGraphics.setColor(110,110,110);
			menuGraphics.drawLine(0,menuHeight,menuWidth-1,menuHeight);
			menuGraphics.drawLine(menuWidth,0,menuWidth,menuHeight);
			BitmapFont.drawText("打开",menuGraphics,3,3,16777215);
			BitmapFont.drawText("资源管理器",menuGraphics,3,menuItemHeight+3,16777215);
			BitmapFont.drawText("删除图标",menuGraphics,3,(menuItemHeight*2)+3,16777215);
			BitmapFont.drawText("关闭",menuGraphics,3,(menuItemHeight*3)+3,16777215);
		}	
		if(menuImage == null){
			menuImage = Image.createImage(menuWidth,menuHeight);
			Graphics menuGraphics = menuImage.getGraphics();
			menuGraphics.setColor(60,60,60);
			menuGraphics.fillRect(0,0,menuWidth,menuHeight);
			menuGraphics.setColor(110,110,110);
			menuGraphics.drawLine(0,menuHeight,menuWidth-1,menuHeight);
			menuGraphics.drawLine(menuWidth,0,menuWidth,menuHeight);
			BitmapFont.drawText("打开",menuGraphics,3,3,11184810);
			BitmapFont.drawText("资源管理器",menuGraphics,3,menuItemHeight+3,16777215);
			BitmapFont.drawText("删除图标",menuGraphics,3,(menuItemHeight*2)+3,16777215);
			BitmapFont.drawText("关闭",menuGraphics,3,(menuItemHeight*3)+3,16777215);			
		}
		if(selectedIcon==null){
			graphics.drawImage(menuImage,menuX,menuY,Graphics.TOP|Graphics.LEFT);			
		}else {
			graphics.drawImage(selectedMenuImage,menuX,menuY,Graphics.TOP|Graphics.LEFT);
		}
		
		// Outlines row menuItem, menuItemHeight tall, inside the menu box.
		if(menuItem>=0){
			graphics.setColor(16777215);
			graphics.drawRoundRect(menuX+1,menuY+menuItem*menuItemHeight+1,menuWidth-2,menuItemHeight-1,5,5);			
		}
	}
	//遮罩层
	overlay.paint(graphics);
}

/**
 * 执行选中的菜单项
 */
public final void runMenuAction() {
	// Row 0 opens the selected icon's app and does nothing without one; row 1 opens mode 1; row 2
	// deletes; row 3 only hides the menu, with no repaint.
	switch(menuItem){
		case 0:
			if(selectedIcon!=null){
				canvas.setMode(selectedIcon.appId);//打开该应用
				isMenuVisible = false;
				canvas.repaint();
				menuItem = -1;
			}
			break;
		case 1:
			canvas.setMode(1);//打开资源管理器
			isMenuVisible = false;
			canvas.repaint();
			menuItem = -1;
			break;
		case 2:
			// Only icons with appId 10–13 can be deleted. Clearing the snapshot forces a full
			// repaint without the removed icon, and the icon's record is deleted from the store.
			if(selectedIcon!=null&&(selectedIcon.appId==11||selectedIcon.appId==13||selectedIcon.appId==10||selectedIcon.appId==12)){
				// This relies on selectedMenuItemIndex still matching selectedIcon's position in
				// icons.
				icons.removeElementAt(selectedMenuItemIndex);
				selectedMenuItemIndex = -1;
				menuItem = -1;
				isMenuVisible = false;
				canvas.snapshot=null;
				canvas.repaint();
				RecordStore rs = RecordStoreUtil.openStore("VComputer");
				// selectedIcon still refers to the removed icon here, so its recordId names the
				// record to delete.
				RecordStoreUtil.deleteRecord(rs,selectedIcon.recordId);
				RecordStoreUtil.closeStore(rs);
			}
			break;
		case 3:
			isMenuVisible = false;
			break;
	}
}
/**
 * Opens the menu above the pointer near the bottom, else just below it. With a height of 320 the
 * cutoff is 230: y = 250 gives menuY = 180, y = 200 gives 198. Horizontally, with a width of 240,
 * x = 200 exceeds 175 and is pinned to 173; smaller x gives x + 2. A repaint is requested only
 * when hiding.
 */
public final void showMenu(Sprite sprite,boolean isShow){
	int y = sprite.getY();
	if(y>screenHeight-menuHeight-20){
		menuY = y-menuHeight;
	}else{
		menuY = y-2;
	}
	int x = sprite.getX();
	if(x>screenWidth - menuWidth){
		menuX = screenWidth-menuWidth - 2;
	}else{
		menuX = x+2;
	}
	isMenuVisible = isShow;
	if(!isShow){
		canvas.repaint();
	}
}
/**
 * 将媒体文件信息保存到记录表
 */
public final void saveMediaInfo(){
	RecordStore rs = RecordStoreUtil.openStore("VComputer");
	// Stays empty for any appId other than 11 and 13.
	String dataType="";
	if(selectedIcon.appId==11){
		dataType="audio";
	}else if(selectedIcon.appId==13){
		dataType="vedio";
	}
	byte[] pathData = RecordStoreUtil.itemToBytes(selectedIcon.getName(),selectedIcon.path,dataType);
	// The returned record id is passed to the player screen as the key of this media entry.
	int key = RecordStoreUtil.appendRecord(rs,pathData);
	canvas.playerScreen.addItem(selectedIcon.getName(),selectedIcon.path,dataType,key);
	RecordStoreUtil.closeStore(rs);
	
	// Mode 3 is the same id the player icon uses.
	canvas.setMode(3);
}
/**
 * Record 1 holds the wallpaper path: it is updated when the store has any record and appended
 * otherwise. The image is scaled to the static screen size that the constructor set.
 */
public static void setWallpaper(Image image,String path){
	RecordStore rs = RecordStoreUtil.openStore("VComputer");
	int numRecords = RecordStoreUtil.getRecordCount(rs);
	if(numRecords>0){
		RecordStoreUtil.updateRecord(rs,1,path.getBytes());
	}else{
        RecordStoreUtil.appendRecord(rs,path.getBytes());
	}
	RecordStoreUtil.closeStore(rs);
	wallpaper  = ListItem.scaleImage(image,screenWidth,screenHeight,0);	
}

public final Icon getSelectedIcon() {
	return selectedIcon;
}
}
