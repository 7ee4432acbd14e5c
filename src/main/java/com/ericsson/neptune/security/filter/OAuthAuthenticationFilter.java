/*
 * Authenticates every request through an OAuth2 authorization-code flow against an external
 * provider, keeping the logged-in principal in the HTTP session. loadConfiguration reads the
 * client settings and provider URLs once, and every later request reads those fields. applyFilter
 * handles a request in this order: logout, cookie-store calls, the code callback on /portal/, an
 * existing session principal (refreshed when expired), and finally an access_token query
 * parameter. A user with none of these is sent to the provider login with a random state saved in
 * the session. The callback checks that state, trades the code for a token and redirects back with
 * access_token appended, and the next pass turns that token into a session principal.
 */
package com.ericsson.neptune.security.filter;

import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.authprovider.AuthProviderClient;
import com.ericsson.neptune.security.authprovider.TokenInfo;
import com.ericsson.neptune.security.filter.helper.CookieCacheManager;
import com.ericsson.neptune.security.util.EncodingUtils;
import com.ericsson.neptune.security.util.HttpURLUtil;
import com.ericsson.neptune.security.util.OAuth2Util;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 *
 * Servlet Filter implementation class OAuthAuthenticationFilter
 *
 */
public class OAuthAuthenticationFilter extends BaseSecurityFilter {

    /**
     * Session attribute key; updatePrincipalAndComponentNameInSession writes the component name
     * under it after each successful login.
     */
    public static final String SESSION_COMPONENT_NAME = "COMPONENT_NAME";

    /**
     * Fallback component name, and also a switch: only when componentName equals it does a first
     * login from an access_token parameter end in a redirect that strips the login parameters.
     */
    public static final String DEFAULT_NEPTUNE_COMPONENT_NAME = "DEFAULT_NEPTUNE";

    /**
     * Filter init-parameter names read by loadConfiguration; of these only the response type falls
     * back to a default when blank.
     */
    protected static final String NEPTUNE_SSO_OAUTH2_CLIENT_ID = "neptune_sso_oauth2_client_id";

    protected static final String NEPTUNE_SSO_OAUTH2_CLIENT_SECRET = "neptune_sso_oauth2_client_secret";

    protected static final String NEPTUNE_SSO_OAUTH2_RESPONSE_TYPE = "neptune_sso_oauth2_response_type";

    private static final String NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_TOKEN_TYPE = "token_type";

    private static final String NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_USERNAME = "username";

    private static final String NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_EXPIRES_IN = "expires_in";

    /**
     * Query parameter that redirectUserToOriginalUrl removes from the query and re-attaches as the
     * URL hash fragment.
     */
    private static final String NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_BOOKMARK = "bookmark";

    /**
     * Filled once by the static initializer below and used only as the argument to removeAll on
     * parsed query maps.
     */
    private static final List<String> NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS = new ArrayList<>();

    private static final String OAUTH2_ACCESS_TOKEN = "access_token";

    private static final String OAUTH2_CLIENT_ID = "client_id";

    private static final String OAUTH2_AUTHORIZATION_CODE = "code";

    private static final String OAUTH2_CLIENT_SECRET = "client_secret";

    private static final String OAUTH2_REDIRECT_URI = "redirect_uri";

    private static final String OAUTH2_GRANT_TYPE = "grant_type";

    private static final String OAUTH2_RESPONSE_TYPE = "response_type";

    private static final String OAUTH2_SCOPE = "scope";

    private static final String OAUTH2_STATE = "state";

    /**
     * Token path appended to the request's base URL when the configured token endpoint is not a
     * valid URL.
     */
    private static final String OAUTH2_TOKEN_ENDPOINT = "/provider/oauth/token";

    /**
     * The only path on which a code callback is accepted, and the redirect_uri sent both in the
     * login URL and in the token exchange.
     */
    private static final String CMS_PORTAL_PAGE = "/portal/";

    private static final String URL_SEPARATOR = "/";

    private static final String QUERY_MARK_SIGN = "?";

