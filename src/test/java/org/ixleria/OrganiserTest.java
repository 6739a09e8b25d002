/*
 * Checks the organiser tables of the main window against one started program and MPD holding the
 * four test songs. Selecting a row in a filter table narrows the other tables, the search bar
 * filters the songs by a chosen field, typed keys move the selection, and the rating column is
 * edited and stored in the host database. The type-ahead test builds its own OrganiserTableModel
 * and needs no window.
 */
package org.ixleria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.ixleria.Database.Comptroller;
import org.ixleria.Interface.PlayerOrganiserFrame;
import org.ixleria.Widgets.OrganiserTableModel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Browsing the library in the main window: filters, search, type-ahead and ratings.
 */
public class OrganiserTest {
	static PlayerOrganiserFrame Frame;
	static Comptroller Manager;
	
	@BeforeAll
	static void start() throws Exception {
		Manager = Program.get(Program.start(), "Manager");
		Frame = Program.get(Lyra.class, "myOrg");
	}
	
	@AfterAll
	static void stop() throws Exception {
		Program.Mpd.close();
	}
	
	static JTable table(String name) throws Exception {
		return Program.get(Frame, name);
	}
	
	/**
	 * Finds the column by its header name rather than a fixed number.
	 */
	static Object cell(JTable table, int row, String column) {
		return table.getValueAt(row, table.getColumn(column).getModelIndex());
	}
	
	@Test
	void selectingAnArtistFiltersTheOtherTables() throws Exception {
		JTable artists = table("tableArtist");
		// Row 0 is the clearing row, so row 1 is Abba, whose two songs share the album Arrival:
		// two song rows, and the clearing row plus Arrival in the album table.
		Program.onEdt(() -> artists.setRowSelectionInterval(1, 1));
		assertEquals("Abba", artists.getValueAt(1, 0));
		assertEquals(2, table("tableSongs").getRowCount());
		assertEquals(2, table("tableAlbum").getRowCount());
		assertEquals("Arrival", table("tableAlbum").getValueAt(1, 0));
		
		// The first row clears the filter again.
		Program.onEdt(() -> artists.setRowSelectionInterval(0, 0));
		assertEquals(4, table("tableSongs").getRowCount());
		
		// A name with a dollar sign filters the same way.
		Program.Mpd.addSong("ca$h", "Ca$h", "Money", "Cash", "Pop", "1990", 1, 20);
		Program.Mpd.update();
		// After the clearing row the artists run Abba, Beatles, Ca$h, Coltrane, so Ca$h lands on
		// row 3.
		Program.until(() -> artists.getRowCount() == 5);
		Program.onEdt(() -> artists.setRowSelectionInterval(3, 3));
		assertEquals("Ca$h", artists.getValueAt(3, 0));
		assertEquals(1, table("tableSongs").getRowCount());
		Program.onEdt(() -> artists.setRowSelectionInterval(0, 0));
		// MPD reads a folder again only when its time, in whole seconds, has changed.
		Thread.sleep(1000);
		// Removing the file and updating again returns the artist table to four rows for whatever
		// runs later.
		new File(Program.Mpd.Music, "ca$h.flac").delete();
		Program.Mpd.update();
		Program.until(() -> artists.getRowCount() == 4);
	}
	
	@Test
	@SuppressWarnings("unchecked")
	void searchFindsSongsByFieldAndEmptyShowsAll() throws Exception {
		JToolBar bar = Program.get(Frame, "barSearch");
		// The field selector and the criteria box are taken by their positions in the search bar,
		// 1 and 4.
		JComboBox<String> field = (JComboBox<String>) bar.getComponent(1);
		JTextField criteria = (JTextField) bar.getComponent(4);
		JTable songs = table("tableSongs");
		
		Program.onEdt(() -> {
			field.setSelectedItem("Album");
			// Lower-case "road" still finds Abbey Road, the only album holding the word, leaving
			// one row, Come Together.
			criteria.setText("road");
			criteria.postActionEvent();
		});
		assertEquals(1, songs.getRowCount());
		assertEquals("Come Together", cell(songs, 0, "Title"));
		
		// The title field does not hold the album's words.
		Program.onEdt(() -> {
			field.setSelectedItem("Title");
			// The criteria text is still "road"; no title holds it, so the table empties.
			criteria.postActionEvent();
		});
		assertEquals(0, songs.getRowCount());
		
		Program.onEdt(() -> {
			criteria.setText("");
			criteria.postActionEvent();
		});
		assertEquals(4, songs.getRowCount());
	}
	
	@Test
	void typedLettersSelectTheFirstMatchingRow() throws Exception {
		JTable artists = table("tableArtist");
		Program.onEdt(() -> {
			// "co" matches Coltrane alone, whose one song is then all the songs table shows.
			for (char letter : "co".toCharArray())
				artists.dispatchEvent(new KeyEvent(artists, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(letter), letter));
		});
		assertEquals("Coltrane", artists.getValueAt(artists.getSelectedRow(), 0));
		assertEquals(1, table("tableSongs").getRowCount());
		Program.onEdt(() -> artists.dispatchEvent(new KeyEvent(artists, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
		// Escape sends the selection back to row 0, the clearing row.
		assertEquals(0, artists.getSelectedRow());
	}
	
	@Test
	void typeAheadKeepsTheLastMatchAndBacksUp() {
		OrganiserTableModel model = new OrganiserTableModel(new Object[][] { { "Every" }, { "Abba" }, { "Beatles" }, { "Bob" }, { null } },
				new Object[] { "Artist" }, new Integer[0]);
		// 'B' finds row 2, Beatles; adding 'o' makes "Bo", first met at row 3, Bob.
		assertEquals(2, model.charFindFirst(0, 'B'));
		assertEquals(3, model.charFindFirst(0, 'o'));
		// No row begins with "box": the letter is dropped and the last row stays.
		assertEquals(3, model.charFindFirst(0, 'x'));
		// Each chop drops the last letter: "Bo" becomes "B", row 2, then nothing, row 0.
		assertEquals(2, model.chopFindFirst(0));
		assertEquals(0, model.chopFindFirst(0));
		model.charFindFirst(0, 'b');
		// Without the clear, 'a' would extend "b" to "ba" and match nothing; after it the search
		// starts anew and 'a' finds Abba on row 1.
		model.clearFindFirst();
		assertEquals(1, model.charFindFirst(0, 'a'));
	}
	
	@Test
	void editedRatingIsStoredAndShown() throws Exception {
		JTable songs = table("tableSongs");
		int rating = songs.getColumn("Rating").getModelIndex();
		int row = 0;
		// The song is found through its File column, so the test assumes no row order.
		while (!"abba-1.flac".equals(cell(songs, row, "File")))
			row++;
		
		OrganiserTableModel model = (OrganiserTableModel) songs.getModel();
		assertFalse(model.isCellEditable(row, 0));
		assertTrue(model.isCellEditable(row, rating));
		model.setValueAt(4, row, rating);
		assertEquals("4", Manager.getHostSong("abba-1.flac").get("Rating"));
		
		int view = songs.convertColumnIndexToView(rating);
		Component shown = songs.prepareRenderer(songs.getCellRenderer(row, view), row, view);
		assertEquals("4", ((JLabel) shown).getText());
		// The renderer shows the stored value as text beside an icon 5 × 16 = 80 pixels wide.
		assertEquals(5 * 16, ((JLabel) shown).getIcon().getIconWidth());
	}
}
