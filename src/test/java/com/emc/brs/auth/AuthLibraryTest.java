/*
 * Unit tests for an authentication client library. They check that business path URIs are built
 * from a server root, how user and account-option objects compare, and that a certificate cache
 * parses and compares PEM certificates. They also check that server properties are read from a
 * file under catalina.base and that a RestTemplate interceptor adds tenant and Basic auth headers.
 * Each test builds its own objects; only the properties test touches shared JVM state, and it
 * restores that state before it finishes.
 */
package com.emc.brs.auth;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

import com.emc.brs.auth.client.template.impl.DefaultBRClientHttpRequestInterceptor;
import com.emc.brs.auth.common.api.impl.DefaultAuthBusinessPaths;
import com.emc.brs.auth.common.exception.BRException;
import com.emc.brs.auth.common.persistence.model.AuthUser;
import com.emc.brs.auth.common.persistence.model.AuthUserAccountOption;
import com.emc.brs.auth.common.security.impl.InMemoryX509CertificateCache;
import com.emc.brs.auth.common.util.Base64Util;
import com.emc.brs.auth.common.util.PropertiesUtil;

import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

/**
 * The 004_auth library parts that are in the build.
 */
class AuthLibraryTest {

    /**
     * PEM certificate text used as fixed input for the cache test, whose assertion expects its
     * subject to read CN=test.
     */
    private static final String CERT = "-----BEGIN CERTIFICATE-----\nMIIBdjCCARugAwIBAgIUI9OpgnW7EMIx+zHBlt++X4wEnpgwCgYIKoZIzj0EAwIw\nDzENMAsGA1UEAwwEdGVzdDAgFw0yNjEyMTcwNDAwMjBaGA8yMTI2MTEyMzA0MDAy\nMFowDzENMAsGA1UEAwwEdGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABNnO\nwprsSiJIcIylopIrLgHmHdD2wfzhu/PwzLjOuG5Rza8QMWrhRkZfVi0QHJ1dVoEj\nxkgl0o4RS6QXfosPncijUzBRMB0GA1UdDgQWBBTuvQ03ywNZvp8pDmJBbiHZYK8/\noDAfBgNVHSMEGDAWgBTuvQ03ywNZvp8pDmJBbiHZYK8/oDAPBgNVHRMBAf8EBTAD\nAQH/MAoGCCqGSM49BAMCA0kAMEYCIQDEUFvz0ShhGpnPpdI61q96mwCRteYEAmZw\nm6c+FZ+IRQIhAK7PjxurWnA9GLtvrt/YbWsMUhPjP32n8FLe1ypFoaVu\n-----END CERTIFICATE-----\n";

    @Test
    void businessPathsHangOffTheServerRootWithoutDoubleSlashes() {
        // The root has no trailing slash; each expected URI adds the path after exactly one slash,
        // with the template variables left unexpanded.
        DefaultAuthBusinessPaths paths = new DefaultAuthBusinessPaths(() -> "https://auth:8443");
        assertThat(paths.getLdapUsersUri()).isEqualTo("https://auth:8443/auth-server/api/v1/sec/query/tenants/{tenant}/ldaps/{domain}/users");
        assertThat(paths.getLdapGroupsUri()).isEqualTo("https://auth:8443/auth-server/api/v1/sec/query/tenants/{tenant}/ldaps/{domain}/groups");
        assertThat(paths.getLocalUserBaseDetailsByUserNameUri()).isEqualTo("https://auth:8443/auth-server/api/v1/sec/query/local/users/{username:.+}");
        assertThat(paths.getUserAccountOptionUserIdUri()).isEqualTo("https://auth:8443/auth-server/api/v1/sec/users/{id}/accountoptions");
    }

    @Test
    void usersCompareNameAndDomainWithoutCase() {
        // Same id, different case in name and domain and a different password: equals and hashCode
        // must both ignore case and the password.
        AuthUser first = new AuthUser(1L, "Anna", "pw", "Corp");
        AuthUser second = new AuthUser(1L, "anna", "other pw", "corp");
        assertThat(first).isEqualTo(second).hasSameHashCodeAs(second);
        // Changing only the domain breaks equality, so the domain takes part in the comparison.
        second.setDomain("other");
        assertThat(first).isNotEqualTo(second);

        // get_enabledMfa_Value gives the flag as the text true or false.
        first.setEnabledMfa(true);
        assertThat(first.get_enabledMfa_Value()).isEqualTo("true");
        first.setEnabledMfa(false);
        assertThat(first.get_enabledMfa_Value()).isEqualTo("false");
    }

