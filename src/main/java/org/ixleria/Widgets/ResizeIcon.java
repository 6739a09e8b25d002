package org.ixleria.Widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The grip drawn in the lower right hand corner of a resizable window: three
 * diagonal rows of dots.
 */
public class ResizeIcon implements Icon {
	private static final int SIZE = 12;
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		for (int row = 0; row < 3; row++) {
			for (int col = 2 - row; col < 3; col++) {
				int px = x + col * 4 + 1;
				int py = y + row * 4 + 1;
				g.setColor(Color.WHITE);
				g.fillRect(px + 1, py + 1, 2, 2);
				g.setColor(Color.GRAY);
				g.fillRect(px, py, 2, 2);
			}
		}
	}
	
	@Override
	public int getIconWidth() {
		return SIZE;
	}
	
	@Override
	public int getIconHeight() {
		return SIZE;
	}
}
