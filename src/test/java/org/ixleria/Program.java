package org.ixleria;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.ixleria.Database.Comptroller;
import org.ixleria.Database.Interface;

/**
 * Starts the program from main, as a user does on a first start: an empty user
 * directory, and the host dialog filled in with the test MPD. Also finds the
 * program's parts and windows for the tests.
 */
public class Program {
	public static MpdServer Mpd;
	public static File User;
	/** Further lines of the test MPD's configuration. */
	public static String[] Config = {};
	
	public static Lyra start() throws Exception {
		return start(Map.of());
	}
	
	/**
	 * Starts with the given settings already in the user directory, put there as a user
	 * would, into the patched settings database.
	 */
	public static Lyra start(Map<String, String> settings) throws Exception {
		Mpd = new MpdServer(Config);
		User = new File(Files.createTempDirectory("lyra-user").toFile(), "user");
		if (!settings.isEmpty()) {
			for (String dir : new String[] { Lyra.CONF, Lyra.HOST, Lyra.LOGS })
				new File(User, dir).mkdirs();
			Ledger logger = new Ledger();
			Interface db = new Interface(logger);
			new Operations(logger).jarCopy(Lyra.DB_SOURCE + Lyra.CONF + Lyra.DATABASE, new File(User, Lyra.CONF + Lyra.DATABASE));
			db.Connect(new File(User, Lyra.CONF + Lyra.DATABASE));
			Patch.mainPatch(logger, db, new Comptroller(db).getSystemVersion());
			for (Map.Entry<String, String> setting : settings.entrySet())
				db.updateSingleRows("UPDATE Setting SET Value=? WHERE Tag=?", setting.getValue(), setting.getKey());
			db.Disconnect();
		}
		Thread filler = new Thread(() -> {
			try {
				JDialog dialog = waitDialog("CREATE");
				onEdt(() -> {
					((JTextComponent) find(dialog, "IDENTIFIER")).setText("Test Host");
					((JTextComponent) find(dialog, "HOST")).setText("127.0.0.1");
					((JTextComponent) find(dialog, "PORT")).setText(Integer.toString(Mpd.Port));
				});
				click(dialog, "SAVE");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		filler.start();
		Lyra.main(new String[] { "-u", User.getPath() });
		return Lyra.Self;
	}
	
	/**
	 * A private field of the object, or of the class when the object is a Class.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object owner, String name) throws Exception {
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner instanceof Class ? null : owner);
	}
	
	public static <T> T getQuietly(Object owner, String name) {
		try {
			return get(owner, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	public static Component find(Container root, String name) {
		for (Component child : root.getComponents()) {
			if (name.equals(child.getName()))
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child, name);
				if (found != null)
					return found;
			}
		}
		return null;
	}
	
	/**
	 * Waits for a shown dialog of the given name, or any shown dialog when null.
	 */
	public static JDialog waitDialog(String name) throws Exception {
		JDialog[] found = new JDialog[1];
		until(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && (name == null || name.equals(window.getName())))
					found[0] = (JDialog) window;
			return found[0] != null;
		});
		return found[0];
	}
	
	/**
	 * Clicks the button with the given name, or else the given text.
	 */
	public static void click(Container root, String button) throws Exception {
		onEdt(() -> {
			AbstractButton target = (AbstractButton) find(root, button);
			if (target == null)
				target = findText(root, button);
			target.doClick();
		});
	}
	
	private static AbstractButton findText(Container root, String text) {
		for (Component child : root.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton found = findText((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
	
	/**
	 * Clicks the named button without waiting, for one that opens a modal dialog.
	 */
	public static void clickLater(Container root, String button) {
		SwingUtilities.invokeLater(() -> ((AbstractButton) find(root, button)).doClick());
	}
	
	/**
	 * Chooses the frame's menu item with the given command without waiting for it.
	 */
	public static void choose(JFrame frame, String command) {
		for (int menu = 0; menu < frame.getJMenuBar().getMenuCount(); menu++) {
			JMenu items = frame.getJMenuBar().getMenu(menu);
			for (int item = 0; item < items.getItemCount(); item++) {
				JMenuItem found = items.getItem(item);
				if (found != null && command.equals(found.getActionCommand()))
					SwingUtilities.invokeLater(found::doClick);
			}
		}
	}
	
	public static void onEdt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}
	
	/**
	 * Waits up to 30 seconds for the condition.
	 */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int count = 0; count < 300 && !condition.getAsBoolean(); count++)
			Thread.sleep(100);
		if (!condition.getAsBoolean())
			throw new AssertionError("condition not met in time");
	}
}
