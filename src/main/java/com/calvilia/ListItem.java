/*
 * Holds one list record's attributes, read in the constructor through AppListMenu.getAttribute
 * under short keys, together with its icon. The icon is loaded from the resource "/" + picture +
 * ".png" and wrapped in a Sprite, which hitTest, setPosition and paint use. scaleImage is a
 * separate static nearest-neighbour resize.
 */
package com.calvilia;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ListItem {
	public String itemId;
	public String name;
	public String type;
	public String picture;
	public String size;
	public String rating;
	public Image icon;
	public String speed;
	public String score;
	public String url;

	private Sprite sprite;

	public ListItem() {

	}

	// scale image to any size
	public static Image scaleImage(Image src, int dest_width, int dest_height,
			int n) {
		// Each destination pixel copies the source pixel at proportional coordinates, with no
		// blending; shrinking 100 to 50 pixels wide maps dest_x 10 to source x 20. The result
		// keeps the alpha channel.
		int src_width = src.getWidth();
		int src_height = src.getHeight();
		Image tmp = null;
		int[] dest = new int[dest_width * dest_height];
		int[] srcc;
		int dest_y;
		int dest_x;

		srcc = new int[src.getWidth() * src.getHeight()];
		src.getRGB(srcc, 0, src.getWidth(), 0, 0, src.getWidth(),
				src.getHeight());

		for (dest_y = 0; dest_y < dest_height; dest_y++) {
			for (dest_x = 0; dest_x < dest_width; dest_x++) {
				dest[dest_x + dest_y * dest_width] = srcc[(dest_x * src_width)
						/ dest_width + ((dest_y * src_height) / dest_height)
						* src_width];
			}
		}

		tmp = Image.createRGBImage(dest, dest_width, dest_height, true);
		dest = null;
		srcc = null;
		return tmp;
	}

	/**
	 * Every field is first set to "" (icon to null), then overwritten by the attribute lookups.
	 */
	public ListItem(AppListMenu menu, String record) {
		itemId = "";
		name = "";
		type = "";
		picture = "";
		size = "";
		rating = "";
		icon = null;
		speed = "";
		score = "";
		url = "";
		itemId = menu.getAttribute(record, "id");
		name = menu.getAttribute(record, "n");
		picture = menu.getAttribute(record, "pic");
		type = menu.getAttribute(record, "t");
		size = menu.getAttribute(record, "s");
		rating = menu.getAttribute(record, "r");
		url = menu.getAttribute(record, "url");
		speed = menu.getAttribute(record, "sp");
		score = menu.getAttribute(record, "sc");

		// If the resource can't be read, the stack trace is printed and icon stays null.
		try {
			icon = Image.createImage("/" + picture + ".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		sprite = new Sprite(icon);
	}

	/**
	 * Returns 2 when s overlaps the icon at pixel level, otherwise -1.
	 */
	public int hitTest(Sprite s) {
		int result = -1;
		if (s.collidesWith(sprite, true)) {
			result = 2;
		}
		return result;
	}

	/**
	 * The sprite goes to column 5 and the given row y.
	 */
	void setPosition(int x, int y) {
		sprite.setPosition(5, y);
	}

	void paint(Graphics g) {
		sprite.paint(g);
	}
}
