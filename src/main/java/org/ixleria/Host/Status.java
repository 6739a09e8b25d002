package org.ixleria.Host;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.ixleria.Ledger;

/**
 * The <code>Status</code> class maintains the status and state of music host.
 */
public class Status {
	/** Current server state, empty until the host has answered. */
	private Map<String, String> State = new HashMap<String, String>();
	/** Current server statistics, empty until the host has answered. */
	private Map<String, String> Stats = new HashMap<String, String>();
	/** Current play queue. */
	private List<Map<String, String>> Current;
	/** Current list of saved playlists. */
	private List<String> Playlist;
	/** Enabled outputs on the host. */
	private List<String> Enabled;
	/** Disabled outputs on the host. */
	private List<String> Disabled;
	
	/** Logger. */
	private Ledger Logger;
	/** Terminus port to a host device. */
	private Terminus Host;
	private static final String CLASS = "org.ixleria.Host.Status";
	
	/**
	 * Creates a new <code>Status</code> instance from the specified 
	 * <code>Terminus</code> object for the designated host.
	 */
	public Status(Ledger logger, Terminus host) {
		// Each step queries the host directly, so construction waits on the host. updateState must
		// run before updateCurrent, which reads playlistlength from State.
		this.Logger = logger;
		this.Host = host;
		this.updateEnabled();
		this.updateDisabled();
		this.updateStatistics();
		this.updateState();
		this.updateCurrent();
		this.updatePlaylist();
	}
	
	/**
	 * Switches to the specified destination host from which to obtain the 
	 * due status.
	 * 
	 * @param host destination to which attach to solicit information
	 */
	public void updateHost(Terminus host) {
		this.Host = host;
		this.updateEnabled();
		this.updateDisabled();
		this.updateStatistics();
		this.updateState();
		this.updateCurrent();
		this.updatePlaylist();
	}
	
	/**
	 * Refreshes all the relevant elements of the <code>Status</code> object
	 * based on any activities taken by the server host.
	 * 
	 * @param update type of update that occurred 
	 */
	protected synchronized void updateByEvent(UpdateEvent update) {
		// State is refreshed for every event except those where isUpdate is true. The other parts
		// are refreshed only when their flag is set.
		if (!update.isUpdate())	this.updateState();
		if (update.isCurrent()) this.updateCurrent();
		if (update.isDatabase()) this.updateStatistics();
		if (update.isPlaylist()) this.updatePlaylist();
	}
	
	/**
	 * Updates the status maintained by the <code>Status</code> object.
	 */
	protected synchronized void updateState() {
		try {
			this.Host.writeBatch("Status.Display");
			this.State = this.Host.readMap();
			this.Logger.debugHash(this.State);
		} catch (IOException e) {
			this.Logger.Severe(CLASS, "updateState", e);
		}
	}
	
	/**
	 * Returns the current state of the server.
	 * 
	 * @return the mapping of the server state
	 */
	public synchronized Map<String, String> getState() {
		return this.State;
	}
	
	/**
	 * Updates the statistics maintained by the <code>Status</code> object.
	 */
	protected synchronized void updateStatistics() {
		try {
			this.Host.writeBatch("Status.Statistics");
			this.Stats = this.Host.readMap();
			this.Logger.debugHash(this.Stats);
		} catch (IOException e) {
			this.Logger.Severe(CLASS, "updateStatistics", e);
		}
	}
	
	/**
	 * Returns the current statistics maintained for the server.
	 * 
	 * @return the mapping of the server statistics
	 */
	public synchronized Map<String, String> getStatistics() {
		return this.Stats;
	}
	
	/**
	 * Updates the enabled output list maintained by the 
	 * <code>Status</code> object.
	 */
	protected synchronized void updateEnabled() {
		// The field is reset first so that, after an IOException, the getter returns an empty list
		// instead of outputs from an earlier query.
		this.Enabled = new LinkedList<String>();
		try {
			this.Host.writeBatch("Status.Enabled");
			this.Enabled = this.Host.readList(1);
		} catch (IOException e) {
			this.Logger.Severe(CLASS, "getEnabled", e);
		}
	}
	
	/**
	 * Returns the current list of enabled outputs for the server.
	 * 
	 * @return the list of the enabled outputs on the server
	 */
	public synchronized List<String> getEnabled() {
		// The held list itself is returned, not a copy.
		return this.Enabled;
	}
	
	/**
	 * Returns the enabled outputs in a handy set.
	 * 
	 * @return a sorted copy of the enabled outputs
	 */
	public synchronized Set<String> getEnabledAsSet() {
		// The TreeSet is a copy: it is sorted, duplicates collapse, and later changes to the list
		// do not show in it.
		return new TreeSet<String>(this.Enabled);
	}
	
