package io.toro.properties;

/**
 * Thrown when read-only properties are asked to change.
 */
public class AccessDeniedException extends RuntimeException {

    public AccessDeniedException(String message) {
        super(message);
    }
}
