/*
 * Client for the OAuth2 provider: every call goes through post, which form-encodes a map, POSTs it
 * and returns the body of a 2xx answer. Token calls send the token as access_token and map the
 * JSON into TokenInfo, turning any failure into TokenInfo.invalid. Access-token requests map into
 * a plain map and fall back to an empty one. The validate URL is static and set by
 * BaseSecurityFilter.init, so every instance shares it.
 */
package com.ericsson.neptune.security.authprovider;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.ericsson.neptune.security.util.HttpURLUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * HTTP calls to the OAuth2 provider: token, validate and refresh endpoints, each a form POST
 * answered with JSON. A failed call gives an invalid TokenInfo or an empty map.
 */
public class AuthProviderClient {
    private static final Log logger = LogFactory.getLog(AuthProviderClient.class);
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Volatile so that request threads see the URL that filter init wrote; until it is set it is
     * null, URI.create then throws, and validateToken returns an invalid TokenInfo.
     */
    private static volatile String validateTokenUrl;

    private final HttpClient httpClient = HttpClient.newHttpClient();

    public static void setValidateTokenUrl(String url) {
        validateTokenUrl = url;
    }

    public TokenInfo validateToken(String token) {
        return tokenCall(validateTokenUrl, token);
    }

    public TokenInfo refreshTokenWithProvider(HttpServletRequest request, HttpServletResponse response, String token, String refreshUrl) {
        return tokenCall(refreshUrl, token);
    }

    /**
     * The refresh endpoint checks the token and answers with a fresh one.
     */
    public TokenInfo validateAndRefreshToken(HttpServletRequest request, HttpServletResponse response, String token, String refreshUrl) {
        return tokenCall(refreshUrl, token);
    }

    public Map<String, Object> requestAccessToken(String uri, Map<String, String> form) {
        try {
            return MAPPER.readValue(post(uri, form), new TypeReference<Map<String, Object>>() { });
        } catch (IOException | InterruptedException | RuntimeException e) {
            logger.warn("Access token request to " + uri + " failed: " + e.getMessage());
            return Collections.emptyMap();
        }
    }

    /**
     * Posts the form and returns the body of a 2xx answer; anything else throws.
     */
    public String post(String uri, Map<String, String> form) throws IOException, InterruptedException {
        // Values are URL-encoded with null sent as empty and names are left as they are; the pairs
        // are joined as name=value&name=value.
        HttpRequest request = HttpRequest.newBuilder(URI.create(uri))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(HttpURLUtil.buildQueryString(HttpURLUtil.encodeValues(form))))
                .build();
        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        // Integer division keeps the hundreds digit: 204 gives 2 and passes, while 302 gives 3 and
        // throws.
        if (response.statusCode() / 100 != 2) {
            throw new IOException("HTTP " + response.statusCode());
        }
        return response.body();
    }

    private TokenInfo tokenCall(String uri, String token) {
        try {
            return MAPPER.readValue(post(uri, Collections.singletonMap("access_token", token)), TokenInfo.class);
        } catch (IOException | InterruptedException | RuntimeException e) {
            // The message names the URL and the cause, and callers read it through
            // getError_message.
            return TokenInfo.invalid(uri + ": " + e.getMessage());
        }
    }
}