    private static final String UTF8_ENCODING = StandardCharsets.UTF_8.name();

    /**
     * Key of the principal, read first from the request attributes and then from the session.
     */
    private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

    /**
     * Session key for the last state sent to the provider; each new login or logout URL overwrites
     * it, so only the newest state is accepted on callback.
     */
    private static final String NEPTUNE_SSO_OAUTH2_STATE = "neptune_sso_oauth2_state";

    private static final String DEFAULT_RESPONSE_TYPE = "code";

    /**
     * Sent as the scope value exactly as written, without passing through EncodingUtils.
     */
    private static final String DEFAULT_OAUTH2_SCOPE = "read+write";

    private static final String DEFAULT_OAUTH_CLIENT_ID = "watchpoint";

    private static final String DEFAULT_OAUTH2_CLIENT_SECRET = "secret";

    private static final String DEFAULT_OAUTH2_GRANT_TYPE = "authorization_code";

    /**
     * Used only when neptune_sso_token_endpoint_url is absent from providerUrls.
     */
    private static final String DEFAULT_PROVIDER_TOKEN_ENDPOINT_URL = "https://app:8443/provider/oauth/token";

    /**
     * This field and those below are assigned in loadConfiguration and then only read by every
     * request handled by this filter instance.
     */
    protected String clientId;

    protected String clientSecret;

    protected String providerLoginUri;

    protected String providerLogoutUri;

    protected String providerTokenEndpointUrl;

    protected String providerRefreshTokenUrl;

    protected String responseType;

    /**
     * Built with the shared providerClient, the isNeptune flag, the web-service URL and the
     * component name.
     */
    protected CookieCacheManager cookieCacheManager;

    protected String componentName;

    /**
     * Shared client for refresh and validation calls; tryLoginWithGrantCode creates its own client
     * for the token exchange.
     */
    protected AuthProviderClient providerClient;

