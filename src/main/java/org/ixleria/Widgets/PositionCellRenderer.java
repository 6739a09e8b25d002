/*
 * Renders the queue position column, keeping the base class's bold active row and adding the play
 * icon to it.
 */
package org.ixleria.Widgets;

import java.awt.Component;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JTable;

import org.ixleria.Lyra;

/**
 * Shows the position of each queue entry, with the play icon on the active one.
 */
public class PositionCellRenderer extends CustomColorRenderer {
	private static final long serialVersionUID = 1L;
	
	private ImageIcon Playing;
	
	public PositionCellRenderer(Map<String, String> global) {
		super(global);
		Playing = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Playback-Play")));
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int col) {
		// The model value is ignored and the row index shown from one, so row 0 shows "1".
		super.getTableCellRendererComponent(table, Integer.toString(row + 1), selected, focus, row, col);
		// The icon is cleared on every other row because the same component paints each cell.
		setIcon(isActive(row) ? Playing : null);
		return this;
	}
}
