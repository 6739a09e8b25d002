/*
 * Drives the queue, playback and mode controls of the main window and checks each effect in MPD's
 * own protocol answers from MpdServer.command. Before each test MPD is stopped and cleared
 * directly and the queue table is awaited empty, so every test starts from an empty queue. Songs
 * are queued by a double-click on the songs table, status reads one "key: value" line of MPD's
 * status, and queue lists the file lines of playlistinfo in order. Changes made in the window are
 * checked in MPD, and changes sent straight to MPD are awaited in the window.
 */
package org.ixleria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;

import org.ixleria.Host.Pendulum;
import org.ixleria.Host.Playlist;
import org.ixleria.Interface.PlayerOrganiserFrame;
import org.ixleria.Interface.PlayerPanel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The queue, the player and the playing modes, from the main window to MPD.
 */
public class PlayerTest {
	static Lyra Self;
	static PlayerOrganiserFrame Frame;
	static PlayerPanel Panel;
	static MpdServer Mpd;
	
	@BeforeAll
	static void start() throws Exception {
		Self = Program.start();
		Mpd = Program.Mpd;
		Frame = Program.get(Lyra.class, "myOrg");
		Panel = Program.get(Frame, "PlayerDisplay");
	}
	
	@AfterAll
	static void stop() throws Exception {
		Mpd.close();
	}
	
	@BeforeEach
	void emptyQueue() throws Exception {
		Mpd.command("stop");
		Mpd.command("clear");
		Program.until(() -> table("tableCurrent").getRowCount() == 0);
	}
	
