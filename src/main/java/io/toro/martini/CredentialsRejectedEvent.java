/*
 * Carries the AuthenticationException raised when credentials are rejected; serializable, so the
 * exception is serialized along with the event.
 */
package io.toro.martini;

import com.google.common.base.Preconditions;

import java.io.Serializable;

public class CredentialsRejectedEvent implements Serializable{

    private static final long serialVersionUID = 9006723633055597786L;

    private final AuthenticationException exception;

    public CredentialsRejectedEvent(final AuthenticationException exception){
        // Null is refused, so getException never returns null.
        this.exception = Preconditions.checkNotNull(exception, "null exception");
    }

    public AuthenticationException getException(){
        return exception;
    }

}
