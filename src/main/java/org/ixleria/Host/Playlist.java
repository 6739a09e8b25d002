package org.ixleria.Host;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ixleria.Database.Comptroller;
import org.ixleria.Ledger;

/**
 * The <code>Playlist</code> provide all the necessary actions to manipulate
 * the current play queue of MPD.
 */
public class Playlist {
	private Ledger Logger;
	private Comptroller Manager;
	private Terminus Host;
	private Map<String, String> Lang;
	
	private static final String CLASS = "org.ixleria.Host.Playlist";
	
	/**
	 * Creates a <code>Playlist</code> object.
	 */
	public Playlist(Ledger logger, Comptroller manager, Terminus host, 
			Map<String, String> lang) {
		this.Logger = logger;
		this.Manager = manager;
		this.Host = host;
		this.Lang = lang;
	}
	
	
	/**
	 * Adds the specified entries to the current playlist.
	 * 
	 * @param songs ordered list of the entries to add.
	 */
	public void addCurrent(List<String> songs) {
		// An empty list sends nothing to the host and logs nothing. All entries go in one batch,
		// answered by a single result read after Batch.End.
		if (songs.size() > 0) {
			try {
				StringBuffer sb =  new StringBuffer();
				this.Host.writeBatch("Batch.Begin");
				for(int count=0; count < songs.size(); count++) {
					// Names are gathered only when INFO logging is on, so the log message costs
					// nothing otherwise.
					if (this.Logger.isLoggable("INFO")) sb.append(songs.get(count) + "\n");
					this.Host.writeArgument("Current.Add", Terminus.quote(songs.get(count)));
				}
				this.Host.writeBatch("Batch.End");
				this.Host.readResult();
				this.Logger.Info(CLASS, "addCurrentAlbum", this.Lang.get("Playlist.Current.Insert")
						.replace("MLIST", sb.toString()));
				
			} catch (Exception e) {
				// Any exception from the batch or the logging is passed to Recover, and a lost
				// connection sends the entries again once it is back.
				if (this.Host.Recover(e) && e instanceof IOException) this.addCurrent(songs);
			}
		}
	}
	
	/**
	 * Insert to the current playlist the specified entries.
	 * 
	 * @param pos position where the specified entries will be inserted.
	 * @param songs ordered list of the entries to insert. 
	 */
	public void addCurrent(int pos, List<String> songs) {
		if (songs.size() > 0) {
			try {
				StringBuffer sb =  new StringBuffer();
				this.Host.writeBatch("Batch.Begin");
				for(int count=0; count < songs.size(); count++) {
					if (this.Logger.isLoggable("INFO")) sb.append(songs.get(count) + "\n");
					// Entries take consecutive positions from pos and keep the list order: pos 4
					// with three songs gives 4, 5 and 6.
					this.Host.writeArgument("Current.AddID", 
							Terminus.quote(songs.get(count)) 
							+ ' ' 
							+ Integer.toString(pos+count));
				}
				this.Host.writeBatch("Batch.End");
				this.Host.readResult();
				this.Logger.Info(CLASS, "addCurrentAlbum", this.Lang.get("Playlist.Current.Insert")
						.replace("MLIST", sb.toString()));
				
			} catch (Exception e) {
				if (this.Host.Recover(e) && e instanceof IOException) this.addCurrent(pos, songs);
			}
		}
	}
	
	/**
	 * Adds the specified entries to the current playlist.
	 * 
	 * @param songs ordered list of the entries to add.
	 */
	public void addCurrent(String... songs) {
		if (songs.length > 0) {
			try {
				StringBuffer sb =  new StringBuffer();
				this.Host.writeBatch("Batch.Begin");
				for(String song:songs) {
					if (this.Logger.isLoggable("INFO")) sb.append(song + "\n");
					this.Host.writeArgument("Current.Add", Terminus.quote(song));
				}
				this.Host.writeBatch("Batch.End");
				this.Host.readResult();
				this.Logger.Info(CLASS, "addCurrentAlbum", this.Lang.get("Playlist.Current.Insert")
						.replace("MLIST", sb.toString()));
				
			} catch (IOException e) {
				// Only IOException is handed to Recover here. Other runtime exceptions reach the
				// caller, unlike in the List overloads.
				this.Host.Recover(e);
			}
		}
	}
	
	/**
	 * Add to the current playlist the specified entries.
	 * 
	 * @param pos position where the specified entries will be inserted.
	 * @param songs ordered list of the entries to insert. 
	 */
	public void addCurrent(int pos, String... songs) {
		if (songs.length > 0) {
			try {
				StringBuffer sb =  new StringBuffer();
				this.Host.writeBatch("Batch.Begin");
				for(int count=0; count < songs.length; count++) {
					if (this.Logger.isLoggable("INFO")) sb.append(songs[count] + "\n");
					this.Host.writeArgument("Current.AddID", 
							Terminus.quote(songs[count]) 
							+ ' ' 
							+ Integer.toString(pos+count));
				}
				this.Host.writeBatch("Batch.End");
				this.Host.readResult();
				this.Logger.Info(CLASS, "addCurrentAlbum", this.Lang.get("Playlist.Current.Insert")
						.replace("MLIST", sb.toString()));
				
			} catch (IOException e) {
				if (this.Host.Recover(e)) this.addCurrent(pos, songs);
			}
		}
	}
	
