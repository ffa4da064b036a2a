/*
 * Builds a list window from the resource /<type>.txt. Each non-empty trimmed line becomes a
 * ListItem, paired with a TextLabel showing name, type and size, and laid out in 28 px rows.
 * onPointer first checks the title-bar buttons and otherwise picks a row, storing the outcome in
 * pendingAction. onSelect later carries that outcome out: close, minimise, or open the row's url
 * through the MIDlet's platform request and schedule a repaint task 500 ms later.
 */
package com.calvilia;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * 游戏和管理器窗口：列出 /<type>.txt 中的记录，每行一条，属性写作 key="value"。
 * 选中一行时用平台请求打开它的url。
 */
public final class AppListMenu extends BaseMenu {
	private ItemList list = new ItemList();
	private TextLabel selectedLabel = null;
	private TextLabel pressedLabel = null;
	/** 1 关闭，20 最小化，2 选中一行，0 无 */
	private int pendingAction = 0;
	private int rowHeight = 28;

	public AppListMenu(String title, ImageResources assets, MainCanvas canvas, AppConfig config, String type) {
		super(title, assets, canvas, config);
		Vector records = readRecords("/" + type + ".txt");
		int size = records.size();
		for (int i = 0; i < size; i++) {
			ListItem item = new ListItem(this, (String) records.elementAt(i));
			TextLabel label = new TextLabel(list, item.name + "  " + item.type + "  " + item.size, item, 0);
			// Row i starts at y = 22 + 28·i, with the item at x 5 and its label centred in a 24 px
			// band. Row 2 has y 78, so a 12 px tall label goes at y 84.
			int y = 22 + i * rowHeight;
			item.setPosition(5, y);
			label.setPosition(35, y + (24 - label.textHeight) / 2);
			list.addLabel(label);
		}
	}

	/**
	 * The file is read byte by byte and decoded as UTF-8 before any line is added. Any failure
	 * during reading therefore returns an empty vector.
	 */
	private Vector readRecords(String path) {
		Vector records = new Vector();
		try {
			InputStream is = getClass().getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while ((b = is.read()) >= 0) {
				out.write(b);
			}
			is.close();
			String text = new String(out.toByteArray(), "UTF-8");
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				// trim also drops a trailing '\r', so CRLF files give the same records, and blank
				// lines are skipped.
				String line = text.substring(start, end).trim();
				if (line.length() > 0) {
					records.addElement(line);
				}
				start = end + 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return records;
	}

	/**
	 * 读出记录中 key="value" 的值，没有该属性时返回空串。
	 */
	public final String getAttribute(String record, String key) {
		String pattern = key + "=\"";
		int start = record.indexOf(pattern);
		// A match counts only at the record start or after a space, so a short key cannot match
		// the tail of a longer one. For key c, both pic=" and sc=" are skipped, and the result is
		// empty.
		while (start > 0 && record.charAt(start - 1) != ' ') {
			start = record.indexOf(pattern, start + 1);
		}
		if (start < 0) {
			return "";
		}
		start += pattern.length();
		int end = record.indexOf('"', start);
		// A value with no closing quote runs to the end of the record.
		return end < 0 ? record.substring(start) : record.substring(start, end);
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final void drawScreen(Graphics g) {
		super.drawScreen(g);
		int color = g.getColor();
		if (active && pressedLabel != null) {
			g.setColor(0x3399ff);
			// The pressed row's band starts 2 px above the row and spans the window width less 2
			// px on each side.
			g.fillRect(2, 22 + pressedLabel.index * rowHeight - 2, width - 4, rowHeight);
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			// Items are painted before the label list, so labels lie on top.
			TextLabel.getOwner(list.labelAt(i)).paint(g);
		}
		list.paint(g);
		g.setColor(color);
	}

	public final void onPointer(Sprite pointer) {
		// The selection is cleared on every pointer move, and pendingAction becomes 2 only when a
		// row is actually under the pointer.
		selectedLabel = null;
		pendingAction = titleBarAction(pointer);
		if (pendingAction == 0) {
			selectedLabel = list.pick(pointer);
			pendingAction = selectedLabel != null ? 2 : 0;
		}
	}

	public final void onSelect() {
		if (pendingAction == 1) {
			// Close differs from minimise only in clearing active before returning to the desktop.
			active = false;
			onBack();
		} else if (pendingAction == 20) {
			onBack();
		} else if (pendingAction == 2) {
			pressedLabel = selectedLabel;
			setActive(true);
			try {
				canvas.midlet.platformRequest(TextLabel.getOwner(pressedLabel).url);
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			// A new Timer is created for every selected row.
			new Timer().schedule(new RepaintTask(this), 500);
		}
	}
}
