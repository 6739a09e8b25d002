package org.ixleria.Host;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.ixleria.Ledger;

/**
 * The <code>Pendulum</code> is the clock of the player: the host reports the
 * elapsed time only when something changes, so between reports this thread
 * counts the seconds of the playing song and tells its listeners each tick.
 */
public class Pendulum implements Runnable, UpdateListener {
	private Ledger Logger;
	private Status Information;
	private Map<String, String> Lang;
	
	private List<ChangeListener> Listeners = new CopyOnWriteArrayList<ChangeListener>();
	private boolean Process = true;
	private boolean Playing = false;
	private double Elapsed = 0;
	private int Total = 0;
	private Thread Clock;
	
	private static final String CLASS = "org.ixleria.Host.Pendulum";
	private static final int TICK = 1000;
	
	public Pendulum(Ledger logger, Status information, Map<String, String> lang) {
		this.Logger = logger;
		this.Information = information;
		this.Lang = lang;
		this.readState();
		this.Clock = new Thread(this, CLASS);
		this.Clock.setDaemon(true);
		this.Clock.start();
	}
	
	/**
	 * Takes the elapsed and total time from the host's last reported state.
	 */
	private synchronized void readState() {
		Map<String, String> state = this.Information.getState();
		this.Playing = Terminus.STATE_PLAY.equals(state.get("state"));
		this.Elapsed = state.containsKey("elapsed") ? Double.parseDouble(state.get("elapsed")) : 0;
		// "time" holds elapsed and total seconds as "12:215".
		String[] time = state.containsKey("time") ? state.get("time").split(":") : new String[0];
		this.Total = time.length > 1 ? Integer.parseInt(time[1]) : 0;
	}
	
	@Override
	public void hostUpdated(UpdateEvent update) {
		if (update.isPlayer()) {
			this.readState();
			this.fireTick();
		}
	}
	
	@Override
	public void run() {
		this.Logger.Info(CLASS, "run", this.Lang.get("Pendulum.Log.Start"));
		while (this.Process) {
			try {
				Thread.sleep(TICK);
			} catch (InterruptedException e) {
				continue;
			}
			synchronized (this) {
				if (!this.Playing) continue;
				this.Elapsed = Math.min(this.Elapsed + TICK / 1000.0, this.Total);
			}
			this.fireTick();
		}
	}
	
	private void fireTick() {
		ChangeEvent tick = new ChangeEvent(this);
		for (ChangeListener listener : this.Listeners) listener.stateChanged(tick);
	}
	
	public void addChangeListener(ChangeListener listener) {
		this.Listeners.add(listener);
	}
	
	/**
	 * @return whole seconds played of the current song
	 */
	public synchronized int getElapsed() {
		return (int) this.Elapsed;
	}
	
	/**
	 * @return length of the current song in seconds, 0 when unknown
	 */
	public synchronized int getTotal() {
		return this.Total;
	}
	
	public void stopRun() {
		this.Process = false;
		this.Clock.interrupt();
	}
}
