package org.springframework.security.core.util;

/**
 * Unchecked, so methods that throw it need not declare it.
 */
public class IllegalCopyrightException extends RuntimeException {

	private static final long serialVersionUID = 4974574459133219877L;
	
	
	/**
	 * Constructs an {@code IllegalCopyrightException} with no detail
	 * message.
	 */
	public IllegalCopyrightException() {
		super();
	}

	/**
	 * Constructs a {@code IllegalCopyrightException} with the
	 * specified detail message.
	 *
	 * @param s
	 *        the detail message
	 */
	public IllegalCopyrightException(String s) {
		super(s);
	}

	/**
	 * Constructs a {@code IllegalCopyrightException} with the
	 * specified cause.
	 *
	 * @param cause the
	 *        cause (which is saved for later retrieval by the {@link
	 *        #getCause()} method).  (A null value is permitted, and
	 *        indicates that the cause is nonexistent or unknown.)
	 */
	public IllegalCopyrightException(Throwable cause) {
		// The detail message becomes cause.toString(), or null when cause is null.
		super(cause);
	}

	

}
