package org.ixleria.Host;

import java.io.IOException;
import java.util.Map;

import org.ixleria.Ledger;

/**
 * The <code>Playback</code> provides the transport controls of the music host:
 * play, pause, stop, skip and seek.
 */
public class Playback {
	private Ledger Logger;
	private Terminus Host;
	private Map<String, String> Lang;
	
	private static final String CLASS = "org.ixleria.Host.Playback";
	
	public Playback(Ledger logger, Terminus host, Map<String, String> lang) {
		this.Logger = logger;
		this.Host = host;
		this.Lang = lang;
	}
	
	/**
	 * Sends one command and reads its answer; a lost connection goes to Recover,
	 * and the command is sent again once it is back.
	 * 
	 * @return <code>true</code> if the host answered OK
	 */
	static boolean command(Terminus host, String command, String... args) {
		try {
			host.writeArgument(command, args);
			return host.readResult();
		} catch (IOException e) {
			if (host.Recover(e)) return command(host, command, args);
		}
		return false;
	}
	
	/**
	 * Plays the entry at the given queue position.
	 */
	public boolean playStart(int pos) {
		this.Logger.Info(CLASS, "playStart", this.Lang.get("Playback.Log.Start").replaceAll("MPOS", Integer.toString(pos)));
		return command(this.Host, "Player.Play", Integer.toString(pos));
	}
	
	/**
	 * Starts playing, or resumes from a pause.
	 */
	public boolean playResume() {
		return command(this.Host, "Player.Play");
	}
	
	/**
	 * Pauses when the given player state is playing, else plays.
	 */
	public boolean playToggle(String state) {
		return Terminus.STATE_PLAY.equals(state) ? this.playPause() : this.playResume();
	}
	
	public boolean playPause() {
		return command(this.Host, "Player.Pause", "1");
	}
	
	public boolean playStop() {
		return command(this.Host, "Player.Stop");
	}
	
	public boolean playNext() {
		return command(this.Host, "Player.Next");
	}
	
	public boolean playPrevious() {
		return command(this.Host, "Player.Previous");
	}
	
	/**
	 * Moves to the given second of the queue entry with the given id.
	 */
	public boolean playSeek(String id, int seconds) {
		return command(this.Host, "Player.Seek.ID", id, Integer.toString(seconds));
	}
	
	/**
	 * Asks the host to rescan its music; the library follows when the host then
	 * reports its changed database.
	 * 
	 * @return <code>true</code> if the host started updating
	 */
	public boolean updateDatabase() {
		try {
			this.Host.writeArgument("Database.Update");
			return this.Host.readMap().containsKey(Terminus.UPDATING);
		} catch (IOException e) {
			if (this.Host.Recover(e)) return this.updateDatabase();
		}
		return false;
	}
}
