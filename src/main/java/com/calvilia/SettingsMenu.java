/*
 * Shows the help text in a window. The text is wrapped once, at construction, to the window width
 * less 10 px, then drawn from y 24 with line spacing of font height plus 2. Pointer moves only
 * check the title-bar buttons, and onSelect acts on the last result.
 */
package com.calvilia;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * 帮助窗口。
 *
 */
public final class SettingsMenu extends BaseMenu {

	private static final String HELP_TEXT = "欢迎使用手机电脑。\n"
			+ "方向键移动鼠标，按住不放可连续移动，也可以用触摸笔点击。\n"
			+ "在图标上按确定键打开程序。\n"
			+ "右软键打开右键菜单：打开、资源管理器、删除图标、关闭。\n"
			+ "左软键打开开始菜单，选择关机可退出程序。\n"
			+ "在我的电脑中可以浏览文件，把文件添加到桌面或播放列表。\n"
			+ "在个性化中可以设置鼠标、壁纸和查看系统属性。";

	private Vector lines;
	/** 1 关闭，20 最小化，0 无 */
	private int pendingAction = 0;

	public SettingsMenu(ImageResources assets, MainCanvas canvas, AppConfig config) {
		super("帮助", assets, canvas, config);
		lines = AppUtil.wrapText(AppUtil.smallFont, HELP_TEXT, width - 10);
	}

	public final void drawScreen(Graphics g) {
		super.drawScreen(g);
		int color = g.getColor();
		g.setFont(AppUtil.smallFont);
		g.setColor(0);
		int lineHeight = AppUtil.smallFont.getHeight() + 2;
		// If wrapping returned null, only the frame is drawn.
		int size = lines == null ? 0 : lines.size();
		for (int i = 0; i < size; i++) {
			g.drawString((String) lines.elementAt(i), 5, 24 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(color);
	}

	public final void onPointer(Sprite pointer) {
		pendingAction = titleBarAction(pointer);
	}

	public final void onSelect() {
		if (pendingAction == 1) {
			active = false;
		}
		// Close (1) and minimise (20) both return to the desktop, but only close clears active.
		if (pendingAction > 0) {
			onBack();
		}
	}
}
