/*
 * Renders a rating cell. A value that parses as an integer is drawn as a strip of marks, one per
 * step up to Constants.getMaxRating(), with the steps below the rating full and the rest empty.
 * Any other value shows the None icon; the base class still sets the text.
 */
package org.ixleria.Widgets;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;

import org.ixleria.Lyra;
import org.ixleria.Interface.Constants;

/**
 * Shows a rating as a row of full and empty marks up to the highest rating, and
 * the number beside them; an unrated song shows the no-rating mark.
 */
public class RatingCellRenderer extends CustomColorRenderer {
	private static final long serialVersionUID = 1L;
	
	private ImageIcon Full, Empty, None;
	
	public RatingCellRenderer(Map<String, String> global) {
		super(global);
		Full = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Rating-Full")));
		Empty = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Rating-Empty")));
		None = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Rating-None")));
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int col) {
		super.getTableCellRendererComponent(table, value, selected, focus, row, col);
		int rating;
		try {
			// A null value becomes "null" through String.valueOf and fails to parse, so empty
			// cells take the None branch.
			rating = Integer.parseInt(String.valueOf(value));
		} catch (NumberFormatException e) {
			setIcon(None);
			return this;
		}
		setIcon(new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				// Marks are placed one Full width apart; if the maximum were 5 and the rating 3,
				// steps 0 to 2 would be Full and steps 3 and 4 Empty.
				for (int count = 0; count < Constants.getMaxRating(); count++)
					(count < rating ? Full : Empty).paintIcon(c, g, x + count * Full.getIconWidth(), y);
			}
			
			public int getIconWidth() {
				// Counted in Full widths, the same step the painting uses, so layout reserves room
				// for the whole strip.
				return Full.getIconWidth() * Constants.getMaxRating();
			}
			
			public int getIconHeight() {
				return Full.getIconHeight();
			}
		});
		return this;
	}
}
