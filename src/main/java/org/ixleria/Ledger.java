package org.ixleria;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The <code>Ledger</code> is the logging engine of the program. Entries go to the console
 * and, once the user directory is known, to a file in its logs directory.
 */
public class Ledger {
	private Logger Log;
	
	private static final String LOGFILE = "lyra.log";
	
	public Ledger() {
		Log = Logger.getLogger("org.ixleria");
		Log.setLevel(Level.INFO);
	}
	
	/**
	 * Sets the level from Debug.Level (-d or the settings database) and opens the log file
	 * under the user directory's logs.
	 */
	public void Adjust(Map<String, String> global) {
		try {
			Level level = Level.parse(global.get("Debug.Level"));
			Log.setLevel(level);
			// The console handler of the root logger stops at INFO unless it follows the level.
			for (Handler handler : Logger.getLogger("").getHandlers())
				handler.setLevel(level);
		} catch (IllegalArgumentException | NullPointerException e) {
			Warn(Ledger.class.getName(), "Adjust", e);
		}
		
		if (Lyra.rootUser != null) {
			File logs = new File(Lyra.rootUser, Lyra.LOGS);
			logs.mkdirs();
			try {
				FileHandler file = new FileHandler(new File(logs, LOGFILE).getAbsolutePath(), true);
				file.setFormatter(new SimpleFormatter());
				Log.addHandler(file);
			} catch (IOException e) {
				Warn(Ledger.class.getName(), "Adjust", e);
			}
		}
	}
	
	public boolean isLoggable(String level) {
		return Log.isLoggable(Level.parse(level));
	}
	
	public void Info(String source, String method, String message) {
		Log.logp(Level.INFO, source, method, message);
	}
	
	public void Fine(String source, String method, String message) {
		Log.logp(Level.FINE, source, method, message);
	}
	
	public void Warn(String source, String method, Exception error) {
		Log.logp(Level.WARNING, source, method, String.valueOf(error), error);
	}
	
	public void Severe(String source, String method, Exception error) {
		Log.logp(Level.SEVERE, source, method, String.valueOf(error), error);
	}
	
	/**
	 * Writes every pair of the map at FINE level.
	 */
	public void debugHash(Map<String, String> hash) {
		if (hash == null || !Log.isLoggable(Level.FINE))
			return;
		
		for (Map.Entry<String, String> pair : hash.entrySet())
			Log.logp(Level.FINE, Ledger.class.getName(), "debugHash", pair.getKey() + " = " + pair.getValue());
	}
}
