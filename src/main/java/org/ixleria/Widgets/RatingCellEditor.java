package org.ixleria.Widgets;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

import org.ixleria.Interface.Constants;

/**
 * Edits a rating by picking a number from 0 up to the highest rating.
 */
public class RatingCellEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;
	
	public RatingCellEditor() {
		super(new JComboBox<Integer>());
		@SuppressWarnings("unchecked")
		JComboBox<Integer> choice = (JComboBox<Integer>) getComponent();
		for (int count = 0; count <= Constants.getMaxRating(); count++)
			choice.addItem(count);
	}
}
