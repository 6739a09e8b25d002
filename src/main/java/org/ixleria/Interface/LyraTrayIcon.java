/*
 * Builds a system tray icon whose popup menu items and the icon's own action event all reach one
 * actionPerformed, which picks the action by command string. It also keeps the tooltip in step
 * with the host. getTrayIcon is the only way to create one: it builds the icon, registers it with
 * the updater so host changes reach hostUpdated, and sets the static flag that isInstanced
 * reports. PLAY toggles according to the player state last held by Status, and DISPLAY flips the
 * main window's visibility.
 */
package org.ixleria.Interface;

import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import org.ixleria.Host.Playback;
import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;
import org.ixleria.Host.Updater;

/**
 * The system tray icon: its menu shows or hides the main window and plays,
 * pauses and skips; its tooltip names the song playing. While it exists the
 * main window minimises to it.
 */
public class LyraTrayIcon implements ActionListener, UpdateListener {
	/**
	 * Private and only ever set to true, in getTrayIcon, so once an icon exists it stays true for
	 * the program's run.
	 */
	private static boolean Instanced = false;
	
	private TrayIcon Icon;
	private Status Info;
	private Playback Control;
	private Map<String, String> Lang;
	private Frame Parent;
	
	private LyraTrayIcon(Image image, Status info, Playback control, Map<String, String> lang, Frame parent) {
		Info = info;
		Control = control;
		Lang = lang;
		Parent = parent;
		
		PopupMenu menu = new PopupMenu();
		menu.add(getItem("Tray.Menu.Display", "DISPLAY"));
		menu.addSeparator();
		menu.add(getItem("Tray.Menu.Play", "PLAY"));
		menu.add(getItem("Tray.Menu.Previous", "PREVIOUS"));
		menu.add(getItem("Tray.Menu.Next", "NEXT"));
		menu.add(getItem("Tray.Menu.Stop", "STOP"));
		// The program title is the first tooltip until updateTip below replaces it. Giving the
		// icon the DISPLAY command makes activating the icon itself act like the first menu item.
		Icon = new TrayIcon(image, Lang.get("Organizer.Window.Title"), menu);
		Icon.setImageAutoSize(true);
		Icon.setActionCommand("DISPLAY");
		Icon.addActionListener(this);
		updateTip();
	}
	
	/**
	 * Creates the tray icon, which follows the host through the updater.
	 */
	public static TrayIcon getTrayIcon(Image image, Status info, Playback control, Updater watcher, Map<String, String> lang, Frame parent) {
		// The tooltip set in the constructor shows the state at creation; later changes arrive
		// only through the listener registered here.
		LyraTrayIcon tray = new LyraTrayIcon(image, info, control, lang, parent);
		watcher.addUpdateListener(tray);
		Instanced = true;
		return tray.Icon;
	}
	
	public static boolean isInstanced() {
		return Instanced;
	}
	
	private MenuItem getItem(String label, String command) {
		MenuItem item = new MenuItem(Lang.get(label));
		item.setActionCommand(command);
		item.addActionListener(this);
		return item;
	}
	
	/**
	 * The tooltip names the song playing, or the program when nothing plays.
	 */
	private void updateTip() {
		Map<String, String> song = Info.getSong();
		// An empty song map shows the program title. Otherwise a missing Title falls back to the
		// song's Terminus.UNIQUE value, and a missing Artist falls back to the Unknown label. For
		// example, Title "Blue" with no Artist fills MTITLE with Blue and MARTIST with the Unknown
		// text.
		String tip = song.isEmpty() ? Lang.get("Organizer.Window.Title")
				: Lang.get("Tray.Tip.Song").replace("MTITLE", song.getOrDefault("Title", song.get(Terminus.UNIQUE)))
						.replace("MARTIST", song.getOrDefault("Artist", Lang.get("Organizer.Filter.Unknown")));
		Icon.setToolTip(tip);
	}
	
	@Override
	public void hostUpdated(UpdateEvent update) {
		// Only player and current-queue changes refresh the tip; reports about other subsystems
		// are ignored.
		if (update.isPlayer() || update.isCurrent())
			updateTip();
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();
		// Commands are the strings set in the constructor and getItem, and an unmatched command
		// does nothing. PLAY hands over the state so that playToggle pauses when playing and plays
		// otherwise.
		if (command.equals("DISPLAY"))
			Parent.setVisible(!Parent.isVisible());
		else if (command.equals("PLAY"))
			Control.playToggle(Info.getState().get("state"));
		else if (command.equals("PREVIOUS"))
			Control.playPrevious();
		else if (command.equals("NEXT"))
			Control.playNext();
		else if (command.equals("STOP"))
			Control.playStop();
	}
}
