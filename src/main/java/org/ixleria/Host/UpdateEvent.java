package org.ixleria.Host;

import java.util.Arrays;
import java.util.List;

/**
 * The <code>UpdateEvent</code> class carries the subsystems that the host
 * reported as changed, named as in {@link Terminus#UPDATES}.
 */
public class UpdateEvent {
	/** Subsystem names reported by the host. */
	private List<String> Changed;
	
	public UpdateEvent(Object source, String[] changed) {
		this.Changed = Arrays.asList(changed);
	}
	
	private boolean isChanged(String update) {
		return this.Changed.contains(Terminus.UPDATES.get(update));
	}
	
	public boolean isDatabase() {
		return this.isChanged("Database");
	}
	
	/**
	 * True when the host reports nothing but the progress of a database update; an
	 * update that ends together with other changes is not such an event.
	 */
	public boolean isUpdate() {
		return this.Changed.equals(List.of(Terminus.UPDATES.get("Update")));
	}
	
	public boolean isPlaylist() {
		return this.isChanged("Playlist");
	}
	
	public boolean isCurrent() {
		return this.isChanged("Current");
	}
	
	public boolean isPlayer() {
		return this.isChanged("Player");
	}
	
	public boolean isMixer() {
		return this.isChanged("Mixer");
	}
	
	public boolean isOptions() {
		return this.isChanged("Options");
	}
	
	@Override
	public String toString() {
		return this.Changed.toString();
	}
}
