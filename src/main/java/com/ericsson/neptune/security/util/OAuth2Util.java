package com.ericsson.neptune.security.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Carries the URL to return to inside the OAuth2 state parameter, as URL-safe Base64 of
 * "state|url".
 */
public final class OAuth2Util {
    private static final char SEPARATOR = '|';

    private OAuth2Util() {
    }

    public static String encodeStateWithCallbackURL(String state, String callbackUrl) {
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString((state + SEPARATOR + callbackUrl).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The URL in the state, the default when the state carries none, null when the state cannot
     * be read.
     */
    public static String getCallbackURLFromStateParameter(String encodedState, String defaultUrl) {
        try {
            String state = new String(Base64.getUrlDecoder().decode(encodedState), StandardCharsets.UTF_8);
            int separator = state.indexOf(SEPARATOR);
            return separator < 0 || separator == state.length() - 1 ? defaultUrl : state.substring(separator + 1);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