	/**
	 * Add to the current playlist all the songs from the specified albums.
	 * 
	 * @param albums album names of the songs to be added
	 */
	public void addCurrentAlbum(String... albums) {
		// One list is shared by every lookup and then sent as a single batch. If nothing is found,
		// addCurrent sends nothing.
		List<String> songs = new LinkedList<String>();
		for(String album:albums) {
			this.Manager.getSongAlbum(songs, album);
		}
		this.addCurrent(songs);
	}
	
	/**
	 * Add to the current playlist all the songs from the specified albums.
	 * 
	 * @param pos starting position where the songs will be added
	 * @param albums album names of the songs to be added
	 */
	public void addCurrentAlbum(int pos, String... albums) {
		List<String> songs = new LinkedList<String>();
		for(String album:albums) {
			this.Manager.getSongAlbum(songs, album);
		}
		this.addCurrent(pos, songs);
	}
	
	/**
	 * Add to the current playlist all songs that meet the specified criteria.
	 * 
	 * @param filter album filter
	 */
	public void addCurrentAlbum(Map<String, String> filter) {
		List<String> songs = new LinkedList<String>();
		this.Manager.getSongAlbum(songs, filter);
		this.addCurrent(songs);
	}
	
	/**
	 * Add to the current playlist all the songs from the specified artists.
	 * 
	 * @param artists artist names owning the songs to be added
	 */
	public void addCurrentArtist(String... artists) {
		List<String> songs = new LinkedList<String>();
		for(String artist:artists) {
			this.Manager.getSongArtist(songs, artist);
		}
		this.addCurrent(songs);
	}
	
	/**
	 * Add to the current playlist all the songs from the specified artists.
	 * 
	 * @param pos starting position where the songs will be added
	 * @param artists artist names owning the songs to be added
	 */
	public void addCurrentArtist(int pos, String... artists) {
		List<String> songs = new LinkedList<String>();
		for(String artist:artists) {
			this.Manager.getSongArtist(songs, artist);
		}
		this.addCurrent(pos, songs);
	}
	
	/**
	 * Add to the current playlist all songs that meet the specified criteria.
	 * 
	 * @param filter artist filter
	 */
	public void addCurrentArtist(Map<String, String> filter) {
		List<String> songs = new LinkedList<String>();
		this.Manager.getSongArtist(songs, filter);
		this.addCurrent(songs);
	}
	
	/**
	 * Add to the current playlist all the songs from the specified genres.
	 * 
	 * @param genres genre names owning the songs to be added
	 */
	public void addCurrentGenre(String... genres) {
		List<String> songs = new LinkedList<String>();
		for(String genre:genres) {
			this.Manager.getSongGenre(songs, genre);
		}
		this.addCurrent(songs);
	}
	
	/**
	 * Add to the current playlist all the songs from the specified genres.
	 * 
	 * @param pos starting position where the songs will be added
	 * @param genres genre names owning the songs to be added
	 */
	public void addCurrentGenre(int pos, String... genres) {
		List<String> songs = new LinkedList<String>();
		for(String genre:genres) {
			this.Manager.getSongGenre(songs, genre);
		}
		this.addCurrent(pos, songs);
	}
	
	/**
	 * Add to the current playlist all songs that meet the specified criteria.
	 * 
	 * @param filter genre filter
	 */
	public void addCurrentGenre(Map<String, String> filter) {
		List<String> songs = new LinkedList<String>();
		this.Manager.getSongGenre(songs, filter);
		this.addCurrent(songs);
	}
	
	
	/**
	 * Clears all the current playlist.
	 * 
	 * @return <code>true</code> if successful
	 * @return <code>false</code> otherwise
	 */
	public boolean clearCurrent() {
		try {
			this.Host.writeBatch("Current.Clear");
			return this.Host.readResult();
		} catch (Exception e) {
			if (this.Host.Recover(e)) return this.clearCurrent();
			return false;
		}
	}
	
	
	/**
	 * Removes the entries from the specified positions in the current 
	 * playlist.
	 * 
	 * @param pos specific locations in the current playlist 
	 * @return <code>true</code> if successful
	 * @return <code>false</code> otherwise
	 */
	public boolean clearCurrent(int... pos) {
		try {
			this.Host.writeBatch("Batch.Begin");
			// This sorts the caller's array in place. Deleting from the highest position down
			// keeps the lower positions valid: for 2 and 5, deleting 2 first would shift the entry
			// at 5 to 4.
			Arrays.sort(pos);
			for(int count=pos.length-1; count >= 0; count--) {
				this.Host.writeArgument("Current.Delete", Integer.toString(pos[count]));
			}
			this.Host.writeBatch("Batch.End");
			return this.Host.readResult();
		} catch (Exception e) {
			// A lost connection sends the batch again once it is back; else the method reports
			// false after Recover.
			if (this.Host.Recover(e) && e instanceof IOException) return this.clearCurrent(pos);
		}
		return false;
	}
	
