/*
 * Builds the organiser's menu bar and sends every item through one actionPerformed, which picks
 * the action by command string. Program items add or remove hosts, ask the host to rescan, open
 * the statistics window or close the main window. View toggles the search toolbar, Player items
 * call Playback, Playlist and Options, and Help items copy a bundled document out and open it.
 * Check items are not kept in step as things change: menuSelected sets them from Status and the
 * toolbar each time View or Player opens, so getJMenuBar must have run first.
 */
package org.ixleria.Interface;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.ixleria.Ledger;
import org.ixleria.Lyra;
import org.ixleria.Operations;
import org.ixleria.Database.Comptroller;
import org.ixleria.Host.Options;
import org.ixleria.Host.Pendulum;
import org.ixleria.Host.Playback;
import org.ixleria.Host.Playlist;
import org.ixleria.Host.Status;
import org.ixleria.Host.Updater;
import org.ixleria.Interface.Chart.DisplayPanel;
import org.ixleria.Widgets.RapidDialog;

/**
 * Menu bar of the organiser: hosts, library update, statistics and exit; the
 * search bar; the player, queue and mode actions; the help documents.
 */
public class PlayerOrganiserMenu implements ActionListener, MenuListener {
	private Ledger Logger;
	private Comptroller Manager;
	private Status Info;
	private Playback Control;
	private Playlist Lists;
	private Options Modes;
	private Map<String, String> Lang;
	private Map<String, String> Global;
	private JToolBar Search;
	private Frame Parent;
	/**
	 * Created on the first STATISTICS command and then reused, so later requests show the same
	 * window.
	 */
	private DisplayPanel Statistics = null;
	
	/**
	 * Kept as fields because menuSelected resets their ticks; the plain items need no later
	 * access.
	 */
	private JCheckBoxMenuItem itemSearch, itemRandom, itemRepeat, itemSingle, itemConsume;
	
	private static final String CLASS = "org.ixleria.Interface.PlayerOrganiserMenu";
	/**
	 * Prefix of every help command; the rest is the key into Constants.fileHelp. For example, key
	 * "Guide" becomes command "HELP.Guide", and actionPerformed strips the prefix off again.
	 */
	private static final String HELP = "HELP.";
	
	public PlayerOrganiserMenu(Ledger logger, Comptroller manager, Updater watcher, Pendulum clock, Status info,
			Playback control, Playlist lists, Options modes, Map<String, String> lang, Map<String, String> global,
			JToolBar search, Frame parent) {
		Logger = logger;
		Manager = manager;
		Info = info;
		Control = control;
		Lists = lists;
		Modes = modes;
		Lang = lang;
		Global = global;
		Search = search;
		Parent = parent;
	}
	
