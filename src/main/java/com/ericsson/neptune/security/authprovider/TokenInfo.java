/*
 * Token state built by Jackson from the provider's JSON, with unknown properties ignored, or built
 * by invalid after a failed call.
 */
package com.ericsson.neptune.security.authprovider;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What the provider says of a token. It expires expires_in seconds after it was read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean valid;
    @JsonProperty("access_token")
    private String accessToken;
    private String username;
    @JsonProperty("expires_in")
    private long expiresIn;
    private String error_message;
    /**
     * Stamped when the object is constructed, that is when the response is read, so expiry counts
     * from that moment.
     */
    private final long readAt = System.currentTimeMillis();

    public static TokenInfo invalid(String errorMessage) {
        TokenInfo tokenInfo = new TokenInfo();
        tokenInfo.error_message = errorMessage;
        return tokenInfo;
    }

    public boolean isValid() {
        return valid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUsername() {
        return username;
    }

    public String getError_message() {
        return error_message;
    }

    public boolean isExpired() {
        // Seconds become milliseconds: expires_in 3600 read at t expires at t + 3,600,000 ms. A
        // missing expires_in, as in invalid(), stays 0, so the token counts as expired at once.
        return System.currentTimeMillis() >= readAt + expiresIn * 1000;
    }
}
