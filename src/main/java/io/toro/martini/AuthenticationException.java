/*
 * Reports a failed authentication as an ApiServiceException with a message and an optional cause.
 */
package io.toro.martini;

public class AuthenticationException extends ApiServiceException{

    private static final long serialVersionUID = 6777520387729493727L;

    public AuthenticationException(String message){
        super(message);
    }

    /**
     * Package-private, so only this package can attach a cause.
     */
    AuthenticationException(String message, Throwable cause){
        super(message, cause);
    }

}
