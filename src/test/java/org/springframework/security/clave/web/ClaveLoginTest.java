/*
 * Runs the application with the identity provider's URL set to a local address and drives its
 * /filtering endpoint, both through MockMvc and over real HTTP on the random port. ClaveIdpStub
 * signs SAML responses with a key read from the test resources, so the tests can post valid, badly
 * signed or failed responses. A successful login stores a token in the session and sets a
 * CLAVE_SSO cookie. The cookie tests then present that cookie in fresh sessions, check that the
 * same user data is rebuilt, and check that altered cookies or cookies of another layout are
 * refused.
 */
package org.springframework.security.clave.web;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.opensaml.saml2.core.StatusCode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.clave.authentication.ClaveAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.test.web.servlet.MockMvc;

import com.learn.springboot.webservices.restfull.RestfullWebServicesApplication;

import clave.stub.ClaveIdpStub;
import es.rendanex.clave.utils.SPUtil;
import es.rendanex.common.properties.PropertiesServices;
import es.rendanex.common.security.util.UserSpringSecurity;

/**
 * The program with Clave configured; responses are signed as the IdP stand-in signs them.
 */
@SpringBootTest(classes = RestfullWebServicesApplication.class, properties = "clave.urlClave=http://127.0.0.1:9091/",
        webEnvironment = WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class ClaveLoginTest {

    @Autowired
    MockMvc mvc;
    @LocalServerPort
    int port;

    /**
     * A LinkedHashMap keeps the attributes in a fixed order. The surname value holds both family
     * names, which the login splits into a first and second surname. The last segment of
     * eIdentifier becomes the document number.
     */
    private static Map<String, String> ana() {
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("eIdentifier", "ES/ES/12345678Z");
        attributes.put("givenName", "Ana");
        attributes.put("surname", "de la Fuente Gil");
        attributes.put("eMail", "ana@example.org");
        attributes.put("citizenQAALevel", "3");
        attributes.put("dateOfBirth", "01/02/1980");
        attributes.put("nationalityCode", "ES");
        return attributes;
    }

    private MockHttpServletResponse postResponse(MockHttpSession session, PrivateKey key, String status,
                                                 Map<String, String> attributes) throws Exception {
        // The response is addressed to the filtering URL and signed with the given key; passing a
        // key other than the stub's is how a bad signature is produced.
        String saml = ClaveIdpStub.samlResponse(key, "http://localhost/filtering", status, attributes);
        // Reusing the caller's session lets later requests in the same session see the token this
        // post stores.
        return mvc.perform(post("/filtering").param("SAMLResponse", saml).session(session)).andReturn().getResponse();
    }

    private static String ssoCookie(MockHttpServletResponse response) {
        String header = response.getHeader("Set-Cookie");
        // The cookie must be scoped to .localhost, marked HttpOnly and not marked Secure. Its
        // value is the text between the name and the first semicolon.
        assertThat(header).startsWith("CLAVE_SSO=").contains("; Domain=.localhost", "; HttpOnly").doesNotContain("Secure");
        return header.substring("CLAVE_SSO=".length(), header.indexOf(';'));
    }

    private static ClaveAuthenticationToken user(MockHttpSession session) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(session);
        // Reads the token from the session through the program's own helper; it is null when no
        // login succeeded, as the refusal test checks.
        return UserSpringSecurity.getUserSpringSecurity(request, new MockHttpServletResponse());
    }

    @Test
    void anonymousVisitorGoesToClaveAndItsSignedResponseLogsIn() throws Exception {
        MockHttpSession session = new MockHttpSession();
        // The first anonymous GET answers 200, and only the second one in the same session
        // redirects to the identity provider, with an empty body.
        mvc.perform(get("/filtering").session(session)).andExpect(status().isOk());
        mvc.perform(get("/filtering").session(session)).andExpect(redirectedUrl("http://127.0.0.1:9091/")).andExpect(content().string(""));

        MockHttpServletResponse response = postResponse(session, ClaveIdpStub.readKey("stubs/clave/idp.key"),
                StatusCode.SUCCESS_URI, ana());
        // A successful login answers 302 back to the filtering URL and sets the SSO cookie, which
        // ssoCookie checks.
        assertThat(response.getStatus()).isEqualTo(302);
        assertThat(response.getRedirectedUrl()).isEqualTo("http://localhost/filtering");
        ssoCookie(response);
        mvc.perform(get("/filtering").session(session)).andExpect(status().isOk());

        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(session);
        MockHttpServletResponse none = new MockHttpServletResponse();
        assertThat(UserSpringSecurity.getNameUserSpringSecurity(request, none)).isEqualTo("Ana");
        assertThat(UserSpringSecurity.getNameFullUserSpringSecurity(request, none)).isEqualTo("Ana de la Fuente Gil");
        assertThat(UserSpringSecurity.getEmailUserSpringSecurity(request, none)).isEqualTo("ana@example.org");
        // The authentication type is citizenQAALevel "3" read as an integer, and the document
        // number is the part of eIdentifier after its last slash.
        assertThat(UserSpringSecurity.getAuthenticationType(request, none)).isEqualTo(3);
        assertThat(UserSpringSecurity.getDocumentacionUserSpringSecurity(request, none)).isEqualTo("12345678Z");
        assertThat(UserSpringSecurity.getIdpType(request, none)).isEqualTo("CLAVE-IDP-STAND-IN");
        // ROLE_CLAVE is the only authority granted.
        assertThat(user(session).getAuthorities()).extracting(Object::toString).containsExactly("ROLE_CLAVE");
    }

    @Test
    void ssoCookieLogsInANewSessionWithTheSameData() throws Exception {
        Map<String, String> attributes = ana();
        MockHttpSession first = new MockHttpSession();
        // This first login is made only to obtain a cookie.
        String cookie = ssoCookie(postResponse(first, ClaveIdpStub.readKey("stubs/clave/idp.key"), StatusCode.SUCCESS_URI, attributes));

        MockHttpSession second = new MockHttpSession();
        // A new session that carries only the cookie is logged in and redirected back to the
        // filtering URL.
        mvc.perform(get("/filtering").session(second).cookie(new Cookie("CLAVE_SSO", cookie)))
                .andExpect(redirectedUrl("http://localhost/filtering"));
        ClaveAuthenticationToken before = user(first);
        ClaveAuthenticationToken after = user(second);
        // The token rebuilt from the cookie must match the SAML login field by field. That
        // includes the surname split into "de la Fuente" and "Gil", and a date of birth that is
        // not null.
        assertThat(after.getIdentificador()).isEqualTo(before.getIdentificador());
        assertThat(after.getNombre()).isEqualTo("Ana");
        assertThat(after.getApellido1()).isEqualTo(before.getApellido1()).isEqualTo("de la Fuente");
        assertThat(after.getApellido2()).isEqualTo(before.getApellido2()).isEqualTo("Gil");
        assertThat(after.getEmail()).isEqualTo("ana@example.org");
        assertThat(after.getQaa()).isEqualTo("3");
        assertThat(after.getIdp()).isEqualTo(before.getIdp());
        assertThat(after.getNacionalidad()).isEqualTo("ES");
        assertThat(after.getFechaNacimiento()).isEqualTo(before.getFechaNacimiento()).isNotNull();

        // Without email and nationality the later fields keep their places in the cookie.
        attributes.remove("eMail");
        attributes.remove("nationalityCode");
        attributes.remove("dateOfBirth");
        // Each removed attribute leaves its field empty, so the cookie still has the same number
        // of fields.
        cookie = ssoCookie(postResponse(new MockHttpSession(), ClaveIdpStub.readKey("stubs/clave/idp.key"), StatusCode.SUCCESS_URI, attributes));
        MockHttpSession third = new MockHttpSession();
        mvc.perform(get("/filtering").session(third).cookie(new Cookie("CLAVE_SSO", cookie)));
        // The QAA level is still read from its own place. A missing email comes back as an empty
        // string, while a missing nationality comes back as null.
        assertThat(user(third).getQaa()).isEqualTo("3");
        assertThat(user(third).getEmail()).isEmpty();
        assertThat(user(third).getNacionalidad()).isNull();

        // One extra leading character makes the cookie unreadable, and the request gets 401.
        mvc.perform(get("/filtering").session(new MockHttpSession()).cookie(new Cookie("CLAVE_SSO", "x" + cookie)))
                .andExpect(status().isUnauthorized());
        // a cookie of another layout, with no surnames field, is refused too
        String otherLayout = SPUtil.encodeAES("11111$$12345678Z$$22222$$Ana$$33333$$ROLE_CLAVE$$44444",
                new PropertiesServices(null).getMessage("security.cookie.password", null));
        mvc.perform(get("/filtering").session(new MockHttpSession()).cookie(new Cookie("CLAVE_SSO", otherLayout)))
                .andExpect(status().isUnauthorized());
    }

    private static String setCookie(HttpResponse<?> response, String name) {
        // When several Set-Cookie headers carry the name, the last one is used.
        String header = response.headers().allValues("Set-Cookie").stream().filter(value -> value.startsWith(name + "="))
                .reduce((first, last) -> last).orElseThrow();
        return header.substring(name.length() + 1, header.indexOf(';'));
    }

    /** Through the program's Tomcat, which refuses a cookie domain with a leading dot unless told to take it. */
    @Test
    void aSignedInSessionWithoutTheCookieGetsItAgainFromTheServer() throws Exception {
        // The JDK HttpClient keeps no cookies unless given a cookie handler, so each cookie is
        // copied into the next request by hand.
        HttpClient client = HttpClient.newHttpClient();
        URI filtering = URI.create("http://localhost:" + port + "/filtering");
        // The response is addressed to the real server URL with its random port, which the
        // redirect below must match.
        String saml = ClaveIdpStub.samlResponse(ClaveIdpStub.readKey("stubs/clave/idp.key"), filtering.toString(),
                StatusCode.SUCCESS_URI, ana());
        // The SAML value is URL-encoded for the form body.
        HttpResponse<String> login = client.send(HttpRequest.newBuilder(filtering)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("SAMLResponse=" + URLEncoder.encode(saml, StandardCharsets.UTF_8)))
                .build(), HttpResponse.BodyHandlers.ofString());
        assertThat(login.statusCode()).isEqualTo(302);

        // This request sends only the session id, without CLAVE_SSO. The server answers 200 and
        // sets the SSO cookie again, scoped to .localhost and HttpOnly.
        HttpResponse<String> withoutCookie = client.send(HttpRequest.newBuilder(filtering)
                .header("Cookie", "JSESSIONID=" + setCookie(login, "JSESSIONID")).build(), HttpResponse.BodyHandlers.ofString());
        assertThat(withoutCookie.statusCode()).isEqualTo(200);
        assertThat(withoutCookie.headers().allValues("Set-Cookie")).anyMatch(value -> value.contains("Domain=.localhost") && value.contains("HttpOnly"));

        // Sending only the SSO cookie, with no session, logs in a new session and redirects back
        // to the filtering URL. That new JSESSIONID alone then gets a 200.
        HttpResponse<String> newSession = client.send(HttpRequest.newBuilder(filtering)
                .header("Cookie", "CLAVE_SSO=" + setCookie(withoutCookie, "CLAVE_SSO")).build(), HttpResponse.BodyHandlers.ofString());
        assertThat(newSession.statusCode()).isEqualTo(302);
        assertThat(newSession.headers().firstValue("Location")).contains(filtering.toString());
        assertThat(client.send(HttpRequest.newBuilder(filtering).header("Cookie", "JSESSIONID=" + setCookie(newSession, "JSESSIONID"))
                .build(), HttpResponse.BodyHandlers.ofString()).statusCode()).isEqualTo(200);
    }

    @Test
    void aLegalPersonWithoutSurnamesLogsInAgainFromTheCookie() throws Exception {
        // A legal person: no surname attribute at all, and the post adds isLegalPerson=true.
        Map<String, String> company = new LinkedHashMap<>();
        company.put("eIdentifier", "ES/ES/B12345678");
        company.put("givenName", "Acme SL");
        company.put("citizenQAALevel", "3");
        String saml = ClaveIdpStub.samlResponse(ClaveIdpStub.readKey("stubs/clave/idp.key"), "http://localhost/filtering",
                StatusCode.SUCCESS_URI, company);
        String cookie = ssoCookie(mvc.perform(post("/filtering").param("SAMLResponse", saml).param("isLegalPerson", "true")
                .session(new MockHttpSession())).andReturn().getResponse());

        MockHttpSession session = new MockHttpSession();
        mvc.perform(get("/filtering").session(session).cookie(new Cookie("CLAVE_SSO", cookie)))
                .andExpect(redirectedUrl("http://localhost/filtering"));
        // After the cookie login the name stays whole and the legal-person flag is still set, so
        // both made it through the cookie.
        assertThat(user(session).getNombre()).isEqualTo("Acme SL");
        assertThat(user(session).isJuridica()).isTrue();
    }

    @Test
    void responsesWithABadSignatureOrAFailedStatusAreRefused() throws Exception {
        // A freshly generated RSA key is unknown to the program, so a response it signs fails the
        // signature check and gets 401.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        MockHttpSession session = new MockHttpSession();
        assertThat(postResponse(session, generator.generateKeyPair().getPrivate(), StatusCode.SUCCESS_URI, ana()).getStatus())
                .isEqualTo(401);
        // A correctly signed response whose status is RESPONDER is refused too, and the session is
        // left without a user.
        assertThat(postResponse(session, ClaveIdpStub.readKey("stubs/clave/idp.key"), StatusCode.RESPONDER_URI, ana()).getStatus())
                .isEqualTo(401);
        assertThat(user(session)).isNull();

        // the failed response's own error is the failure; no token goes to authentication
        ClaveAuthenticationFilter filter = new ClaveAuthenticationFilter();
        List<Authentication> tried = new ArrayList<>();
        // The manager records every token it receives and returns it unchanged, so an empty list
        // proves no token was built.
        filter.setAuthenticationManager(authentication -> {
            tried.add(authentication);
            return authentication;
        });
        // The filter is called directly, outside the servlet chain, with a correctly signed but
        // failed response.
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/filtering");
        request.setParameter("SAMLResponse", ClaveIdpStub.samlResponse(ClaveIdpStub.readKey("stubs/clave/idp.key"),
                "http://localhost/filtering", StatusCode.RESPONDER_URI, ana()));
        assertThatThrownBy(() -> filter.attemptAuthentication(request, new MockHttpServletResponse()))
                .isInstanceOf(AuthenticationServiceException.class);
        assertThat(tried).isEmpty();
    }

    @Test
    void aSingleInheritedSurnameLeavesTheSecondEmpty() throws Exception {
        Map<String, String> attributes = ana();
        // When inheritedFamilyName equals a one-word surname, the first surname is that word and
        // the second is empty.
        attributes.put("surname", "Ruiz");
        attributes.put("inheritedFamilyName", "Ruiz");
        MockHttpSession session = new MockHttpSession();
        assertThat(postResponse(session, ClaveIdpStub.readKey("stubs/clave/idp.key"), StatusCode.SUCCESS_URI, attributes).getStatus())
                .isEqualTo(302);
        assertThat(user(session).getApellido1()).isEqualTo("Ruiz");
        assertThat(user(session).getApellido2()).isEmpty();

        // With surname removed, the first surname still comes from inheritedFamilyName.
        attributes.remove("surname");
        session = new MockHttpSession();
        assertThat(postResponse(session, ClaveIdpStub.readKey("stubs/clave/idp.key"), StatusCode.SUCCESS_URI, attributes).getStatus())
                .isEqualTo(302);
        assertThat(user(session).getApellido1()).isEqualTo("Ruiz");
    }
}
