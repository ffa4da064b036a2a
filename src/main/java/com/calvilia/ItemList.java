/*
 * Keeps the labels of a list window in order. addLabel gives each label its position as its index,
 * which callers use to work out its row. pick highlights at most one label, the first one whose
 * text or owning item is under the pointer, and clears every other label's highlight.
 */
package com.calvilia;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * 列表窗口的文字标签表。
 *
 */
final class ItemList {
	private Vector labels = new Vector();

	final void addLabel(TextLabel label) {
		label.index = labels.size();
		labels.addElement(label);
	}

	final int size() {
		return labels.size();
	}

	final TextLabel labelAt(int i) {
		return (TextLabel) labels.elementAt(i);
	}

	/**
	 * 高亮光标下的标签并返回它，没有时返回null。
	 */
	final TextLabel pick(Sprite pointer) {
		TextLabel hit = null;
		for (int i = 0; i < labels.size(); i++) {
			TextLabel label = labelAt(i);
			// Once a label has matched, no later label can. The owner counts as hit when its
			// hitTest returns 2.
			boolean over = hit == null
					&& (label.isHit(pointer) || TextLabel.getOwner(label).hitTest(pointer) == 2);
			TextLabel.setHighlighted(label, over);
			if (over) {
				hit = label;
			}
		}
		return hit;
	}

	final void paint(Graphics g) {
		for (int i = 0; i < labels.size(); i++) {
			labelAt(i).paint(g);
		}
	}
}
