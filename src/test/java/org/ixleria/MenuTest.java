/*
 * Drives the main window's menu against one started program and MPD: adding and removing a host,
 * opening each help document, and cancelling exit. Each test answers the dialogs its menu choice
 * raises, then reads the result back through the Comptroller or the program's own fields.
 */
package org.ixleria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JSplitPane;
import javax.swing.text.JTextComponent;

import org.ixleria.Database.Comptroller;
import org.ixleria.Interface.Constants;
import org.ixleria.Interface.PlayerOrganiserFrame;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The menu's host, help and exit items, and the settings kept on closing.
 */
public class MenuTest {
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
	
	/**
	 * Waits for whichever dialog comes next, presses the named button and returns only once it is
	 * hidden, so the next step sees its result.
	 */
	static void answer(String button) throws Exception {
		JDialog dialog = Program.waitDialog(null);
		Program.click(dialog, button);
		Program.until(() -> !dialog.isShowing());
	}
	
	@Test
	void hostIsAddedAndRemovedButNotTheOneInUse() throws Exception {
		Program.choose(Frame, "HOST.ADD");
		JDialog create = Program.waitDialog("CREATE");
		Program.onEdt(() -> {
			((JTextComponent) Program.find(create, "IDENTIFIER")).setText("Second Host");
			((JTextComponent) Program.find(create, "HOST")).setText("localhost");
			((JTextComponent) Program.find(create, "PORT")).setText("6601");
		});
		Program.click(create, "SAVE");
		answer("OK");
		// The new database file is named from the identifier, its space becoming an underscore.
		File second = new File(Program.User, "host/Second_Host.db3");
		// The list comes back in name order, so the new host sorts before the one in use.
		assertEquals(List.of("Second Host", "Test Host"), Manager.getHostList());
		assertTrue(second.isFile());
		
		// Only hosts not in use are offered.
		Program.choose(Frame, "HOST.REMOVE");
		// Two dialogs follow in turn, each answered with OK, after which the second host and its
		// database file are gone.
		answer("OK");
		answer("OK");
		assertEquals(List.of("Test Host"), Manager.getHostList());
		assertFalse(second.exists());
		
		Map<String, String> active = Manager.getHostDetails("Test Host");
		// Asked directly to remove the host in use, hostRemove still returns true, yet the host
		// and its database file are kept.
		assertTrue(new Operations(new Ledger()).hostRemove(Manager, Lyra.Self.Language, active));
		assertEquals(List.of("Test Host"), Manager.getHostList());
		assertTrue(new File(Program.User, "host/" + active.get("Filename")).isFile());
	}
	
	@Test
	void helpDocumentsAreCopiedOutForTheViewer() throws Exception {
		List<File> temps = Program.get(Lyra.class, "tempList");
		// Each help choice adds one temporary copy to tempList; the size is taken first so the new
		// copy is found by its position.
		for (String key : Constants.fileHelp.keySet()) {
			int before = temps.size();
			Program.choose(Frame, "HELP." + key);
			Program.until(() -> temps.size() == before + 1);
			// With no viewer here, opening ends in a notice.
			answer("OK");
			File copy = temps.get(before);
			// The copy must begin with the PDF header, so the document itself was written out.
			assertTrue(Files.readString(copy.toPath()).startsWith("%PDF"), key);
		}
	}
	
	@Test
	void closingKeepsWindowSizeAndSplitsEvenWhenCancelled() throws Exception {
		JSplitPane global = Program.get(Frame, "splitGlobal");
		Program.onEdt(() -> {
			Frame.setSize(900, 640);
			Frame.validate();
		});
		Program.onEdt(() -> global.setDividerLocation(333));
		// After Cancel the frame still shows, yet width, height, the global divider and the close
		// prompt flag are already stored.
		Program.choose(Frame, "EXIT");
		JDialog prompt = Program.waitDialog(null);
		Program.click(prompt, "CANCEL");
		Program.until(() -> !prompt.isShowing());
		
		Map<String, String> settings = new HashMap<String, String>();
		Manager.fetchGlobal(settings);
		assertEquals("900", settings.get("State.Organizer.Window.Width"));
		assertEquals("640", settings.get("State.Organizer.Window.Height"));
		assertEquals("333", settings.get("State.Organizer.Split.Global"));
		assertEquals("true", settings.get("State.Close.Prompt"));
		assertTrue(Frame.isShowing());
	}
}
