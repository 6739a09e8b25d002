/*
 * Checks that the program keeps working against a test MPD that drops idle clients after two
 * seconds. One program and one MPD are started for all tests, and the MPD is closed at the end.
 * One test lets the connection time out before playing a song and before a library update. The
 * other stops and restarts MPD, then expects the playlist table to follow host changes again.
 */
package org.ixleria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import javax.swing.JTable;

import org.ixleria.Database.Comptroller;
import org.ixleria.Host.Playlist;
import org.ixleria.Interface.PlayerOrganiserFrame;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An MPD that drops quiet clients after two seconds: the first action after a
 * pause, or after MPD restarted, still reaches it, and the library keeps what it had.
 */
public class ReconnectTest {
	static Comptroller Manager;
	static PlayerOrganiserFrame Frame;
	
	@BeforeAll
	static void start() throws Exception {
		// Must be set before Program.start, which hands Config to the new MpdServer.
		Program.Config = new String[] { "connection_timeout \"2\"" };
		Manager = Program.get(Program.start(), "Manager");
		Frame = Program.get(Lyra.class, "myOrg");
	}
	
	@AfterAll
	static void stop() throws Exception {
		Program.Mpd.close();
	}
	
	@Test
	void firstActionsAfterATimeoutWork() throws Exception {
		Manager.updateSongRating("abba-1.flac", "4");
		// Three seconds outlasts the two-second timeout, so MPD has dropped the connection before
		// the double-click.
		Thread.sleep(3000);
		PlayerTest.doubleClick(Program.get(Frame, "tableSongs"), 0);
		Program.until(() -> Program.<JTable>getQuietly(Frame, "tableCurrent").getRowCount() == 1);
		assertTrue(Program.Mpd.command("status").contains("playlistlength: 1"));
		
		Thread.sleep(3000);
		Program.Mpd.addSong("dylan-1", "Dylan", "Desire", "Hurricane", "Folk", "1976", 1, 30);
		Program.Mpd.update();
		Program.until(() -> Manager.getHostSong("dylan-1.flac").size() > 0);
		// With dylan-1 added the library holds five songs, and the rating set before both pauses
		// must survive the reload.
		assertEquals(5, Manager.getHostLibrary().size());
		assertEquals("4", Manager.getHostSong("abba-1.flac").get("Rating"));
	}
	
	@Test
	void hostChangesShowAgainAfterMpdRestarted() throws Exception {
		JTable current = Program.get(Frame, "tableCurrent");
		Program.Mpd.stop();
		// An action while MPD is away fails once instead of trying again and again.
		Playlist lists = Program.get(Lyra.Self, "Lists");
		// The preemptive timeout fails the test instead of letting a retry loop hang it.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertFalse(lists.clearCurrent()));
		Program.Mpd.start();
		// The row count is read, not assumed, since the other test may already have filled the
		// current playlist.
		int rows = current.getRowCount();
		PlayerTest.doubleClick(Program.get(Frame, "tableSongs"), 0);
		Program.until(() -> current.getRowCount() == rows + 1);
		// Clearing through MPD directly shows that changes made on the host reach the table after
		// the restart.
		Program.Mpd.command("clear");
		Program.until(() -> current.getRowCount() == 0);
	}
}
