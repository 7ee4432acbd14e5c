/*
 * Tests the OAuth single sign-on filter end to end through MockMvc against a provider stub that
 * runs on a local port. providerSettings starts the stub before the Spring context is built and
 * points the filter's settings at it. Before each test the filter is initialised with its
 * registration's parameters. redirect performs a GET on a shared MockHttpSession, so whatever the
 * filter keeps in that session carries from one step to the next. providerCallback signs in at the
 * stub over real HTTP and turns the stub's redirect into a local /portal/ path, and signIn then
 * follows the code and token redirects.
 */
package com.ericsson.neptune.security.filter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;

import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.util.HttpURLUtil;
import com.learn.springboot.webservices.restfull.RestfullWebServicesApplication;

import neptune.stub.NeptuneProviderStub;

/**
 * The program with the Neptune SSO filter configured against the provider stand-in, whose tokens
 * live two seconds.
 */
@SpringBootTest(classes = RestfullWebServicesApplication.class)
@AutoConfigureMockMvc
class OAuthAuthenticationFilterTest {

    /**
     * Session attribute under which the filter keeps the signed-in NeptunePrincipal; the tests
     * read it to check sign-in, refresh and logout.
     */
    private static final String PRINCIPAL = "neptune_sso_oauth2_principal";
    private static NeptuneProviderStub provider;

    @Autowired
    private MockMvc mvc;
    @Autowired
    private FilterRegistrationBean<OAuthAuthenticationFilter> registration;

    /**
     * MockMvc does not init filters; the servlet container does, with the registration's
     * parameters.
     */
    @BeforeEach
    void initFilterAsTheContainerDoes() throws Exception {
        MockFilterConfig config = new MockFilterConfig();
        registration.getInitParameters().forEach(config::addInitParameter);
        // Runs before each test, so each test starts with the filter configured from the current
        // registration parameters.
        registration.getFilter().init(config);
    }

    /**
     * Runs before the application context is built, which is why the stub is started here: its
     * port must be known before the URLs are registered.
     */
    @DynamicPropertySource
    static void providerSettings(DynamicPropertyRegistry registry) throws Exception {
        // Port 0 lets the stub pick a free port, read back through getPort; the client id and
        // secret must equal the values registered below; the 2 matches the two-second token
        // lifetime that the 2100 ms sleeps outlast.
        provider = new NeptuneProviderStub(0, "portal", "s3cret", 2);
        String base = "http://127.0.0.1:" + provider.getPort();
        registry.add("neptune_sso_oauth2_client_id", () -> "portal");
        registry.add("neptune_sso_oauth2_client_secret", () -> "s3cret");
        registry.add("neptune_sso_oauth2_provider_login_url", () -> base + "/provider/login");
        registry.add("neptune_sso_oauth2_provider_logout_url", () -> base + "/provider/logout");
        registry.add("neptune_sso_oauth2_provider_refreshtoken_url", () -> base + "/provider/refreshtoken");
        registry.add("neptune_sso_oauth2_provider_validatetoken_url", () -> base + "/provider/validatetoken");
        registry.add("neptune_sso_token_endpoint_url", () -> base + "/provider/oauth/token");
        registry.add("neptune_sso_webservice_url", () -> base + "/neptune/ws");
    }

    @AfterAll
    static void stopProvider() {
        provider.stop();
    }

    /**
     * Requires a 302 and returns its Location; passing the same session each time is what ties the
     * login, callback and token steps together.
     */
    private String redirect(MockHttpSession session, String url) throws Exception {
        MvcResult result = mvc.perform(get(url).session(session)).andExpect(status().isFound()).andReturn();
        return result.getResponse().getRedirectedUrl();
    }

