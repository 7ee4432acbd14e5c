/*
 * An unchecked exception for failed operations on a package's persisted data; each constructor
 * hands its arguments unchanged to RuntimeException.
 */
package io.toro.martini.ipackage.exception;

/**
 * Thrown when an operation on some Martini Package's persisted data failed
 *
 */
public class PackagePersistenceException extends RuntimeException {

    public PackagePersistenceException() {
    }

    /**
     * Exposes RuntimeException's four-argument form, so a caller can turn off suppressed
     * exceptions and stack-trace capture.
     */
    public PackagePersistenceException(String message, Throwable cause, boolean enableSuppression,
                                       boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public PackagePersistenceException(String message, Throwable cause) {
        super(message, cause);
    }

    public PackagePersistenceException(String message) {
        super(message);
    }

    public PackagePersistenceException(Throwable cause) {
        super(cause);
    }

}
