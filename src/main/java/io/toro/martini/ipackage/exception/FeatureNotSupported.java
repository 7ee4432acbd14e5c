package io.toro.martini.ipackage.exception;

/**
 * This exception must be thrown if some feature is not supported.
 *
 */
public class FeatureNotSupported extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; every constructor passes straight to
     * RuntimeException.
     */
    public FeatureNotSupported() {
    }

    public FeatureNotSupported(String message, Throwable cause) {
        super(message, cause);
    }

    public FeatureNotSupported(String message) {
        super(message);
    }

    public FeatureNotSupported(Throwable cause) {
        super(cause);
    }
}
