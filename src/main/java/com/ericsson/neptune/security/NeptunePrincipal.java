/*
 * Session principal whose name and expiry are read from the provider's TokenInfo at each call,
 * with the raw token string kept beside it; both are serializable, so it can travel with the
 * session.
 */
package com.ericsson.neptune.security;

import java.io.Serializable;
import java.security.Principal;

import com.ericsson.neptune.security.authprovider.TokenInfo;

/**
 * The signed-in user kept in the session, with the access token the provider issued.
 */
public class NeptunePrincipal implements Principal, Serializable {
    private static final long serialVersionUID = 1L;

    private final TokenInfo tokenInfo;
    private final String token;

    /**
     * tokenInfo must not be null, because getName and isExpired dereference it without a check.
     */
    public NeptunePrincipal(TokenInfo tokenInfo, String token) {
        this.tokenInfo = tokenInfo;
        this.token = token;
    }

    @Override
    public String getName() {
        return tokenInfo.getUsername();
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return tokenInfo.isExpired();
    }
}
