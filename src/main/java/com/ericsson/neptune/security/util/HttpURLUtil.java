package com.ericsson.neptune.security.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * URL helpers. Query strings are split and joined as they are: values are neither decoded nor
 * encoded here.
 */
public final class HttpURLUtil {

    private HttpURLUtil() {
    }

    public static boolean isValidURL(String url) {
        if (url == null) {
            return false;
        }
        try {
            return !new URL(url).getHost().isEmpty();
        } catch (MalformedURLException e) {
            return false;
        }
    }

    public static boolean isAbsoluteURL(String url) {
        return isValidURL(url);
    }

    /**
     * "http://host:8080/a/b?c" gives "http://host:8080"; text that is no URL gives null.
     */
    public static String buildBaseURL(String url) {
        if (url == null) {
            return null;
        }
        try {
            URL parsed = new URL(url);
            if (parsed.getHost().isEmpty()) {
                return null;
            }
            return parsed.getProtocol() + "://" + parsed.getHost() + (parsed.getPort() == -1 ? "" : ":" + parsed.getPort());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * A mutable map of the query's parameters in their order; an empty or null query gives an
     * empty map.
     */
    public static Map<String, String> parseQueryString(String query) {
        Map<String, String> parameters = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return parameters;
        }
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int equals = pair.indexOf('=');
                parameters.put(equals < 0 ? pair : pair.substring(0, equals), equals < 0 ? "" : pair.substring(equals + 1));
            }
        }
        return parameters;
    }

    public static String buildQueryString(Map<String, String> parameters) {
        return parameters.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
    }

    public static Map<String, String> encodeValues(Map<String, String> parameters) {
        Map<String, String> encoded = new LinkedHashMap<>();
        parameters.forEach((name, value) -> encoded.put(name, EncodingUtils.encodeURL(value == null ? "" : value, StandardCharsets.UTF_8.name())));
        return encoded;
    }

    /**
     * Adds name=value (value URL-encoded) to the URL's query, before any fragment.
     */
    public static String appendParameterToRequestUrl(String url, String name, String value) {
        if (url == null) {
            return null;
        }
        int hash = url.indexOf('#');
        String fragment = hash < 0 ? "" : url.substring(hash);
        String base = hash < 0 ? url : url.substring(0, hash);
        return base + (base.contains("?") ? "&" : "?") + name + "=" + EncodingUtils.encodeURL(value, StandardCharsets.UTF_8.name()) + fragment;
    }
}
