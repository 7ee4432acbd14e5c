/*
 * An unchecked exception, so methods can throw it without declaring it; each constructor just
 * forwards its arguments to RuntimeException.
 */
package io.toro.marketplace.core;

public class UnsupportedApiException extends RuntimeException {
    public UnsupportedApiException() {
    }

    public UnsupportedApiException(String message) {
        super(message);
    }

    public UnsupportedApiException(Throwable cause) {
        super(cause);
    }

    public UnsupportedApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
