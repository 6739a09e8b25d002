package org.ixleria.Widgets;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.ixleria.Database.Comptroller;

/**
 * Table model of the organiser tables. Only the listed columns are editable;
 * given a Comptroller, an edited value is stored as the rating of the song whose
 * file is in the last column. Typed letters find the first row that begins with
 * them.
 */
public class OrganiserTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	
	private Comptroller Manager = null;
	private List<Integer> Editable;
	
	/** Letters typed so far, and the row they last found. */
	private StringBuilder Find = new StringBuilder();
	private int Found = 0;
	
	public OrganiserTableModel(Object[][] contents, Object[] columns, Integer[] editable) {
		super(contents, columns);
		Editable = Arrays.asList(editable);
	}
	
	public OrganiserTableModel(Object[][] contents, int cols, Integer[] editable) {
		this(contents, new Object[cols], editable);
	}
	
	public OrganiserTableModel(Comptroller manager, Object[][] contents, int cols, Integer[] editable) {
		this(contents, cols, editable);
		Manager = manager;
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		return Editable.contains(col);
	}
	
	@Override
	public void setValueAt(Object value, int row, int col) {
		super.setValueAt(value, row, col);
		if (Manager != null)
			Manager.updateSongRating(String.valueOf(getValueAt(row, getColumnCount() - 1)),
					value == null ? null : value.toString());
	}
	
	public void clearFindFirst() {
		Find.setLength(0);
		Found = 0;
	}
	
	/**
	 * Adds the letter to the typed text.
	 * 
	 * @return the first row of the column that begins with the typed text; when none
	 *         does, the letter is dropped and the last row found is given again
	 */
	public int charFindFirst(int col, char letter) {
		Find.append(Character.toLowerCase(letter));
		return findFirst(col);
	}
	
	/**
	 * Drops the last typed letter.
	 * 
	 * @return the first row that begins with what is left, the first row when nothing is
	 */
	public int chopFindFirst(int col) {
		if (Find.length() > 0)
			Find.setLength(Find.length() - 1);
		return findFirst(col);
	}
	
	private int findFirst(int col) {
		if (Find.length() == 0)
			return Found = 0;
		
		for (int row = 0; row < getRowCount(); row++) {
			Object value = getValueAt(row, col);
			if (value != null && value.toString().toLowerCase().startsWith(Find.toString()))
				return Found = row;
		}
		Find.setLength(Find.length() - 1);
		return Found;
	}
}
