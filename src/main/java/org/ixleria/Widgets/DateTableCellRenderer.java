package org.ixleria.Widgets;

import java.util.Map;

/**
 * Shows a number of seconds in the given format, whose MMINS and MSECS stand for
 * the minutes and the seconds.
 */
public class DateTableCellRenderer extends CustomColorRenderer {
	private static final long serialVersionUID = 1L;
	
	private String Format;
	
	public DateTableCellRenderer(Map<String, String> global, String format) {
		super(global);
		Format = format;
	}
	
	@Override
	protected void setValue(Object value) {
		try {
			int seconds = Integer.parseInt(String.valueOf(value));
			setText(Format.replaceAll("MMINS", Integer.toString(seconds / 60))
					.replaceAll("MSECS", String.format("%02d", seconds % 60)));
		} catch (NumberFormatException e) {
			super.setValue(value);
		}
	}
}
