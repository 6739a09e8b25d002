package org.ixleria.Database;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ixleria.AbstractBlock;
import org.ixleria.Ledger;
import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;

/**
 * The <code>Library</code> keeps the host database's Song table a copy of the
 * music host's library. It synchronises when created and again whenever the
 * host reports a changed database, blocking the user interface meanwhile.
 */
public class Library implements UpdateListener {
	private Ledger Logger;
	private Comptroller Manager;
	private Terminus Host;
	private AbstractBlock Block;
	private Status Information;
	private Map<String, String> Lang;
	
	private static final String CLASS = "org.ixleria.Database.Library";
	
	/** Statistic that changes each time the host's database does. */
	private static final String DB_UPDATE = "db_update";
	
	public Library(Ledger logger, Comptroller manager, Terminus host, AbstractBlock block,
			Status information, Map<String, String> lang) {
		this.Logger = logger;
		this.Manager = manager;
		this.Host = host;
		this.Block = block;
		this.Information = information;
		this.Lang = lang;
		this.synchronise();
	}
	
	@Override
	public void hostUpdated(UpdateEvent update) {
		if (update.isDatabase()) this.synchronise();
	}
	
	/**
	 * Brings the Song table in line with the host: new songs are inserted, changed
	 * ones updated and missing ones deleted. Nothing is read while the host's
	 * database is as it was at the last synchronisation.
	 */
	public void synchronise() {
		Map<String, String> stats = new HashMap<String, String>(this.Information.getStatistics());
		Integer stored = this.Manager.getHostStatistics().get(DB_UPDATE);
		if (stored != null && String.valueOf(stored).equals(stats.get(DB_UPDATE))) {
			this.Logger.Info(CLASS, "synchronise", this.Lang.get("Host.Sync.Skip"));
			return;
		}
		
		this.Block.start();
		try {
			List<Map<String, String>> inserts = new LinkedList<Map<String, String>>();
			List<Map<String, String>> updates = new LinkedList<Map<String, String>>();
			Map<String, Map<String, String>> known = this.Manager.getHostLibrary();
			
			for (Map<String, String> song : this.fetchListing()) {
				Map<String, String> row = known.remove(song.get(Terminus.UNIQUE));
				if (row == null) inserts.add(song);
				else if (this.isChanged(song, row)) updates.add(song);
			}
			this.Logger.Info(CLASS, "synchronise", this.Lang.get("Host.Sync.Result")
					.replaceAll("MNEW", Integer.toString(inserts.size()))
					.replaceAll("MCHANGED", Integer.toString(updates.size()))
					.replaceAll("MREMOVED", Integer.toString(known.size())));
			
			// What is left of known is no longer on the host.
			this.Manager.insertSongs(inserts);
			this.Manager.updateSongs(updates);
			this.Manager.deleteSongs(known.keySet());
			this.Manager.updateHostStatistics(stats.keySet(), stats);
		} catch (IOException e) {
			// A listing cut short changes nothing; it is read again once the connection is back.
			if (this.Host.Recover(e)) this.synchronise();
		} finally {
			this.Block.stop();
		}
	}
	
	/**
	 * Reads every song of the host's database; each "file:" line starts a song,
	 * and directory or playlist lines end it.
	 */
	private List<Map<String, String>> fetchListing() throws IOException {
		List<Map<String, String>> songs = new LinkedList<Map<String, String>>();
		this.Host.writeBatch("Database.Listing");
		Map<String, String> song = null;
		for (String line : this.Host.readList()) {
			if (line == null) continue;
			if (line.startsWith(Terminus.SECTION)) {
				song = new HashMap<String, String>();
				songs.add(song);
			} else if (line.startsWith(Terminus.DIRECTORY) || line.startsWith(Terminus.PLAYLIST)) {
				song = null;
			}
			String[] pair = line.split(Terminus.SEPARATOR, Terminus.MAX_COL);
			if (song != null && pair.length == Terminus.MAX_COL) song.put(pair[0], pair[1]);
		}
		return songs;
	}
	
	/**
	 * True when a stored column differs from the tag the host now gives.
	 */
	private boolean isChanged(Map<String, String> song, Map<String, String> row) {
		for (String field : song.keySet()) {
			if (!Terminus.ROW_ALLOW.contains(field.toUpperCase()) || field.equals(Terminus.UNIQUE)) continue;
			if (!song.get(field).equals(row.get(field))) return true;
		}
		return false;
	}
}