	/**
	 * Wraps the checked exception so the lookup can sit inside the conditions given to
	 * Program.until.
	 */
	static JTable table(String name) {
		try {
			return Program.get(Frame, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	static String status(String key) throws Exception {
		// (?m) lets ^ and $ match at each line of the answer; a key absent from the answer gives
		// null.
		Matcher value = Pattern.compile("(?m)^" + key + ": (.*)$").matcher(Mpd.command("status"));
		return value.find() ? value.group(1) : null;
	}
	
	static List<String> queue() throws Exception {
		return Pattern.compile("(?m)^file: (.*)$").matcher(Mpd.command("playlistinfo")).results().map(m -> m.group(1)).toList();
	}
	
	static void doubleClick(JTable table, int row) throws Exception {
		Program.onEdt(() -> {
			table.setRowSelectionInterval(row, row);
			// A click count of 2 at y = rowHeight × row + 2 lands inside the chosen row: with rows
			// 16 pixels high, row 1 gives y 18.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, table.getRowHeight() * row + 2, 2, false));
		});
	}
	
	/** Double-clicks the first songs, which queues them, and waits for the queue table. */
	static void queueSongs(int count) throws Exception {
		JTable songs = table("tableSongs");
		Program.onEdt(() -> {
			songs.setRowSelectionInterval(0, count - 1);
			// Selects rows 0 to count − 1 and double-clicks at y 2, inside the first row, so all
			// selected songs are queued together.
			songs.dispatchEvent(new MouseEvent(songs, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 2, 2, false));
		});
		Program.until(() -> table("tableCurrent").getRowCount() == count);
	}
	
	@Test
	void queueChangesReachMpd() throws Exception {
		queueSongs(3);
		JTable songs = table("tableSongs");
		List<String> files = queue();
		// Column 8 of the songs table holds the file name, and the queue keeps the order of the
		// selection.
		assertEquals(List.of(songs.getValueAt(0, 8), songs.getValueAt(1, 8), songs.getValueAt(2, 8)), files);
		
		// Selected and clicked in one step, so that a late refresh of the queue can't clear the
		// selection in between.
		Program.onEdt(() -> {
			table("tableCurrent").setRowSelectionInterval(0, 0);
			((AbstractButton) Program.find(Frame, "CONTROL.REMOVE")).doClick();
		});
		Program.until(() -> table("tableCurrent").getRowCount() == 2);
		assertEquals(files.subList(1, 3), queue());
		
		// Moving the last entry to the top, as a drop in the queue does.
		String last = Pattern.compile("(?m)^Id: (.*)$").matcher(Mpd.command("playlistinfo 1")).results().findFirst().get().group(1);
		Playlist lists = Program.get(Self, "Lists");
		lists.moveCurrent(0, false, last);
		assertEquals(List.of(files.get(2), files.get(1)), queue());
		
		// Shuffling two entries can leave their order unchanged, so the test waits for the
		// playlist version in status to change instead.
		String version = status("playlist");
		Program.click(Frame, "CONTROL.SHUFFLE");
		Program.until(() -> {
			try {
				return !version.equals(status("playlist"));
			} catch (Exception e) {
				return false;
			}
		});
		Program.click(Frame, "CONTROL.CLEAR");
		Program.until(() -> table("tableCurrent").getRowCount() == 0);
		assertEquals("0", status("playlistlength"));
	}
	
	@Test
	void playerPlaysAndShowsTheQueuedSong() throws Exception {
		queueSongs(2);
		JTable current = table("tableCurrent");
		// Double-clicking queue row 1 plays the song at position 1, which status reports as song
		// 1.
		doubleClick(current, 1);
		Program.until(() -> "play".equals(state()));
		assertEquals("1", status("song"));
		
		// The playing row is marked, the panel names the song and its time counts.
		Program.until(() -> ((JLabel) current.prepareRenderer(current.getCellRenderer(1, 0), 1, 0)).getIcon() != null);
		assertNull(((JLabel) current.prepareRenderer(current.getCellRenderer(0, 0), 0, 0)).getIcon());
		JLabel title = Program.get(Panel, "labelTitle");
		assertEquals(current.getValueAt(1, 1), title.getText());
		Pendulum clock = Program.get(Self, "Clock");
		Program.until(() -> clock.getElapsed() >= 2);
		
		// PLAY while playing pauses; the seek slider then moves MPD's elapsed time to 20 seconds,
		// and the panel's clock follows.
		Program.click(Panel, "PLAY");
		Program.until(() -> "pause".equals(state()));
		JSlider seek = Program.get(Panel, "sliderSeek");
		Program.onEdt(() -> seek.setValue(20));
		Program.until(() -> clock.getElapsed() >= 20);
		assertTrue(Double.parseDouble(status("elapsed")) >= 20);
		
		Program.click(Panel, "PREVIOUS");
		Program.until(() -> "play".equals(state()) && "0".equals(song()));
		Program.click(Panel, "NEXT");
		Program.until(() -> "1".equals(song()));
		Program.click(Panel, "STOP");
		Program.until(() -> "stop".equals(state()));
		// Once stopped, the title label reads Stopped instead of a song title.
		Program.until(() -> "Stopped".equals(title.getText()));
	}
	
	/**
	 * Returns null on any failure so a polling condition simply tries again.
	 */
	static String state() {
		try {
			return status("state");
		} catch (Exception e) {
			return null;
		}
	}
	
	static String song() {
		try {
			return status("song");
		} catch (Exception e) {
			return null;
		}
	}
	
	@Test
	void modesVolumeAndCrossfadeChangeMpdAndShow() throws Exception {
		for (String mode : new String[] { "RANDOM", "REPEAT", "SINGLE", "CONSUME" }) {
			Program.click(Panel, mode);
			// MPD reports each mode under the button's name in lower case, with 1 meaning on.
			assertEquals("1", status(mode.toLowerCase()), mode);
		}
		JSlider volume = Program.get(Panel, "sliderVolume");
		JSpinner crossfade = Program.get(Panel, "spinnerCrossfade");
		Program.onEdt(() -> volume.setValue(30));
		assertEquals("30", status("volume"));
		Program.onEdt(() -> crossfade.setValue(3));
		assertEquals("3", status("xfade"));
		
		// Changes made by another client show in the panel.
		Mpd.command("random 0");
		// random 0 came over a separate connection, so only a refresh from MPD can clear the
		// button.
		AbstractButton random = (AbstractButton) Program.find(Panel, "RANDOM");
		Program.until(() -> !random.isSelected());
		Mpd.command("setvol 70");
		Program.until(() -> volume.getValue() == 70);
		// The volume change from outside must not switch random back on.
		assertFalse(random.isSelected());
	}
}
