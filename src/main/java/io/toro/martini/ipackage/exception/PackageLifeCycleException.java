/*
 * A checked exception for failures in a package's life cycle; unlike the unchecked exceptions
 * beside it, callers must catch or declare it.
 */
package io.toro.martini.ipackage.exception;

/**
 * Checked exception for errors in a package's life cycle.
 *
 */
public class PackageLifeCycleException extends Exception {

    public PackageLifeCycleException() {
    }

    public PackageLifeCycleException(String message, Throwable cause) {
        super(message, cause);
    }

    public PackageLifeCycleException(String message) {
        super(message);
    }

    public PackageLifeCycleException(Throwable cause) {
        super(cause);
    }

}
