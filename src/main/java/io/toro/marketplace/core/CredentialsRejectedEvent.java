package io.toro.marketplace.core;

import com.google.common.base.Preconditions;

import java.io.Serializable;

/**
 * An event that is triggered when any api method fails due
 * to {@link ApiAuthenticationException login failure}.
 *
 * <p>
 * Registered event subscribers should treat instances of
 * this as indication that the factory is now stale and should
 * be disposed (e.g. with a {@link CloseableMarketplaceApiFactory#close() close()}).
 * </p>
 */
public class CredentialsRejectedEvent implements Serializable {

    /**
     * A fixed serial version keeps serialized events compatible.
     */
    private static final long serialVersionUID = -6303547393520917288L;
    private final ApiAuthenticationException exception;

    public CredentialsRejectedEvent(ApiAuthenticationException exception) {
        // Null is rejected with a NullPointerException whose message is "null exception".
        this.exception = Preconditions.checkNotNull(exception, "null exception");
    }

    public ApiAuthenticationException getException() {
        return exception;
    }
}