	public JMenuBar getJMenuBar() {
		JMenuBar bar = new JMenuBar();
		
		// Program gets no menu listener because it holds no check items to refresh.
		JMenu program = new JMenu(Lang.get("Menu.Program"));
		program.add(getItem(new JMenuItem(), "Menu.Program.Host.Add", "HOST.ADD"));
		program.add(getItem(new JMenuItem(), "Menu.Program.Host.Remove", "HOST.REMOVE"));
		program.addSeparator();
		program.add(getItem(new JMenuItem(), "Menu.Program.Update", "UPDATE"));
		program.add(getItem(new JMenuItem(), "Menu.Program.Statistics", "STATISTICS"));
		program.addSeparator();
		program.add(getItem(new JMenuItem(), "Menu.Program.Exit", "EXIT"));
		bar.add(program);
		
		JMenu view = new JMenu(Lang.get("Menu.View"));
		// View and Player carry the listener so their check items are refreshed every time either
		// menu opens.
		view.addMenuListener(this);
		// getItem returns the item it was given, so casting back to the check item always holds.
		itemSearch = (JCheckBoxMenuItem) getItem(new JCheckBoxMenuItem(), "Menu.View.Search", "SEARCH");
		view.add(itemSearch);
		bar.add(view);
		
		JMenu player = new JMenu(Lang.get("Menu.Player"));
		player.addMenuListener(this);
		player.add(getItem(new JMenuItem(), "Menu.Player.Play", "PLAY"));
		player.add(getItem(new JMenuItem(), "Menu.Player.Pause", "PAUSE"));
		player.add(getItem(new JMenuItem(), "Menu.Player.Stop", "STOP"));
		player.add(getItem(new JMenuItem(), "Menu.Player.Previous", "PREVIOUS"));
		player.add(getItem(new JMenuItem(), "Menu.Player.Next", "NEXT"));
		player.addSeparator();
		player.add(getItem(new JMenuItem(), "Menu.Player.Shuffle", "SHUFFLE"));
		player.add(getItem(new JMenuItem(), "Menu.Player.Clear", "CLEAR"));
		player.addSeparator();
		itemRandom = (JCheckBoxMenuItem) getItem(new JCheckBoxMenuItem(), "Menu.Player.Random", "RANDOM");
		itemRepeat = (JCheckBoxMenuItem) getItem(new JCheckBoxMenuItem(), "Menu.Player.Repeat", "REPEAT");
		itemSingle = (JCheckBoxMenuItem) getItem(new JCheckBoxMenuItem(), "Menu.Player.Single", "SINGLE");
		itemConsume = (JCheckBoxMenuItem) getItem(new JCheckBoxMenuItem(), "Menu.Player.Consume", "CONSUME");
		player.add(itemRandom);
		player.add(itemRepeat);
		player.add(itemSingle);
		player.add(itemConsume);
		bar.add(player);
		
		JMenu help = new JMenu(Lang.get("Menu.Help"));
		// The TreeSet sorts the help keys, so the menu order is alphabetical whatever order the
		// map keeps. Each label comes from "Menu." plus the key.
		for (String key : new TreeSet<String>(Constants.fileHelp.keySet())) {
			JMenuItem item = getItem(new JMenuItem(), "Menu." + key, HELP + key);
			item.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Button-Help"))));
			help.add(item);
		}
		bar.add(help);
		return bar;
	}
	
	/**
	 * Sets the label from the language table, the command string and this object as listener. It
	 * returns the same item so callers can keep or cast it.
	 */
	private JMenuItem getItem(JMenuItem item, String label, String command) {
		item.setText(Lang.get(label));
		item.setActionCommand(command);
		item.addActionListener(this);
		return item;
	}
	
	/**
	 * Ticks the check items with the current state before a menu opens.
	 */
	@Override
	public void menuSelected(MenuEvent evt) {
		// One state map is read per opening. Status.fetchState turns each mode's stored value into
		// the boolean tick.
		Map<String, String> state = Info.getState();
		itemSearch.setSelected(Search.isVisible());
		itemRandom.setSelected(Status.fetchState(state.get("random")));
		itemRepeat.setSelected(Status.fetchState(state.get("repeat")));
		itemSingle.setSelected(Status.fetchState(state.get("single")));
		itemConsume.setSelected(Status.fetchState(state.get("consume")));
	}
	
	@Override
	public void menuDeselected(MenuEvent evt) {}
	
	@Override
	public void menuCanceled(MenuEvent evt) {}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();
		// Every source here is a menu item, so the cast holds. For check items Swing has already
		// flipped the selection before the action fires, so selected is the new state to apply;
		// for plain items it is unused.
		boolean selected = ((AbstractButton) evt.getSource()).isSelected();
		Logger.Fine(CLASS, "actionPerformed", command);
		
