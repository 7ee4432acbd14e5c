/*
 * Wraps URLEncoder.encode so callers skip its checked exception; an unknown charset name becomes
 * an IllegalArgumentException.
 */
package com.ericsson.neptune.security.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class EncodingUtils {

    private EncodingUtils() {
    }

    public static String encodeURL(String value, String encoding) {
        try {
            return URLEncoder.encode(value, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
