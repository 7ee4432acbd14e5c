/*
 * Unchecked exception carrying either a message or a cause. Its constructors are package-private,
 * so only this package creates it.
 */
package io.toro.martini.invoker;

public class ServiceExecutionException extends RuntimeException {

        private static final long serialVersionUID = -7152215663549901638L;

        ServiceExecutionException(String message) {
            super(message);
        }

        ServiceExecutionException(Throwable cause) {
            super(cause);
        }

    }
