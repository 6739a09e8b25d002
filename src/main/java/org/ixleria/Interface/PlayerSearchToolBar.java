/*
 * Builds a toolbar where a field is chosen and criteria are typed, then runs the library search
 * through the frame's Interact callback. Pressing Enter in the text field and clicking the search
 * button both reach actionPerformed. It looks up the column list for the chosen label and wraps
 * the criteria in % on both sides.
 */
package org.ixleria.Interface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.ixleria.Ledger;
import org.ixleria.Lyra;

/**
 * Search bar of the organiser: the songs table shows the songs whose chosen
 * fields contain the criteria; an empty criteria shows the whole library again.
 */
public class PlayerSearchToolBar extends JToolBar implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	private Ledger Logger;
	private PlayerOrganiserFrame.Interact Action;
	
	/** Field labels and the Song columns, comma separated, that each searches. */
	private Map<String, String> Fields = new LinkedHashMap<String, String>();
	private JComboBox<String> comboField;
	private JTextField fieldCriteria;
	
	private static final String CLASS = "org.ixleria.Interface.PlayerSearchToolBar";
	
	public PlayerSearchToolBar(Ledger logger, Map<String, String> lang, PlayerOrganiserFrame.Interact action) {
		super(lang.get("Search.Title"));
		Logger = logger;
		Action = action;
		
		Fields.put(lang.get("Search.Field.All"), "Title,Artist,Album,Genre");
		Fields.put(lang.get("Search.Field.Title"), "Title");
		Fields.put(lang.get("Search.Field.Artist"), "Artist");
		Fields.put(lang.get("Search.Field.Album"), "Album");
		Fields.put(lang.get("Search.Field.Genre"), "Genre");
		
		// LinkedHashMap keeps insertion order, so the "All" label comes first and is selected by
		// default.
		comboField = new JComboBox<String>(Fields.keySet().toArray(new String[0]));
		comboField.setToolTipText(lang.get("Search.Tip.Field"));
		fieldCriteria = new JTextField(20);
		fieldCriteria.setToolTipText(lang.get("Search.Tip.Criteria"));
		// Enter in the field and a click on the button share one handler.
		fieldCriteria.addActionListener(this);
		JButton buttonSearch = new JButton(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Search-Action"))));
		buttonSearch.setToolTipText(lang.get("Search.Tip.Action"));
		buttonSearch.addActionListener(this);
		
		add(new JLabel(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Search-Field")))));
		add(comboField);
		add(Box.createHorizontalStrut(Constants.getSectionGap()));
		add(new JLabel(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Search-Criteria")))));
		add(fieldCriteria);
		add(buttonSearch);
		add(Box.createHorizontalGlue());
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Trimming makes criteria of only spaces count as empty.
		String criteria = fieldCriteria.getText().trim();
		Logger.Fine(CLASS, "actionPerformed", criteria);
		// Empty criteria reload the library with no filter. Otherwise, for example, Artist with
		// "rock" passes "Artist" and "%rock%", and All passes "Title,Artist,Album,Genre".
		if (criteria.isEmpty())
			Action.updateLibrary();
		else
			Action.updateLibrary(Fields.get(comboField.getSelectedItem()), "%" + criteria + "%");
	}
}
