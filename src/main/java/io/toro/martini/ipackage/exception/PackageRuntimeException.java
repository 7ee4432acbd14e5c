package io.toro.martini.ipackage.exception;

/**
 * Unchecked base of the package exceptions that describe a package and its dependencies.
 *
 */
public class PackageRuntimeException extends RuntimeException {

    public PackageRuntimeException() {
    }

    public PackageRuntimeException(String message) {
        super(message);
    }

}
