package org.ixleria.Database;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ixleria.Ledger;
import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;

/**
 * The <code>Audit</code> records in the host database's Audit table the songs
 * added to and removed from the play queue, and each song that starts playing.
 * The statistics charts are drawn from these records.
 */
public class Audit implements UpdateListener {
	private Comptroller Manager;
	private Status Information;
	private Ledger Logger;
	private Map<String, String> Lang;
	
	/** Files of the queue as last seen. */
	private List<String> Queue;
	/** Queue entry id of the song last recorded as playing, null after a stop. */
	private String Playing;
	
	private static final String CLASS = "org.ixleria.Database.Audit";
	
	public Audit(Comptroller manager, Status information, Ledger logger, Map<String, String> lang) {
		this.Manager = manager;
		this.Information = information;
		this.Logger = logger;
		this.Lang = lang;
		this.Queue = this.getFiles(information.getCurrent());
		this.Playing = information.getSong().get("Id");
	}
	
	@Override
	public void hostUpdated(UpdateEvent update) {
		if (update.isCurrent()) {
			List<String> now = this.getFiles(this.Information.getCurrent());
			List<String> added = new LinkedList<String>(now);
			List<String> removed = new LinkedList<String>(this.Queue);
			// Each file is taken out once per entry, so a file queued twice counts twice.
			for (String file : this.Queue) added.remove(file);
			for (String file : now) removed.remove(file);
			this.record(Terminus.AUDIT_ADDED, added);
			this.record(Terminus.AUDIT_REMOVED, removed);
			this.Queue = now;
		}
		if (update.isPlayer() || update.isCurrent()) {
			Map<String, String> state = this.Information.getState();
			Map<String, String> song = this.Information.getSong();
			// A pause keeps the song, so only a new song or a start after a stop is a play.
			if (song.isEmpty()) {
				this.Playing = null;
			} else if (Terminus.STATE_PLAY.equals(state.get("state")) && !song.get("Id").equals(this.Playing)) {
				this.Playing = song.get("Id");
				this.record(Terminus.STATE_PLAY, List.of(song.get(Terminus.UNIQUE)));
			}
		}
	}
	
	private void record(String action, List<String> files) {
		if (files.isEmpty()) return;
		this.Logger.Info(CLASS, "record", this.Lang.get("Audit.Log.Record")
				.replaceAll("MACTION", action).replaceAll("MCOUNT", Integer.toString(files.size())));
		this.Manager.insertAudit(action, files.toArray(new String[0]));
	}
	
	private List<String> getFiles(List<Map<String, String>> current) {
		List<String> files = new LinkedList<String>();
		for (Map<String, String> entry : current) files.add(entry.get(Terminus.UNIQUE));
		return files;
	}
}
