/*
 * Resizes the target window by how far the mouse has moved since the press. mousePressed saves the
 * screen point and the window size, mouseDragged adds the offset to that saved size, and
 * mouseReleased clears the start so that a drag without a press changes nothing.
 */
package org.ixleria.Listener;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Resizes a window as its resize corner is dragged; the minimum size of the window
 * is kept.
 */
public class WindowSizeListener extends MouseAdapter {
	private Window Target;
	private Point Start = null;
	private Dimension Size = null;
	
	public WindowSizeListener(Window target) {
		Target = target;
	}
	
	@Override
	public void mousePressed(MouseEvent evt) {
		Start = evt.getLocationOnScreen();
		Size = Target.getSize();
	}
	
	@Override
	public void mouseDragged(MouseEvent evt) {
		if (Start == null)
			return;
		
		Point now = evt.getLocationOnScreen();
		Dimension min = Target.getMinimumSize();
		// Each side is clamped to the minimum size: from a width of 400, a drag 50 pixels left
		// gives 350 unless the minimum width is larger.
		int width = Math.max(min.width, Size.width + now.x - Start.x);
		int height = Math.max(min.height, Size.height + now.y - Start.y);
		Target.setSize(width, height);
		Target.validate();
	}
	
	@Override
	public void mouseReleased(MouseEvent evt) {
		Start = null;
	}
}
