package org.ixleria.Host;

/**
 * The <code>LossEvent</code> class is used for notification of
 * {@link LossListener} on the event that connection is lost while trying
 * to reestablish connection.
 */
public class LossEvent {
	/** Source that threw the exception. */
	private Object Source;
	/** Time that the exception was thrown. */
	@SuppressWarnings("unused")
	private Long Timestamp;
	/** Original exception thrown by the source. */
	private Exception Error;
	
	/**
	 * Creates a <code>LossEvent</code> from the specified parameters.
	 * 
	 * @param source source that threw the exception
	 * @param error original exception thrown by the source
	 */
	public LossEvent (Object source, Exception error) {
		// The timestamp is taken when the event is built, so it records when the event was
		// created, not when the error was first thrown.
		this.Source = source;
		this.Error = error;
		this.Timestamp = System.currentTimeMillis();
	}
	
	/**
	 * Returns the object that generated the exception.
	 * 
	 * @return source object that threw the exception
	 */
	public Object getSource() {
		return this.Source;
	}
	
	/**
	 * Returns the exception that was thrown by the source.
	 * 
	 * @return exception object thrown by the source
	 */
	public Object getException() {
		// The exception is returned as Object, so callers must cast it back to Exception.
		return this.Error;
	}
}