    /** Signs in at the provider's login page; the provider's redirect back, a code and state for /portal/. */
    private static String providerCallback(String login, String username) throws Exception {
        // Uses a real HttpClient because the login page is served by the stub over the network;
        // the client does not follow redirects by default, so the stub's Location header can be
        // read.
        HttpResponse<String> signedIn = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(login + "&username=" + username)).build(),
                HttpResponse.BodyHandlers.ofString());
        String callback = signedIn.headers().firstValue("Location").orElseThrow();
        assertThat(callback).startsWith("http://localhost/portal/?code=");
        Map<String, String> query = HttpURLUtil.parseQueryString(URI.create(callback).getRawQuery());
        return "/portal/?code=" + query.get("code") + "&state=" + query.get("state");
    }

    /** Signs in at the provider's login page, then follows the code and token redirects back to /filtering. */
    private void signIn(MockHttpSession session, String login, String username) throws Exception {
        String withToken = redirect(session, providerCallback(login, username));
        assertThat(withToken).startsWith("http://localhost/filtering?access_token=");
        assertThat(redirect(session, withToken.substring("http://localhost".length()))).isEqualTo("http://localhost/filtering");
    }

    @Test
    void loginCodeExchangeRefreshAndLogout() throws Exception {
        MockHttpSession session = new MockHttpSession();
        String login = redirect(session, "/filtering");
        // The login redirect must name the client and ask for a code, but must never expose the
        // client secret.
        assertThat(login).startsWith("http://127.0.0.1:" + provider.getPort() + "/provider/login?")
                .contains("client_id=portal", "response_type=code").doesNotContain("s3cret");
        signIn(session, login, "anna");
        NeptunePrincipal principal = (NeptunePrincipal) session.getAttribute(PRINCIPAL);
        assertThat(principal.getName()).isEqualTo("anna");
        assertThat(session.getAttribute("REST_BASE_URL")).isEqualTo("http://localhost");
        assertThat(session.getAttribute("COMPONENT_NAME")).isEqualTo("DEFAULT_NEPTUNE");
        // webServiceCalls records each call to the stub's web service; signing in must have made a
        // "cookies" call.
        assertThat(provider.webServiceCalls).anyMatch(call -> "cookies".equals(call.get("call")));
        mvc.perform(get("/filtering").session(session)).andExpect(status().isOk())
                .andExpect(content().json("{\"field1\":\"val1\",\"field3\":\"val3\"}", true));

        // Sleeping past the token's two seconds forces the next request to refresh it.
        Thread.sleep(2100);
        // the request that refreshes the token is served, not redirected
        mvc.perform(get("/filtering").session(session)).andExpect(status().isOk());
        NeptunePrincipal refreshed = (NeptunePrincipal) session.getAttribute(PRINCIPAL);
        assertThat(refreshed.getToken()).isNotEqualTo(principal.getToken());

        // Logout must send the user to the provider's logout, drop the principal, and tell the
        // provider to end the refreshed token, not the first one.
        assertThat(redirect(session, "/logout")).startsWith("http://127.0.0.1:" + provider.getPort() + "/provider/logout?");
        assertThat(session.getAttribute(PRINCIPAL)).isNull();
        assertThat(provider.webServiceCalls).anyMatch(call -> "logout".equals(call.get("call")) && refreshed.getToken().equals(call.get("access_token")));
    }

    @Test
    void afterAFailedRefreshTheUserSignsInAgain() throws Exception {
        MockHttpSession session = new MockHttpSession();
        signIn(session, redirect(session, "/filtering"), "bob");
        String token = ((NeptunePrincipal) session.getAttribute(PRINCIPAL)).getToken();
        // a central logout ends the token at the provider
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + provider.getPort() + "/neptune/ws/logout"))
                .POST(HttpRequest.BodyPublishers.ofString("access_token=" + token)).build(), HttpResponse.BodyHandlers.ofString());

        // By now the token has expired and was already ended at the provider, so the filter sends
        // the user back to login instead of serving the page; signing in again in the same session
        // then works.
        Thread.sleep(2100);
        String login = redirect(session, "/filtering");
        assertThat(login).contains("/provider/login?");
        signIn(session, login, "bob");
        mvc.perform(get("/filtering").session(session)).andExpect(status().isOk());
    }

    @Test
    void badTokenAndBadCodeAreRefused() throws Exception {
        MockHttpSession session = new MockHttpSession();
        // A forged token leads to the provider's logout, and an unknown code leads back to its
        // login; neither leaves a principal in the session.
        assertThat(redirect(session, "/filtering?access_token=forged")).contains("/provider/logout?");
        assertThat(session.getAttribute(PRINCIPAL)).isNull();
        assertThat(redirect(session, "/portal/?code=unknown")).contains("/provider/login?");
        assertThat(session.getAttribute(PRINCIPAL)).isNull();

        // another session's code and state do not sign this one in
        String callback = providerCallback(redirect(new MockHttpSession(), "/filtering"), "mallory");
        assertThat(redirect(session, callback)).contains("/provider/login?");
        assertThat(session.getAttribute(PRINCIPAL)).isNull();
    }

    @Test
    void outsideNeptuneAFailedRefreshSendsTheUserToTheLogin() throws Exception {
        MockHttpSession session = new MockHttpSession();
        signIn(session, redirect(session, "/filtering"), "carl");
        // Builds a second filter from the registration's parameters minus the web service URL,
        // with the refresh URL moved to port 1 of the local host.
        MockFilterConfig config = new MockFilterConfig();
        registration.getInitParameters().forEach((name, value) -> {
            if (!name.equals("neptune_sso_webservice_url")) {
                config.addInitParameter(name, value);
            }
        });
        config.addInitParameter("neptune_sso_oauth2_provider_refreshtoken_url", "http://127.0.0.1:1/provider/refreshtoken");
        // A separate instance, so the registered filter keeps its own configuration for the other
        // tests.
        OAuthAuthenticationFilter outsideNeptune = new OAuthAuthenticationFilter();
        outsideNeptune.init(config);

        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/filtering");
        request.setParameter("access_token", ((NeptunePrincipal) session.getAttribute(PRINCIPAL)).getToken());
        MockHttpServletResponse response = new MockHttpServletResponse();
        outsideNeptune.doFilter(request, response, new MockFilterChain());
        // Given a token from a real sign-in, this filter must send the user to the provider's
        // login.
        assertThat(response.getRedirectedUrl()).contains("/provider/login?");
    }
}