	/**
	 * Updates the disabled output list maintained by the 
	 * <code>Status</code> object.
	 */
	protected synchronized void updateDisabled() {
		this.Disabled = new LinkedList<String>();
		try {
			this.Host.writeBatch("Status.Disabled");
			this.Disabled = this.Host.readList(1);
		} catch (IOException e) {
			this.Logger.Severe(CLASS, "updateDisabled", e);
		}
	}
	
	/**
	 * Returns the current list of disabled outputs for the server.
	 * 
	 * @return the list of the disabled outputs on the server
	 */
	public synchronized List<String> getDisabled() {
		return this.Disabled;
	}
	
	/**
	 * Returns the disabled outputs in a handy set.
	 * 
	 * @return a sorted copy of the disabled outputs
	 */
	public synchronized Set<String> getDisabledAsSet() {
		return new TreeSet<String>(this.Disabled);
	}
	
	/**
	 * Updates the server state to reflect the current play queue.
	 */
	protected synchronized void updateCurrent() {
		// A missing or zero playlistlength leaves Current empty without querying the host. A
		// non-numeric value throws NumberFormatException.
		this.Current = new LinkedList<Map<String, String>>();
		int length = this.State.containsKey("playlistlength") 
				? Integer.parseInt(this.State.get("playlistlength")) 
				: 0;
		if (length > 0) {
			try {
				this.Host.writeBatch("Current.Details");
				List<String> list = this.Host.readList();
				Map<String, String> rows = new HashMap<String, String>();
				while (list.size() > 0) {
					String line = list.remove(0);
					// a "file:" line starts the next entry
					if (line.startsWith(Terminus.SECTION) && rows.size() > 0) {
						this.Current.add(rows);
						this.Logger.debugHash(rows);
						rows = new HashMap<String, String>();
					}
					// The line is split at the first ": " only, so "Title: A: B" gives key Title
					// and value "A: B". Lines without ": " are dropped.
					String[] cols = line.split(Terminus.SEPARATOR, Terminus.MAX_COL);
					if (cols.length > 1)	{
						rows.put(cols[0], cols[1]);
					}
				}
				// The trailing entry is added like the others, once it holds a field.
				if (rows.size() > 0) this.Current.add(rows);
			} catch (IOException e) {
				this.Logger.Severe(CLASS, "updateCurrent", e);
			}
		}
	}
	
	/**
	 * Returns the list of entries currently pending playing.
	 * 
	 * @return the list of the entries on the playback queue
	 */
	public synchronized List<Map<String, String>> getCurrent() {
		return this.Current;
	}
	
	/**
	 * Returns the queue entry that is playing or paused.
	 * 
	 * @return the entry, empty when the player is stopped
	 */
	public synchronized Map<String, String> getSong() {
		if (!Terminus.STATE_STOP.equals(this.State.get("state")))
			for (Map<String, String> entry : this.Current)
				if (entry.get("Id") != null && entry.get("Id").equals(this.State.get("songid")))
					return entry;
		return new HashMap<String, String>();
	}
	
	/**
	 * Updates the saved playlists of the host in the 
	 * <code>Status</code> object.
	 */
	protected synchronized void updatePlaylist() {
		this.Playlist = new LinkedList<String>();
		try {
			this.Host.writeBatch("Playlist.List");
			List<String> list = this.Host.readList();
			while (list.size() > 0) {
				String line = list.remove(0);
				if (line.startsWith(Terminus.PLAYLIST)) {
					// The name is everything after the first ": ", so names that contain ": " stay
					// whole.
					this.Playlist.add(line.split(Terminus.SEPARATOR, Terminus.MAX_COL)[1]);
				}
			}
		} catch (IOException e) {
			this.Logger.Severe(CLASS, "updatePlaylist", e);
		}
	}
	
	/**
	 * Returns the availabe playlist names for use with the server.
	 * 
	 * @return the list of the available playlists on the server
	 */
	public synchronized List<String> getPlaylist() {
		return this.Playlist;
	}
	
	/**
	 * Converts the <code>String</code> representation of an integer into the
	 * internal lyra paradigm of state.
	 * 
	 * @param state integer state from a host in its <code>String</code>
	 *        representation
	 * @return <code>true</code> if the state is positive
	 * @return <code>false</code> otherwise
	 */
	public static boolean fetchState(String state) {
		// A null state counts as off. A non-numeric string throws NumberFormatException.
		if (state == null) return false;
		return Status.fetchState(Integer.parseInt(state));
	}
	
	/**
	 * Converts the integer representation of an integer into the
	 * internal lyra paradigm of state.
	 * 
	 * @param state integer state from a host in its integer 
	 *        representation
	 * @return <code>true</code> if the state is positive
	 * @return <code>false</code> otherwise
	 */
	public static boolean fetchState(int state) {
		// Only positive values count as on; zero and negatives are off.
		if (state > 0) return true;
		return false;
	}
}
