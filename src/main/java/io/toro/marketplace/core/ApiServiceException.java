package io.toro.marketplace.core;

/**
 * Unchecked failure of a marketplace API call.
 */
public class ApiServiceException extends RuntimeException {

    public ApiServiceException(String message) {
        super(message);
    }

    public ApiServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
