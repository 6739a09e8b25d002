/*
 * Starts the program once against the test MPD and runs its tests in a fixed order, each relying
 * on the library the one before left behind. First start must create the folders, log and host
 * database. The music folder is then changed, one song is dropped from the host database alone,
 * and the folder is finally emptied. MPD is closed once, after the last test.
 */
package org.ixleria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;

import org.ixleria.Database.Comptroller;
import org.ixleria.Database.Library;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The first start from main against a real MPD, and the library that follows it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class LyraTest {
	static Lyra Self;
	static Comptroller Manager;
	
	@BeforeAll
	static void start() throws Exception {
		Self = Program.start();
		Manager = Program.get(Self, "Manager");
	}
	
	@AfterAll
	static void stop() throws Exception {
		Program.Mpd.close();
	}
	
	/**
	 * Reads the organiser frame kept on Lyra under the name myOrg, then the table of the given
	 * name inside it.
	 */
	static JTable table(String name) throws Exception {
		return Program.get(Program.get(Lyra.class, "myOrg"), name);
	}
	
	@Test
	@Order(1)
	void firstStartCreatesHostAndShowsLibrary() throws Exception {
		for (String dir : new String[] { "conf", "host", "logs", "cache" })
			assertTrue(new File(Program.User, dir).isDirectory(), dir);
		assertTrue(new File(Program.User, "logs/lyra.log").isFile());
		assertEquals("1.0.5", Manager.getSystemVersion());
		assertEquals("Test Host", Manager.getHostDetails().get("Identifier"));
		// The database file takes the identifier with its space turned to an underscore: "Test
		// Host" gives Test_Host.db3.
		assertTrue(new File(Program.User, "host/Test_Host.db3").isFile());
		
		// MpdServer starts with four songs: abba-1, abba-2, beatles-1 and coltrane-1.
		assertEquals(4, Manager.getHostLibrary().size());
		assertEquals(4, table("tableSongs").getRowCount());
		// The first row of each filter table is the entry that clears the filter.
		assertEquals(4, table("tableArtist").getRowCount());
		// Three albums and three genres plus the clearing row make four rows each, as Abba,
		// Beatles and Coltrane do for artists.
		assertEquals(4, table("tableAlbum").getRowCount());
		assertEquals(4, table("tableGenre").getRowCount());
		// The started host becomes the default for the next start.
		Map<String, String> settings = new HashMap<String, String>();
		Manager.fetchGlobal(settings);
		assertEquals("Test Host", settings.get("Program.Host"));
	}
	
	@Test
	@Order(2)
	void libraryFollowsAddedChangedAndRemovedSongs() throws Exception {
		// abba-2 is written again with a new title, so the changed tag must replace the old one;
		// with coltrane-1 gone, four files remain.
		Program.Mpd.addSong("new-1", "Nina", "Pastel", "Lilac Wine", "Jazz", "1966", 1, 31);
		Program.Mpd.addSong("abba-2", "Abba", "Arrival", "Money Money Money", "Pop", "1976", 2, 35);
		new File(Program.Mpd.Music, "coltrane-1.flac").delete();
		Program.Mpd.update();
		
		Program.until(() -> Manager.getHostLibrary().containsKey("new-1.flac"));
		Map<String, Map<String, String>> songs = Manager.getHostLibrary();
		assertEquals(Set.of("abba-1.flac", "abba-2.flac", "beatles-1.flac", "new-1.flac"), songs.keySet());
		assertEquals("Money Money Money", songs.get("abba-2.flac").get("Title"));
		assertEquals("31", songs.get("new-1.flac").get("Time"));
		Program.until(() -> {
			try {
				// Abba, Beatles and Nina plus the clearing row again make four artist rows.
				return table("tableSongs").getRowCount() == 4 && table("tableArtist").getRowCount() == 4;
			} catch (Exception e) {
				return false;
			}
		});
	}
	
	@Test
	@Order(3)
	void unchangedHostDatabaseIsNotReadAgain() throws Exception {
		Library songs = Program.get(Self, "Songs");
		// abba-1.flac stays in the music folder, so its return after synchronise would mean MPD's
		// unchanged database had been read anew.
		Manager.deleteSongs(Set.of("abba-1.flac"));
		songs.synchronise();
		assertFalse(Manager.getHostLibrary().containsKey("abba-1.flac"));
	}
	
	@Test
	@Order(4)
	void emptiedLibraryLeavesOnlyTheFilterEntries() throws Exception {
		// MPD reads a folder again only when its time, in whole seconds, has changed.
		Thread.sleep(1000);
		for (File song : Program.Mpd.Music.listFiles())
			song.delete();
		Program.Mpd.update();
		Program.until(() -> {
			try {
				// With no songs left, the artist table keeps only its clearing row.
				return table("tableSongs").getRowCount() == 0 && table("tableArtist").getRowCount() == 1;
			} catch (Exception e) {
				return false;
			}
		});
	}
}
