package org.ixleria.Host;

/**
 * The <code>UpdateListener</code> interface is used to be notified of the
 * changes that the music host reports through the {@link Updater}.
 */
public interface UpdateListener {
	/**
	 * To be called when the host reports a change.
	 * 
	 * @param update <code>UpdateEvent</code> naming the changed subsystems
	 */
	public void hostUpdated(UpdateEvent update);
}
