package org.ixleria.LastDotFm;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.ixleria.Ledger;
import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;

/**
 * The <code>Snooper</code> follows the player and tells the Last.fm service
 * which song is playing, then scrobbles it once it has played long enough.
 * Requests go out on a thread of their own, so the player is never held up.
 */
public class Snooper implements UpdateListener {
	private Status Info;
	private Ledger Logger;
	private Map<String, String> Global;
	private Map<String, String> Lang;
	
	private ScheduledExecutorService Sender = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, CLASS);
		thread.setDaemon(true);
		return thread;
	});
	/** Queue entry id of the song followed, its start time and the scrobble waiting for it. */
	private String Playing = null;
	private long Started;
	private boolean Scrobbled;
	private ScheduledFuture<?> Pending = null;
	
	private static final String CLASS = "org.ixleria.LastDotFm.Snooper";
	
	/** Songs of this length or shorter are not scrobbled. */
	private static final int MIN_LENGTH = 30;
	/** A song is scrobbled after half its length or this long, whichever comes first. */
	private static final int MAX_WAIT = 240;
	
	public Snooper(Status info, Ledger logger, Map<String, String> global, Map<String, String> lang) {
		Info = info;
		Logger = logger;
		Global = global;
		Lang = lang;
	}
	
	/**
	 * @return the seconds a song of this length must play before it is scrobbled, -1
	 *         when it is too short to be scrobbled
	 */
	static int getThreshold(int length) {
		return length > MIN_LENGTH ? Math.min(length / 2, MAX_WAIT) : -1;
	}
	
	@Override
	public synchronized void hostUpdated(UpdateEvent update) {
		if (!update.isPlayer())
			return;
		
		Map<String, String> state = Info.getState();
		Map<String, String> song = Info.getSong();
		double elapsed = Double.parseDouble(state.getOrDefault("elapsed", "0"));
		boolean playing = Terminus.STATE_PLAY.equals(state.get("state"));
		// Pause, seek and skip all end the wait; it starts again from the new position.
		if (Pending != null)
			Pending.cancel(false);
		
		if (song.isEmpty()) {
			Playing = null;
			return;
		}
		if (!song.get("Id").equals(Playing) && playing) {
			Playing = song.get("Id");
			Started = System.currentTimeMillis() / 1000 - (long) elapsed;
			Scrobbled = false;
			Logger.Info(CLASS, "hostUpdated", Lang.get("LastDotFm.Log.Playing").replace("MFILE", song.get(Terminus.UNIQUE)));
			Sender.execute(() -> Demarcation.getInstance(Logger, Global, Lang).transmitNowPlaying(song));
		}
		int threshold = getThreshold(Integer.parseInt(song.getOrDefault("Time", "0")));
		if (playing && song.get("Id").equals(Playing) && !Scrobbled && threshold >= 0) {
			long start = Started;
			Pending = Sender.schedule(() -> scrobble(song, start), Math.max(0, (long) ((threshold - elapsed) * 1000)), TimeUnit.MILLISECONDS);
		}
	}
	
	private void scrobble(Map<String, String> song, long start) {
		synchronized (this) {
			if (Scrobbled || !song.get("Id").equals(Playing))
				return;
			Scrobbled = true;
		}
		Demarcation.getInstance(Logger, Global, Lang).transmitScrobble(song, start);
	}
}
