/*
 * Stand-in for the STORK SAML engine (no registry serves it): the engine's checked failure.
 */
package eu.stork.peps.exceptions;

public class STORKSAMLEngineException extends Exception {

    public STORKSAMLEngineException(String message) {
        super(message);
    }

    public STORKSAMLEngineException(String message, Throwable cause) {
        super(message, cause);
    }
}
