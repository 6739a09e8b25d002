/*
 * Saves the queue as a local or MPD playlist through the save dialog, then loads and deletes it
 * through the playlist tree. MPD gets a fifth song whose file name holds double quotes, and before
 * each test the queue is cleared and refilled with FILES. Local playlists are read back through
 * the Comptroller, MPD playlists through listplaylists, and the tree is polled until a node of the
 * given group and name appears or goes.
 */
package org.ixleria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.ixleria.Database.Comptroller;
import org.ixleria.Host.Terminus;
import org.ixleria.Interface.PlayerOrganiserFrame;
import org.ixleria.Widgets.LyraMutableTreeNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Saving the queue as a playlist in MPD or locally, loading and deleting it from
 * the playlist tree, and the smart lists.
 */
public class PlaylistTest {
	static PlayerOrganiserFrame Frame;
	static Comptroller Manager;
	static MpdServer Mpd;
	/** The second name holds double quotes, which the protocol takes escaped. */
	static final List<String> FILES = List.of("abba-2.flac", "say \"so\".flac");
	
	@BeforeAll
	static void start() throws Exception {
		Manager = Program.get(Program.start(), "Manager");
		Frame = Program.get(Lyra.class, "myOrg");
		Mpd = Program.Mpd;
		Mpd.addSong("say \"so\"", "Beatles", "Abbey Road", "Say So", "Rock", "1969", 2, 20);
		Mpd.update();
		// Waits until the host database knows the quoted file, so the queue table can show it
		// before any test starts.
		Program.until(() -> Manager.getHostSong(FILES.get(1)).size() > 0);
	}
	
	@AfterAll
	static void stop() throws Exception {
		Mpd.close();
	}
	
	@BeforeEach
	void queueTwoSongs() throws Exception {
		Mpd.command("clear");
		for (String file : FILES)
			Mpd.command("add " + Terminus.quote(file));
		Program.until(() -> queueSize() == 2);
	}
	
	/**
	 * Returns -1 when the table can't be read, a size no condition waits for.
	 */
	static int queueSize() {
		try {
			return Program.<javax.swing.JTable>get(Frame, "tableCurrent").getRowCount();
		} catch (Exception e) {
			return -1;
		}
	}
	
	static List<String> queue() throws Exception {
		return Pattern.compile("(?m)^file: (.*)$").matcher(Mpd.command("playlistinfo")).results().map(m -> m.group(1)).toList();
	}
	
	static List<String> remote() throws Exception {
		return Pattern.compile("(?m)^playlist: (.*)$").matcher(Mpd.command("listplaylists")).results().map(m -> m.group(1)).toList();
	}
	
	/**
	 * Answers the save dialog: a name, the place, then Save or Cancel.
	 */
	@SuppressWarnings("unchecked")
	static void save(String name, boolean host, String button) throws Exception {
		// The button is pressed with clickLater, so the test goes on to wait for the dialog it
		// opens.
		Program.clickLater(Frame, "CONTROL.SAVE");
		JDialog dialog = Program.waitDialog(null);
		if (host)
			Program.click(dialog, "Host playlist");
		// The combo box is reached through its editor's text field, which Swing's default combo
		// box editor names ComboBox.textField.
		JComboBox<String> combo = (JComboBox<String>) Program.find(dialog, "ComboBox.textField").getParent();
		Program.onEdt(() -> combo.getEditor().setItem(name));
		Program.click(dialog, button);
		Program.until(() -> !dialog.isShowing());
		// The save itself runs on the event thread after the dialog closes.
		Program.onEdt(() -> {});
	}
	
	/**
	 * Walks the whole tree depth first and returns the first node of that group and name, or null.
	 */
	static LyraMutableTreeNode node(String group, String name) throws Exception {
		JTree tree = Program.get(Frame, "treePlaylist");
		for (Object found : Collections.list(((LyraMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration())) {
			LyraMutableTreeNode node = (LyraMutableTreeNode) found;
			if (group.equals(node.getGroup()) && name.equals(node.getName()))
				return node;
		}
		return null;
	}
	
	static void waitNode(String group, String name, boolean present) throws Exception {
		Program.until(() -> {
			try {
				// A lookup that throws counts as not yet matching, so polling goes on.
				return (node(group, name) != null) == present;
			} catch (Exception e) {
				return false;
			}
		});
	}
	
	static void select(String group, String name, boolean load) throws Exception {
		JTree tree = Program.get(Frame, "treePlaylist");
		TreePath path = new TreePath(node(group, name).getPath());
		Program.onEdt(() -> {
			tree.setSelectionPath(path);
			// A double-click loads the selected playlist into the queue; with load false only the
			// selection is made, as Delete needs.
			if (load)
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
	}
	
	@Test
	void localPlaylistIsSavedLoadedAndDeleted() throws Exception {
		save("Evening", false, "Save");
		assertTrue(Manager.getPlaylistLocal().contains("Evening"));
		assertEquals(FILES, Manager.getPlaylistLocal("Evening"));
		waitNode("LOCAL", "Evening", true);
		
		// Saving under the same name replaces the playlist.
		Mpd.command("delete 0");
		Program.until(() -> queueSize() == 1);
		// Position 0 was removed, leaving only the quoted song, so this save must store that one
		// file alone.
		save("Evening", false, "Save");
		assertEquals(FILES.subList(1, 2), Manager.getPlaylistLocal("Evening"));
		
		Mpd.command("clear");
		select("LOCAL", "Evening", true);
		Program.until(() -> queueSize() == 1);
		assertEquals(FILES.subList(1, 2), queue());
		
		select("LOCAL", "Evening", false);
		Program.click(Frame, "CONTROL.DELETE");
		waitNode("LOCAL", "Evening", false);
		assertFalse(Manager.getPlaylistLocal().contains("Evening"));
		// A deleted playlist reads back as an empty list.
		assertTrue(Manager.getPlaylistLocal("Evening").isEmpty());
	}
	
	@Test
	void hostPlaylistIsSavedLoadedAndDeleted() throws Exception {
		save("Road \"Trip\"", true, "Save");
		// listplaylists gives the name back with its double quotes as saved.
		assertEquals(List.of("Road \"Trip\""), remote());
		waitNode("REMOTE", "Road \"Trip\"", true);
		
		Mpd.command("clear");
		select("REMOTE", "Road \"Trip\"", true);
		Program.until(() -> queueSize() == 2);
		assertEquals(FILES, queue());
		
		select("REMOTE", "Road \"Trip\"", false);
		Program.click(Frame, "CONTROL.DELETE");
		waitNode("REMOTE", "Road \"Trip\"", false);
		assertTrue(remote().isEmpty());
	}
	
	@Test
	void emptyNameOrCancelSavesNothing() throws Exception {
		// Names of spaces alone or empty, and Cancel in either place, must leave no playlist
		// anywhere.
		save("  ", false, "Save");
		save("", true, "Save");
		save("Kept Back", false, "Cancel");
		save("Kept Back", true, "Cancel");
		assertTrue(Manager.getPlaylistLocal().isEmpty());
		assertTrue(remote().isEmpty());
	}
	
	@Test
	void decadeListLoadsItsSongs() throws Exception {
		Mpd.command("clear");
		// The 1970 decade holds only the two Abba songs, dated 1976; the others date from 1957 and
		// 1969. Queue order isn't fixed, so the files are sorted.
		select("DECADE", "1970", true);
		Program.until(() -> queueSize() == 2);
		assertEquals(List.of("abba-1.flac", "abba-2.flac"), queue().stream().sorted().toList());
	}
}
