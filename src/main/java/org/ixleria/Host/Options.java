/*
 * Turns each playing-mode setter into one host command. The on/off modes send "1" or "0", while
 * crossfade and volume send their number as text. Every call logs the mode and value, then hands
 * them to Playback.command, which resends the command after a recovered connection and returns
 * whether the host answered OK.
 */
package org.ixleria.Host;

import java.util.Map;

import org.ixleria.Ledger;

/**
 * The <code>Options</code> sets the playing modes of the music host: random,
 * repeat, single, consume, crossfade and volume.
 */
public class Options {
	private Ledger Logger;
	private Terminus Host;
	private Map<String, String> Lang;
	
	private static final String CLASS = "org.ixleria.Host.Options";
	
	public Options(Ledger logger, Terminus host, Map<String, String> lang) {
		this.Logger = logger;
		this.Host = host;
		this.Lang = lang;
	}
	
	/**
	 * Fills MMODE and MVALUE in the language template before sending. A false result means the
	 * host refused the command or the connection could not be recovered.
	 */
	private boolean setMode(String mode, String value) {
		this.Logger.Info(CLASS, "setMode", this.Lang.get("Options.Log.Set")
				.replaceAll("MMODE", mode).replaceAll("MVALUE", value));
		return Playback.command(this.Host, mode, value);
	}
	
	/**
	 * True is sent to the host as "1" and false as "0".
	 */
	private boolean setMode(String mode, boolean state) {
		return this.setMode(mode, state ? "1" : "0");
	}
	
	public boolean setRandom(boolean state) {
		return this.setMode("Mode.Random", state);
	}
	
	public boolean setRepeat(boolean state) {
		return this.setMode("Mode.Repeat", state);
	}
	
	public boolean setSingle(boolean state) {
		return this.setMode("Mode.Single", state);
	}
	
	public boolean setConsume(boolean state) {
		return this.setMode("Mode.Consume", state);
	}
	
	/**
	 * @param seconds fade between songs, 0 for none
	 */
	public boolean setCrossfade(int seconds) {
		return this.setMode("Mode.Crossfade", Integer.toString(seconds));
	}
	
	/**
	 * @param volume from 0 to 100
	 */
	public boolean setVolume(int volume) {
		return this.setMode("Mode.Volume", Integer.toString(volume));
	}
}
