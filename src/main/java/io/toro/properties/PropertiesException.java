package io.toro.properties;

/**
 * Unchecked failure to read, write, reload or build properties.
 */
public class PropertiesException extends RuntimeException {

    public PropertiesException(String message, Throwable cause) {
        super(message, cause);
    }

    public PropertiesException(Throwable cause) {
        super(cause);
    }
}
