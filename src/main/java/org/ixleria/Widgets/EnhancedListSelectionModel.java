package org.ixleria.Widgets;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;

/**
 * A row selection model that installs itself on its table and lets listeners
 * find the table, and its name, from the selection event.
 */
public class EnhancedListSelectionModel extends DefaultListSelectionModel {
	private static final long serialVersionUID = 1L;
	
	private JTable Source;
	
	public EnhancedListSelectionModel(JTable source) {
		Source = source;
		Source.setSelectionModel(this);
	}
	
	public String getName() {
		return Source.getName();
	}
	
	public JTable getSource() {
		return Source;
	}
}