    static {
        // params returned by a successful login, not kept in redirect or callback urls
        NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(OAUTH2_ACCESS_TOKEN);
        NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_TOKEN_TYPE);
        NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(OAUTH2_AUTHORIZATION_CODE);
        NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_USERNAME);
        NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(OAUTH2_STATE);
        NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_EXPIRES_IN);
        NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(OAUTH2_CLIENT_ID);
    }

    /**
     * Client id and provider login URL are required and their absence aborts startup with a
     * ServletException; the logout URL, refresh URL, response type and component name get
     * defaults.
     */
    @Override
    public void loadConfiguration(final FilterConfig config) throws ServletException {
        logger.info("init started...");

        clientSecret = config.getInitParameter(NEPTUNE_SSO_OAUTH2_CLIENT_SECRET);
        // Blank means null, empty or whitespace, so any of these gives the response type "code".
        responseType = StringUtils.isBlank(config.getInitParameter(NEPTUNE_SSO_OAUTH2_RESPONSE_TYPE))
                ? DEFAULT_RESPONSE_TYPE : config.getInitParameter(NEPTUNE_SSO_OAUTH2_RESPONSE_TYPE);
        clientId = config.getInitParameter(NEPTUNE_SSO_OAUTH2_CLIENT_ID);
        // Only a missing parameter falls back; an empty component_name value is kept as an empty
        // string.
        componentName = Optional.ofNullable(config.getInitParameter("component_name")).orElse(DEFAULT_NEPTUNE_COMPONENT_NAME);

        providerLoginUri = providerUrls.getProperty("neptune_sso_oauth2_provider_login_url");
        if (StringUtils.isBlank(clientId) || StringUtils.isBlank(providerLoginUri)) {
            logger.error("SSO Integration can not work properly. " +
                    "Either a " + NEPTUNE_SSO_OAUTH2_CLIENT_ID + " is not provided or neptune_sso_oauth2_provider_login_url is not provided");
            throw new ServletException("SSO Integration can not work properly. " +
                    "Either a " + NEPTUNE_SSO_OAUTH2_CLIENT_ID + " is not provided or neptune_sso_oauth2_provider_login_url is not provided");
        }

        providerLogoutUri = providerUrls.getProperty("neptune_sso_oauth2_provider_logout_url");
        if (StringUtils.isBlank(providerLogoutUri)) {
            providerLogoutUri = "/provider/logout";
            logger.debug("neptune_sso_oauth2_provider_logout_url is not set. Using default value: " + providerLogoutUri);
        }
        providerRefreshTokenUrl = providerUrls.getProperty("neptune_sso_oauth2_provider_refreshtoken_url");
        if (StringUtils.isBlank(providerRefreshTokenUrl)) {
            providerRefreshTokenUrl = "https://app:8443/provider/refreshtoken";
            logger.debug("neptune_sso_oauth2_provider_refreshtoken_url is not set. Using default value: " + providerRefreshTokenUrl);
        }

        // This two-argument getProperty default applies only when the key is absent, not when its
        // value is blank.
        providerTokenEndpointUrl = providerUrls.getProperty("neptune_sso_token_endpoint_url", DEFAULT_PROVIDER_TOKEN_ENDPOINT_URL);
        providerClient = new AuthProviderClient();
        cookieCacheManager = new CookieCacheManager(providerClient, isNeptune, providerUrls.getProperty("neptune_sso_webservice_url"),
                componentName == null ? DEFAULT_NEPTUNE_COMPONENT_NAME : componentName);

        logger.info("SSO Integration configured with neptune_sso_oauth2_provider_login_url of " + providerLoginUri + " " +
                NEPTUNE_SSO_OAUTH2_CLIENT_ID + " of " + clientId + " neptune_sso_oauth2_provider_refreshtoken_url " + providerRefreshTokenUrl
                + " neptune_sso_oauth2_provider_logout_url " + providerLogoutUri);
    }

    /**
     * Each branch that redirects returns without calling the chain, so a request reaches
     * downstream filters only with a valid principal, or after a logout that left the response
     * uncommitted.
     */
    @Override
    public void applyFilter(final HttpServletRequest request, final HttpServletResponse response, final FilterChain filterChain) throws IOException, ServletException {
        logger.debug("Neptune OAuth SSO Filter interrupting the request");
        // getSession() creates a session when none exists, so every request from here on, the
        // logout path included, has one.
        final HttpSession session = request.getSession();
        if (isLogoutRequested(request)) {
            logoutSSOUser(request, response);
            // logoutSSOUser commits the response with a redirect only when isNeptune is true;
            // otherwise the request continues down the chain.
            if (!response.isCommitted()) {
                filterChain.doFilter(request, response);
            }
            return;
        }

        // A true result means the cookie manager has fully handled this request, so nothing else
        // is written.
        if (cookieCacheManager.storeCookieInCache(request)) {
            logger.debug("do not continue if this is a store cookie call..");
            return;
        }

        // save the client address info in session
        updateAddressInfoInSession(request, session);
        // For example ?code=abc gives true, while ?code=abc&access_token=T gives false and falls
        // through to token handling.
        boolean isGrantCodeRequest = Objects.nonNull(request.getParameter(OAUTH2_AUTHORIZATION_CODE)) && Objects.isNull(request.getParameter(OAUTH2_ACCESS_TOKEN));

        // Requires an exact URI match, so a code parameter on any other path is ignored and goes
        // through normal token handling.
        if (isGrantCodeRequestForPortal(request, isGrantCodeRequest)) {
            // request with grant code, try to issue access grant
            tryLoginWithGrantCode(request, response);
            return;
        }

        // if user information was saved in session previously
        NeptunePrincipal principal = (NeptunePrincipal) Optional.ofNullable(request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL))
                .orElse(session.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL));

        TokenInfo tokenInfo;
        if (principal != null) {
            logger.debug("Validating SSO Principal to Continue..");

            // if the token was just refreshed in a previous request, then do not refresh again
            if (!principal.isExpired()) {
                // continue with rest of filters in the chain
                continueDoFilter(request, response, filterChain);
                return;
            }
            logger.debug("Going to refresh token with provider");
            // Refreshes with the principal's stored token; on failure the principal is dropped so
            // the next request starts a fresh login.
            tokenInfo = providerClient.refreshTokenWithProvider(request, response, principal.getToken(), providerRefreshTokenUrl);
            if (!tokenInfo.isValid()) {
                logger.warn("RefreshToke failed: token expired.");
                logger.debug("getRequestURI" + request.getRequestURI());
                session.removeAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
                redirectUserToProviderLogin(request, response);
                return;
            }
        } else {
            // Check for token in request.
            String loginToken = request.getParameter(OAUTH2_ACCESS_TOKEN);
            if (Strings.isNullOrEmpty(loginToken)) {
                logger.debug("User information not found in session or in request, user is not logged in yet, redirecting to provider login page");
                redirectUserToProviderLogin(request, response);
                return;
            }
            // When isNeptune is false the token must pass two provider checks: this validation and
            // then validateAndRefreshToken below.
            if (!isNeptune) {
                // outside neptune, try to validate the received token through provider
                TokenInfo validatedTokenInfo = providerClient.validateToken(loginToken);
                if (!validatedTokenInfo.isValid()) {
                    logger.info("Invalid token faild: " + validatedTokenInfo.getError_message());
                    redirectUserToProviderLogin(request, response);
                    return;
                }
            }
            tokenInfo = providerClient.validateAndRefreshToken(request, response, loginToken, providerRefreshTokenUrl);
            if (!tokenInfo.isValid()) {
                logger.info("RefreshToken invalid token faild: " + tokenInfo.getError_message());
                // logout
                logoutSSOUser(request, response);
                if (!response.isCommitted()) {
                    redirectUserToProviderLogin(request, response);
                }
                return;
            }
        }

        logger.debug("Login succeeded at provider, caching user info");

        // The principal stores the access token returned by the provider, which may differ from
        // the one in the request or the previous principal.
        updatePrincipalAndComponentNameInSession(request, session, tokenInfo.getAccessToken(), tokenInfo);

        // send cookie to neptune
        cookieCacheManager.sendCookieJsonToNeptune(request);

        // a login from the access_token parameter is redirected to the URL without it
        if (DEFAULT_NEPTUNE_COMPONENT_NAME.equals(componentName) && principal == null) {
            logger.debug(componentName);
            redirectUserToOriginalUrl(request, response);
            return;
        }

        // continue with rest of filters in the chain
        continueDoFilter(request, response, filterChain);
    }

    private void continueDoFilter(final HttpServletRequest request, final HttpServletResponse response, final FilterChain filterChain)
            throws IOException, ServletException {
        logger.debug("Continuing with rest of the filters in the filter chain");
        filterChain.doFilter(request, response);
    }

    /**
     * Compares the whole URI, so "/portal" or "/portal/x" never count as a code callback.
     */
    private boolean isGrantCodeRequestForPortal(final HttpServletRequest request, final boolean isGrantCodeRequest) {
        return request.getRequestURI().equals(CMS_PORTAL_PAGE) && isGrantCodeRequest;
    }

    /**
     * Overwrites any earlier principal and records this request's base URL as REST_BASE_URL for
     * later use through the session.
     */
    private void updatePrincipalAndComponentNameInSession(final HttpServletRequest request, final HttpSession session, final String loginToken, final TokenInfo tokenInfo) {
        session.setAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL, new NeptunePrincipal(tokenInfo, loginToken));

        String requestUrl = request.getRequestURL().toString();
        requestUrl = HttpURLUtil.buildBaseURL(requestUrl);
        session.setAttribute("REST_BASE_URL", requestUrl);
        session.setAttribute(SESSION_COMPONENT_NAME, componentName == null ? DEFAULT_NEPTUNE_COMPONENT_NAME : componentName);
    }

    /**
     * RemoteAddress is rewritten on every request, but X-Forwarded-For only when the header is
     * present, so an earlier value stays when a later request lacks it.
     */
    private void updateAddressInfoInSession(final HttpServletRequest request, final HttpSession session) {
        final String clientIP = request.getHeader("X-Forwarded-For");
        final String remoteAddr = request.getRemoteAddr();
        session.setAttribute("RemoteAddress", remoteAddr);
        if (clientIP != null) {
            session.setAttribute("X-Forwarded-For", clientIP);
        }

    }

    /**
     * Any exception is logged and an empty string is returned, which becomes the redirect target.
     */
    protected String buildProviderLoginUrl(final HttpServletRequest request) {
        String providerLoginUrl = "";
        try {
            providerLoginUrl = buildProviderLoginOrLogoutURL(request, true);
        } catch (Exception e) {
            logger.error(e);
        }
        logger.debug("Provider login url is " + providerLoginUrl);
        return providerLoginUrl;
    }

    /**
     * Same error handling as the login URL builder: an exception yields an empty logout URL.
     */
    protected String buildLogoutUrl(final HttpServletRequest request) {
        String logoutUrl = "";
        try {
            logoutUrl = buildProviderLoginOrLogoutURL(request, false);
        } catch (Exception e) {
            logger.error(e);
        }
        logger.debug("Logout redirection URL is " + logoutUrl);
        return logoutUrl;
    }

    /**
     * Delegates to the shared provider client with no caching of the result.
     */
    protected TokenInfo validateTokenWithProvider(final String loginToken) {
        return providerClient.validateToken(loginToken);
    }

    /**
     * Runs only for a code callback on /portal/ and always ends with a redirect: back to the
     * original page on success, to provider login on any failure.
     */
    private void tryLoginWithGrantCode(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        String state = request.getParameter(OAUTH2_STATE);
        // A session with no stored state gives null, which never equals the parameter, so
        // callbacks without a prior login redirect are refused.
        if (state == null || !state.equals(request.getSession().getAttribute(NEPTUNE_SSO_OAUTH2_STATE))) {
            logger.warn("Login refused: the state is not the one this session was sent to the provider with.");
            redirectUserToProviderLogin(request, response);
            return;
        }
        // Removing the state makes it single-use, so replaying the same callback fails the check
        // above.
        request.getSession().removeAttribute(NEPTUNE_SSO_OAUTH2_STATE);
        String baseUrl = HttpURLUtil.buildBaseURL(request.getRequestURL().toString());
        if (baseUrl == null) {
            logger.error("Failed to build base url from servlet request");
            redirectUserToProviderLogin(request, response);
            return;
        }
        AuthProviderClient client = new AuthProviderClient();
        String tokenUri = providerTokenEndpointUrl;

        if (!HttpURLUtil.isValidURL(providerTokenEndpointUrl)) {
            tokenUri = baseUrl + OAUTH2_TOKEN_ENDPOINT;
        }

        // ImmutableMap.of rejects null values; clientId is non-blank after configuration, code is
        // non-null on this path, and nullToEmpty covers a missing secret.
        Map<String, String> parameters = ImmutableMap.of(
                OAUTH2_GRANT_TYPE, DEFAULT_OAUTH2_GRANT_TYPE,
                OAUTH2_CLIENT_ID, clientId,
                OAUTH2_AUTHORIZATION_CODE, request.getParameter(OAUTH2_AUTHORIZATION_CODE),
                OAUTH2_CLIENT_SECRET, Strings.nullToEmpty(clientSecret),
                OAUTH2_REDIRECT_URI, baseUrl + CMS_PORTAL_PAGE);
        // The presence of an access_token key in the response is the only success test.
        Map<String, Object> accessTokenInfo = client.requestAccessToken(tokenUri, parameters);

        if (accessTokenInfo.containsKey(OAUTH2_ACCESS_TOKEN)) {
            String accessToken = (String) accessTokenInfo.get(OAUTH2_ACCESS_TOKEN);

            logger.debug("accessToken received");

            final String defaultRedirectUrl = baseUrl + CMS_PORTAL_PAGE;
            String originalRequestUrl = defaultRedirectUrl;

            // State is already known non-null here; the callback URL encoded inside it is used
            // only if its base URL equals this request's.
            if (StringUtils.isNotBlank(request.getParameter(OAUTH2_STATE))) {
                String encodedStateParam = request.getParameter(OAUTH2_STATE);
                originalRequestUrl = OAuth2Util.getCallbackURLFromStateParameter(encodedStateParam, defaultRedirectUrl);
                if (originalRequestUrl == null || !baseUrl.equals(HttpURLUtil.buildBaseURL(originalRequestUrl))) {
                    // the callback url always comes from a request to this server
                    originalRequestUrl = defaultRedirectUrl;
                }
            }

            // The token goes into the query so the next request to that URL takes the access_token
            // branch of applyFilter.
            String redirectUrl = HttpURLUtil.appendParameterToRequestUrl(originalRequestUrl, OAUTH2_ACCESS_TOKEN, accessToken);

            if (Strings.isNullOrEmpty(redirectUrl)) {
                redirectUrl = String.format("%s?%s=%s", defaultRedirectUrl, OAUTH2_ACCESS_TOKEN, accessToken);
            }

            logger.debug("Access grant successfully, redirecting to " + originalRequestUrl);
            response.sendRedirect(redirectUrl);
        } else {
            logger.warn("Login failed: cannot issue access token.");
            redirectUserToProviderLogin(request, response);
        }
    }

    private void redirectUserToProviderLogin(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        String redirectionUrl = buildProviderLoginUrl(request);
        logger.debug("redirectUserToProviderLogin:" + redirectionUrl);
        response.sendRedirect(redirectionUrl);
    }

    /**
     * getRequestURL excludes the query string, so the query is rebuilt from what remains after
     * removing login parameters. For example, /app?access_token=T&username=u&x=1&bookmark=home
     * becomes /app?x=1#home.
     */
    private void redirectUserToOriginalUrl(final HttpServletRequest request, final HttpServletResponse response) throws IOException {

        String requestUrl = request.getRequestURL().toString();
        StringBuilder redirectUrlBuilder = new StringBuilder();
        redirectUrlBuilder.append(requestUrl);

        String hashLocation = "";

        if (StringUtils.isNotBlank(request.getParameter(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_BOOKMARK))) {
            hashLocation = request.getParameter(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_BOOKMARK);
        }

        Map<String, String> queryParamMap = HttpURLUtil.parseQueryString(request.getQueryString());

        queryParamMap.keySet().removeAll(NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS);
        queryParamMap.keySet().remove(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_BOOKMARK);

        // With no remaining parameters no "?" is added, so /app?access_token=T becomes plain /app.
        if (!queryParamMap.isEmpty()) {
            redirectUrlBuilder.append(QUERY_MARK_SIGN).append(HttpURLUtil.buildQueryString(queryParamMap));
        }

        if (StringUtils.isNotBlank(hashLocation)) {
            redirectUrlBuilder.append("#").append(hashLocation);
        }
        logger.debug("Redirect to " + redirectUrlBuilder.toString());
        response.sendRedirect(redirectUrlBuilder.toString());
    }

    /**
     * Without an existing session there is no principal to clear, so nothing is sent or written.
     */
    private void logoutSSOUser(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        logger.debug("Going to log out user from provider");
        final HttpSession session = request.getSession(false);
        if (session == null) {
            return;
        }

        if (isNeptune) {
            // send logout request to neptune so that neptune logout from provider
            NeptunePrincipal principal = (NeptunePrincipal) session.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
            if (principal != null) {
                cookieCacheManager.sendLogoutRequest(principal.getToken(), session);
            }
        }

        // The principal is cleared whether or not isNeptune is set; only the provider notice and
        // the redirect depend on that flag.
        session.removeAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);

        if (isNeptune) {
            response.sendRedirect(buildLogoutUrl(request));
        }
    }

    /**
     * Builds the callback target from the current URL minus login parameters, then points at the
     * login or logout URI. A relative URI gets the request's base URL, with a "/" added when
     * missing, so "provider/logout" becomes base + "/provider/logout".
     */
    private String buildProviderLoginOrLogoutURL(final HttpServletRequest request, final boolean isLogin) {

        StringBuilder originalRequestUrlBuilder = new StringBuilder(request.getRequestURL().toString());

        Map<String, String> queryParamMap = HttpURLUtil.parseQueryString(request.getQueryString());
        logger.debug("original request url path is: " + originalRequestUrlBuilder + " and query params are: " + queryParamMap);

        // An empty query map means no "?" is added to the callback URL.
        if (!queryParamMap.isEmpty()) {
            // login success params are not kept in the callback url
            queryParamMap.keySet().removeAll(NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS);
            originalRequestUrlBuilder.append(QUERY_MARK_SIGN).append(HttpURLUtil.buildQueryString(queryParamMap));

            if (queryParamMap.get(OAUTH2_ACCESS_TOKEN) != null) {
                queryParamMap.remove(OAUTH2_ACCESS_TOKEN);
            }
        }

        // 32 is only the initial capacity and the builder grows as needed.
        StringBuilder logInOutUrlBuilder = new StringBuilder(32);

        String providerLogInOutUri = isLogin ? providerLoginUri : providerLogoutUri;

        if (!HttpURLUtil.isAbsoluteURL(providerLogInOutUri)) {
            // if provider log in/out uri is a relative path
            // it should be same server relative path
            // so we make it a full provider log in/out url
            logger.debug("Relative Login/Logout Uri is : " + providerLogInOutUri);
            logInOutUrlBuilder.append(HttpURLUtil.buildBaseURL(request.getRequestURL().toString()));
            if (!providerLogInOutUri.startsWith(URL_SEPARATOR)) {
                logInOutUrlBuilder.append(URL_SEPARATOR);
            }
        }

        logInOutUrlBuilder.append(providerLogInOutUri);
        // Login and logout URLs both carry a fresh OAuth2 query, so building either one replaces
        // the session's saved state.
        String queryStr = buildOAuth2LoginQueryString(originalRequestUrlBuilder.toString(), request.getSession());

        if (StringUtils.isNotBlank(queryStr)) {
            logInOutUrlBuilder.append(QUERY_MARK_SIGN).append(queryStr);
        }

        return logInOutUrlBuilder.toString();
    }

    /**
     * Builds the query sent to the provider: client_id, redirect_uri, response_type, scope and
     * state, storing the state in the session before returning.
     */
    private String buildOAuth2LoginQueryString(final String originalRequestUrl, final HttpSession session) {

        logger.debug("full original request url: " + originalRequestUrl);

        // callback url should be the default CMS portal page (no hash fragment)
        final String codeAuthUri = HttpURLUtil.buildBaseURL(originalRequestUrl) + CMS_PORTAL_PAGE;

        Map<String, String> optionalParamMap = Maps.newHashMap();

        if (StringUtils.isNotBlank(clientId)) {
            optionalParamMap.put(OAUTH2_CLIENT_ID, EncodingUtils.encodeURL(clientId, UTF8_ENCODING));
        }

        // A random double rendered as text, for example 0.7316..., which OAuth2Util combines with
        // the original URL to form the state.
        final String originalStateParam = Double.toString(new SecureRandom().nextDouble());
        // kept in the session, the code exchange takes only this state back
        final String state = OAuth2Util.encodeStateWithCallbackURL(originalStateParam, originalRequestUrl);
        session.setAttribute(NEPTUNE_SSO_OAUTH2_STATE, state);

        // ImmutableMap's builder rejects duplicate keys; optionalParamMap can hold only client_id,
        // so no key collides with the ones added here.
        Map<String, String> oauth2LoginParamMap = ImmutableMap.<String, String>builder().putAll(optionalParamMap)
                .put(OAUTH2_REDIRECT_URI, EncodingUtils.encodeURL(codeAuthUri, UTF8_ENCODING))
                .put(OAUTH2_RESPONSE_TYPE, responseType)
                .put(OAUTH2_SCOPE, DEFAULT_OAUTH2_SCOPE)
                .put(OAUTH2_STATE, state)
                .build();

        return HttpURLUtil.buildQueryString(oauth2LoginParamMap);
    }

}
