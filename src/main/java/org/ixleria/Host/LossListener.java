package org.ixleria.Host;

/**
 * The <code>LossListener</code> interface is used to be notified on the
 * loss of connectivity to the current media host, after all automatic 
 * connectivity attempts have failed.
 */
public interface LossListener {
	/**
	 * To be called when connectivity is lost.
	 * 
	 * @param event <code>LossEvent</code> containing specifics
	 */
	public void hostLost (LossEvent event);
}
