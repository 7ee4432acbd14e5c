package io.toro.marketplace.core;

/**
 * A marketplace API call whose credentials were rejected.
 */
public class ApiAuthenticationException extends ApiServiceException {

    public ApiAuthenticationException(String message) {
        super(message);
    }

    public ApiAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
