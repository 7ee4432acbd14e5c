/*
 * Unchecked exception with a message and, optionally, the cause it wraps, so callers need not
 * declare it.
 */
package com.emc.brs.auth.common.exception;

public class BRException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BRException(String message) {
        super(message);
    }

    public BRException(String message, Throwable cause) {
        super(message, cause);
    }
}