	/**
	 * Removes the entries from the specified positions in the current 
	 * playlist.
	 * 
	 * @param pos list of specific locations in the current playlist
	 * @return <code>true</code> if successful
	 * @return <code>false</code> otherwise
	 */
	public boolean clearCurrent(String... pos) {
		int[] pass = new int[pos.length];
		for(int count=0; count < pos.length; count++) {
			// A non-numeric position throws NumberFormatException here, before anything is sent to
			// the host.
			pass[count] = Integer.parseInt(pos[count]);
		}
		return this.clearCurrent(pass);
	}
	/**
	 * Moves the entries referred to by their asset identifier to the 
	 * specified position in the current list.
	 * 
	 * @param pos position where the asset identifiers will be moved
	 * @param up flag to setup movement up or down
	 * @param ids asset list of identifiers representing a unique entry
	 * @return <code>true</code> if successful
	 * @return <code>false</code> otherwise
	 */
	public boolean moveCurrent(int pos, boolean up, String... ids) {
		try {
			this.Host.writeBatch("Batch.Begin");
			for(int count=0; count < ids.length; count++) {
				// Moving up sends every id to pos-1. Moving down spreads them from pos onward: pos
				// 5 with ids a and b puts a at 5 and b at 6.
				int place = up ? pos-1 : pos+count;
				this.Host.writeArgument("Current.Move", ids[count] 
						+ " " 
						+ Integer.toString(place));
			}
			this.Host.writeBatch("Batch.End");
			return this.Host.readResult();
		} catch (IOException e) {
			if (this.Host.Recover(e)) return this.moveCurrent(pos, up, ids);
		}
		return false;
	}
	
	/**
	 * Randomly reshuffles the current playlist.
	 * 
	 * @return <code>true</code> if successful
	 * @return <code>false</code> otherwise
	 */
	public boolean shuffleCurrent() {
		try {
			this.Host.writeBatch("Current.Shuffle");
			return this.Host.readResult();
		} catch (Exception e) {
			if (this.Host.Recover(e)) return this.shuffleCurrent();
			return false;
		}
	}
	
	
	/**
	 * Save a remote playlist by the specified name with whatever is currently
	 * on the active current playlist.
	 * 
	 * @param name desired name of the remote playlist
	 * @return <code>true</code> if saved
	 * @return <code>false</code> otherwise
	 */
	public boolean saveCurrent(String name) {
		try {
			// The name is wrapped in double quotes so that a name with spaces is sent as one
			// argument.
			this.Host.writeArgument("Playlist.Save", Terminus.quote(name));
			return this.Host.readResult();
		} catch (Exception e) {
			if (this.Host.Recover(e)) return this.saveCurrent(name);
			return false;
		}		
	}
	
	/**
	 * Save a remote playlist by the specified name with whatever is currently
	 * on the active current playlist.
	 * 
	 * @param name desired name of the remote playlist
	 * @return <code>true</code> if saved
	 * @return <code>false</code> otherwise
	 */
	public boolean saveRemote(String name) {
		// This behaves exactly like saveCurrent, including its retry after Recover.
		return this.saveCurrent(name);
	}
	
	
	/** 
	 * Removes the desired playlist.
	 * 
	 * @param name valid remote playlist name
	 * @return <code>true</code> if successful
	 * @return <code>false</code> otherwise
	 */
	public boolean removeRemote(String name) {
		try {
			this.Host.writeArgument("Playlist.Remove", Terminus.quote(name));
			return this.Host.readResult();
		} catch (Exception e) {
			if (this.Host.Recover(e)) return this.removeRemote(name);
			return false;
		}
	}
	
	
	/**
	 * Load an existing remote playlist by the specified name to append to
	 * the active current playlist.
	 * 
	 * @param name name of the remote playlist
	 * @return <code>true</code> if successful
	 * @return <code>false</code> otherwise
	 */
	public boolean loadRemote(String name) {
		try {
			this.Host.writeArgument("Playlist.Load", Terminus.quote(name));
			return this.Host.readResult();
		} catch (Exception e) {
			if (this.Host.Recover(e)) return this.loadRemote(name);
			return false;
		}
	}
	
	/**
	 * Add to the current playlist all the ones specified in the local
	 * playlist. This method doesn't put in motion any sort of update 
	 * based on its completion.
	 * 
	 * @param names list of ids
	 */
	public void loadLocal(List<String> names) {
		// This goes through addCurrent(List), so an empty list sends nothing.
		this.addCurrent(names);
	}
}
