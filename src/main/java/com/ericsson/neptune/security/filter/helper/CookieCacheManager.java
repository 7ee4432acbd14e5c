/*
 * Bridges the component's session to the Neptune web service: cookie posts go to
 * webserviceUrl/cookies and logouts to webserviceUrl/logout, both as forms sent through
 * AuthProviderClient.post. Each call carries the component name and the session id. Failures are
 * logged and swallowed, so the web service never breaks a request.
 */
package com.ericsson.neptune.security.filter.helper;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.ericsson.neptune.security.authprovider.AuthProviderClient;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Keeps the component's cookies in the Neptune web service's cookie store, and tells it of a
 * logout. Outside Neptune (no web service) it does nothing.
 */
public class CookieCacheManager {
    private static final Log logger = LogFactory.getLog(CookieCacheManager.class);
    private static final String STORE_COOKIE_PATH = "/storecookie";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final AuthProviderClient providerClient;
    private final boolean isNeptune;
    private final String webserviceUrl;
    private final String componentName;

    public CookieCacheManager(AuthProviderClient providerClient, boolean isNeptune, String webserviceUrl, String componentName) {
        this.providerClient = providerClient;
        this.isNeptune = isNeptune;
        this.webserviceUrl = webserviceUrl;
        this.componentName = componentName;
    }

    /**
     * A request to a path ending in /storecookie is a store-cookie call: its cookies go to the
     * cookie store and the request ends here.
     */
    public boolean storeCookieInCache(HttpServletRequest request) {
        // Only the path is checked; such a request returns true even outside Neptune, where
        // nothing is sent.
        if (!request.getRequestURI().endsWith(STORE_COOKIE_PATH)) {
            return false;
        }
        sendCookieJsonToNeptune(request);
        return true;
    }

    public void sendCookieJsonToNeptune(HttpServletRequest request) {
        if (!isNeptune) {
            return;
        }
        // Cookies with the same name collapse to the last one read; a request with no cookies
        // sends {}.
        Map<String, String> cookies = new LinkedHashMap<>();
        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                cookies.put(cookie.getName(), cookie.getValue());
            }
        }
        Map<String, String> form = new LinkedHashMap<>();
        form.put("component", componentName);
        // getSession() creates a session when the request has none, so an id is always present.
        form.put("session", request.getSession().getId());
        try {
            // The cookie map goes as one JSON object string, for example {"JSESSIONID":"abc"},
            // which post then form-encodes.
            form.put("cookies", MAPPER.writeValueAsString(cookies));
            providerClient.post(webserviceUrl + "/cookies", form);
        } catch (Exception e) {
            logger.warn("Could not store cookies at " + webserviceUrl + ": " + e.getMessage());
        }
    }

    /**
     * Posts regardless of isNeptune; the access token goes in the form beside the session id.
     */
    public void sendLogoutRequest(String token, HttpSession session) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("component", componentName);
        form.put("session", session.getId());
        form.put("access_token", token);
        try {
            providerClient.post(webserviceUrl + "/logout", form);
        } catch (Exception e) {
            logger.warn("Could not send logout to " + webserviceUrl + ": " + e.getMessage());
        }
    }
}
