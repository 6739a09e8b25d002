/*
 * Runs end to end against the running program and its test MPD server. Queue commands go to the
 * server, and the tests wait until the Audit table in the host database holds the expected count
 * for each action. They then check the statistics chart and its saving, and load an entry from the
 * playlist tree. Shared state is static, and the @Order sequence matters: test 2 reads the audit
 * rows that test 1 leaves.
 */
package org.ixleria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.ixleria.Interface.PlayerOrganiserFrame;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.category.CategoryToPieDataset;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The audit of queue changes and plays, and the statistics drawn from it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class AuditTest {
	static PlayerOrganiserFrame Frame;
	static MpdServer Mpd;
	static Connection Host;
	
	@BeforeAll
	static void start() throws Exception {
		Program.start();
		Frame = Program.get(Lyra.class, "myOrg");
		Mpd = Program.Mpd;
		// A second, direct connection to the program's host database under the test user
		// directory, so that tests can read and rewrite the Audit table.
		Host = DriverManager.getConnection("jdbc:sqlite:" + new File(Program.User, "host/Test_Host.db3"));
	}
	
	@AfterAll
	static void stop() throws Exception {
		Host.close();
		Mpd.close();
	}
	
	/**
	 * Counts Audit rows per Action. An action with no rows is missing from the map, so an expected
	 * map must list only actions that occurred.
	 */
	static Map<String, Integer> actions() throws Exception {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		try (ResultSet rows = Host.createStatement().executeQuery("SELECT Action, COUNT(*) FROM Audit GROUP BY Action")) {
			while (rows.next())
				counts.put(rows.getString(1), rows.getInt(2));
		}
		return counts;
	}
	
	/**
	 * Sends one command and waits until the counts equal the expected map exactly; a query error
	 * during the wait counts as not yet and is tried again.
	 */
	static void step(String command, Map<String, Integer> expected) throws Exception {
		Mpd.command(command);
		Program.until(() -> {
			try {
				return expected.equals(actions());
			} catch (Exception e) {
				return false;
			}
		});
	}
	
	@Test
	@Order(1)
	void queueChangesAndPlaysAreRecorded() throws Exception {
		step("add abba-1.flac", Map.of("added", 1));
		step("add beatles-1.flac", Map.of("added", 2));
		// Counts are totals since the start, so "added" stays at 2 while the deletion adds one
		// "removed".
		step("delete 1", Map.of("added", 2, "removed", 1));
		step("add abba-2.flac", Map.of("added", 3, "removed", 1));
		step("play 0", Map.of("added", 3, "removed", 1, "play", 1));
		// A pause and resume is the same play; the next song is a new one.
		Mpd.command("pause 1");
		// No wait after the pause and resume: the next step's expectation of only 2 plays shows
		// that they added none.
		Mpd.command("pause 0");
		step("next", Map.of("added", 3, "removed", 1, "play", 2));
		
	}
	
	@Test
	@Order(2)
	void statisticsWindowDrawsAndSavesTheChart() throws Exception {
		// The charts count whole days up to today, so the records are moved back a day.
		Host.createStatement().executeUpdate("UPDATE Audit SET Stamp=DATETIME(Stamp, '-1 day')");
		Program.choose(Frame, "STATISTICS");
		// The menu choice does not hand back the window, so the test waits until one named STATS
		// is showing.
		Program.until(() -> {
			for (Window window : Window.getWindows())
				if ("STATS".equals(window.getName()) && window.isShowing())
					return true;
			return false;
		});
		JFrame stats = null;
		// If several showing windows match, the last one found is kept.
		for (Window window : Window.getWindows())
			if ("STATS".equals(window.getName()) && window.isShowing())
				stats = (JFrame) window;
		assertNotNull(stats);
		
		Program.click(stats, "GENERATE");
		ChartPanel chart = Program.get(Program.get(stats, "Interface"), "myChart");
		PiePlot plot = (PiePlot) chart.getChart().getPlot();
		// Only the first two dataset entries are read; putting them into a map makes the check
		// independent of slice order.
		assertEquals(Map.of("Arrival", 4, "Abbey Road", 1), Map.of(plot.getDataset().getKey(0).toString(), plot.getDataset().getValue(0).intValue(),
				plot.getDataset().getKey(1).toString(), plot.getDataset().getValue(1).intValue()));
		// The whole time, a hundred years, is labelled in years.
		assertEquals("Year 100", ((CategoryToPieDataset) plot.getDataset()).getUnderlyingDataset().getRowKey(0));
		
		File png = Files.createTempFile("lyra-chart", ".png").toFile();
		File svg = Files.createTempFile("lyra-chart", ".svg").toFile();
		saveChart(stats, "PNG", png);
		assertEquals(600, ImageIO.read(png).getWidth());
		saveChart(stats, "SVG", svg);
		assertTrue(Files.readString(svg.toPath()).contains("<svg"));
	}
	
	@Test
	@Order(3)
	void favouriteArtistsListLoadsTheirSongs() throws Exception {
		// Row numbers are fixed: row 2 and row 4 are expanded, and row 5 is selected and
		// double-clicked (click count 2) to load it.
		JTree tree = Program.get(Frame, "treePlaylist");
		// Clearing first means the queue afterwards holds only what the loaded entry added.
		Mpd.command("clear");
		Program.onEdt(() -> {
			TreePath smart = tree.getPathForRow(2);
			tree.expandPath(smart);
			tree.expandRow(4);
			tree.setSelectionRow(5);
			tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		// The appearance of abba-2 is taken as the sign that the load has reached the server.
		Program.until(() -> {
			try {
				return Mpd.command("playlistinfo").contains("abba-2.flac");
			} catch (Exception e) {
				return false;
			}
		});
		// File names are sorted before comparing, so the queue order does not matter.
		assertEquals(List.of("abba-1.flac", "abba-2.flac", "beatles-1.flac"),
				Pattern.compile("(?m)^file: (.*)$").matcher(Mpd.command("playlistinfo")).results().map(m -> m.group(1)).sorted().toList());
	}
	
	/**
	 * Drives the save dialog: clickLater so that opening the dialog does not hold up the test
	 * thread, then the format button, then the file and width fields and the enabled Save button
	 * on the event thread.
	 */
	static void saveChart(JFrame stats, String type, File file) throws Exception {
		Program.clickLater(stats, "SAVE");
		JDialog dialog = Program.waitDialog("SAVER");
		Program.click(dialog, type);
		JButton save = Program.get(dialog, "buttonSave");
		Program.onEdt(() -> {
			Program.<JTextField>getQuietly(dialog, "fieldFile").setText(file.getPath());
			Program.<JTextField>getQuietly(dialog, "fieldWidth").setText("300");
			save.setEnabled(true);
		});
		Program.onEdt(save::doClick);
		Program.until(() -> !dialog.isShowing());
		// An empty task on the event thread lets the events already queued there run first, before
		// the caller reads the file.
		Program.onEdt(() -> {});
	}
}
