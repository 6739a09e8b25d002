package org.ixleria.Widgets;

import java.awt.Component;
import java.awt.Font;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer of the organiser tables that shows the active row, the one
 * playing in the queue, in bold.
 */
public class CustomColorRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	
	protected Map<String, String> Global;
	protected Integer Active = null;
	
	public CustomColorRenderer(Map<String, String> global) {
		Global = global;
	}
	
	/**
	 * @param active row to mark, null for none
	 */
	public void setActive(Integer active) {
		Active = active;
	}
	
	protected boolean isActive(int row) {
		return Active != null && Active == row;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int col) {
		super.getTableCellRendererComponent(table, value, selected, focus, row, col);
		setFont(getFont().deriveFont(isActive(row) ? Font.BOLD : Font.PLAIN));
		return this;
	}
}
