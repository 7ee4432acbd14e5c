package io.toro.martini.rengine;

/**
 * Unchecked wrapper of what a rule executor threw.
 */
public class ExecutionException extends RuntimeException {

    public ExecutionException(Throwable cause) {
        super(cause);
    }
}