    @Test
    void accountOptionsDifferingInFailedAttemptsAreUnequalBothWays() {
        AuthUserAccountOption once = new AuthUserAccountOption(1L);
        once.setUserId(7L);
        // Made with the copy constructor, so it starts as a copy of once before the change below.
        AuthUserAccountOption twice = new AuthUserAccountOption(once);
        twice.setNoOfFailedLoginAttempts(2);
        // Checked in both directions so equals stays symmetric when only the failed-attempt count
        // differs.
        assertThat(once).isNotEqualTo(twice);
        assertThat(twice).isNotEqualTo(once);
        assertThat(new AuthUserAccountOption(once)).isEqualTo(once);
    }

    @Test
    void certificateCacheKeepsBodyAndPemAndCompares() throws Exception {
        InMemoryX509CertificateCache cache = new InMemoryX509CertificateCache();
        // Parsing the PEM text fills both the certificate and its stored text.
        cache.setX509CertificateEncoded(CERT);
        assertThat(cache.getX509Certificate().getSubjectX500Principal().getName()).isEqualTo("CN=test");
        // The expected PEM text is the input trimmed, without its trailing newline.
        assertThat(cache.getX509CertificatePEMEncoded()).isEqualTo(CERT.trim());
        assertThat(cache.isEqualTo(cache.getX509CertificateEncoded())).isTrue();
        InMemoryX509CertificateCache copy = new InMemoryX509CertificateCache();
        // A cache built from the certificate object rather than from text still compares equal to
        // the first one.
        copy.setX509Certificate(cache.getX509Certificate());
        assertThat(copy.isEqualTo(cache)).isTrue();
        assertThat(cache.isEqualTo("not a certificate")).isFalse();
        assertThatThrownBy(() -> cache.setX509CertificateEncoded("garbage")).isInstanceOf(CertificateException.class);
        // The certificate cached before the failed set is gone, so a failed parse clears the
        // earlier state.
        assertThat(cache.getX509Certificate()).isNull();
    }

    @Test
    void serverPropertiesComeFromCatalinaBase(@TempDir Path base) throws Exception {
        // catalina.base is a JVM-wide system property, so its old value is saved and restored in
        // the finally block to keep other tests unaffected.
        String saved = System.getProperty("catalina.base");
        try {
            System.setProperty("catalina.base", base.toString());
            // Before the conf file exists, a lookup throws BRException rather than returning null.
            assertThatThrownBy(() -> PropertiesUtil.getServerProperty("a")).isInstanceOf(BRException.class);
            Files.createDirectory(base.resolve("conf"));
            // The conf folder and this file name are where getServerProperty looks under
            // catalina.base.
            Files.writeString(base.resolve("conf/authc-server-app.properties"), "a=1\nb=two\n");
            assertThat(PropertiesUtil.getServerProperty("b")).isEqualTo("two");
            // A key missing from an existing file gives null, unlike a missing file.
            assertThat(PropertiesUtil.getServerProperty("c")).isNull();
        } finally {
            if (saved == null) {
                System.clearProperty("catalina.base");
            } else {
                System.setProperty("catalina.base", saved);
            }
        }
    }

    @Test
    void interceptorAddsTenantDomainAndBasicAuth() {
        RestTemplate template = new RestTemplate();
        // The second argument is null, and the expectations below require that the request then
        // carries no domain header.
        ClientHttpRequestInterceptor interceptor = new DefaultBRClientHttpRequestInterceptor("t1", null, "admin", "secret");
        template.getInterceptors().add(interceptor);
        MockRestServiceServer server = MockRestServiceServer.bindTo(template).build();
        // The mock server answers only a request to this exact URI that carries the tenant header
        // and the expected Basic Authorization value and has no domain header.
        server.expect(requestTo("http://auth/x")).andExpect(header("tenant", "t1"))
                .andExpect(header("Authorization", "Basic YWRtaW46c2VjcmV0"))
                .andExpect(request -> assertThat(request.getHeaders().containsKey("domain")).isFalse())
                .andRespond(withSuccess());
        template.getForObject("http://auth/x", String.class);
        // verify fails the test if the expected request was never made.
        server.verify();
        assertThat(Base64Util.decode(Base64Util.encode("pass:word"))).isEqualTo("pass:word");
        // Bytes including 0 and negative values survive the round trip unchanged.
        assertThat(Base64Util.decodeBytes(Base64Util.encodeBytes(new byte[]{0, -1, 7}))).containsExactly(0, -1, 7);
        // encode passes null through as null instead of throwing.
        assertThat(Base64Util.encode(null)).isNull();
    }
}