		// A command matching no branch is only logged above.
		if (command.equals("HOST.ADD"))
			addHost();
		else if (command.equals("HOST.REMOVE"))
			removeHost();
		else if (command.equals("UPDATE"))
			Control.updateDatabase();
		else if (command.equals("STATISTICS")) {
			if (Statistics == null)
				Statistics = new DisplayPanel(Logger, Manager, Global, Lang);
			// Shown on every request, whether the panel was just created or built earlier.
			Statistics.setVisible(true);
		} else if (command.equals("EXIT"))
			// Closing the window goes through the same path as its close button.
			Parent.dispatchEvent(new WindowEvent(Parent, WindowEvent.WINDOW_CLOSING));
		else if (command.equals("SEARCH")) {
			Search.setVisible(selected);
			// Revalidating the parent lays the container out again, so the toolbar's space is
			// given or taken back at once.
			Search.getParent().revalidate();
		} else if (command.equals("PLAY"))
			Control.playResume();
		else if (command.equals("PAUSE"))
			Control.playPause();
		else if (command.equals("STOP"))
			Control.playStop();
		else if (command.equals("PREVIOUS"))
			Control.playPrevious();
		else if (command.equals("NEXT"))
			Control.playNext();
		else if (command.equals("SHUFFLE"))
			Lists.shuffleCurrent();
		else if (command.equals("CLEAR"))
			Lists.clearCurrent();
		else if (command.equals("RANDOM"))
			Modes.setRandom(selected);
		else if (command.equals("REPEAT"))
			Modes.setRepeat(selected);
		else if (command.equals("SINGLE"))
			Modes.setSingle(selected);
		else if (command.equals("CONSUME"))
			Modes.setConsume(selected);
		else if (command.startsWith(HELP))
			openHelp(command.substring(HELP.length()));
	}
	
	private void addHost() {
		Map<String, String> details = HostCreateDialog.getHostDetails(Logger, Lang, Parent);
		// An empty details map ends here without creating anything or showing a notice.
		if (details.isEmpty())
			return;
		RapidDialog notice = new RapidDialog(Lang);
		// Operations.hostCreate's result picks the pass or fail notice, each naming the new host's
		// Identifier.
		if (new Operations(Logger).hostCreate(Manager, Lang, details))
			notice.noticePass(Parent, Lang.get("Menu.Host.Add.Pass").replace("MHOST", details.get("Identifier")));
		else
			notice.noticeFail(Parent, Lang.get("Menu.Host.Add.Fail").replace("MHOST", details.get("Identifier")));
	}
	
	/**
	 * Offers every host but the one in use for removal.
	 */
	private void removeHost() {
		List<String> hosts = Manager.getHostList();
		// Taking out Lyra.activeHost keeps the host in use off the list. If no host is left, a
		// notice replaces an empty choice.
		hosts.remove(Lyra.activeHost);
		RapidDialog notice = new RapidDialog(Lang);
		if (hosts.isEmpty()) {
			notice.noticeDialog(Parent, Lang.get("Menu.Host.Remove.None"));
			return;
		}
		// The choice starts on the first host; a cancelled dialog returns null and is handled
		// next.
		String ident = (String) JOptionPane.showInputDialog(Parent, Lang.get("Menu.Host.Remove.Message"),
				Lang.get("Menu.Program.Host.Remove"), JOptionPane.PLAIN_MESSAGE,
				new ImageIcon(getClass().getResource(Lyra.getIconByMap("Prompt-Question"))),
				hosts.toArray(), hosts.get(0));
		if (ident == null)
			return;
		// The chosen host's stored details go to Operations.hostRemove, whose result picks the
		// notice.
		if (new Operations(Logger).hostRemove(Manager, Lang, Manager.getHostDetails(ident)))
			notice.noticePass(Parent, Lang.get("Menu.Host.Remove.Pass").replace("MHOST", ident));
		else
			notice.noticeFail(Parent, Lang.get("Menu.Host.Remove.Fail").replace("MHOST", ident));
	}
	
	/**
	 * Copies the help document out of the program to a temporary file, removed on
	 * exit, and opens it with the desktop's viewer.
	 */
	private void openHelp(String key) {
		try {
			// The temporary file takes the document's extension so the desktop can choose a viewer
			// by type. It is registered with Lyra.addTempFile before the copy, so it is tracked
			// even when the copy fails.
			File temp = File.createTempFile("lyra-help-", Operations.extractFileExtension(Constants.fileHelp.get(key)));
			Lyra.addTempFile(temp);
			// The viewer opens only when jarCopy reports success; a false result shows nothing.
			if (new Operations(Logger).jarCopy(Lyra.getDocsByMap(key), temp))
				Desktop.getDesktop().open(temp);
		} catch (IOException | UnsupportedOperationException e) {
			// A file error and a desktop that cannot open files both end here. String.valueOf
			// turns a null message into "null", since replace would throw on a null argument.
			Logger.Warn(CLASS, "openHelp", e);
			new RapidDialog(Lang).noticeFail(Parent, Lang.get("Menu.Help.Fail").replace("MERROR", String.valueOf(e.getMessage())));
		}
	}
}
