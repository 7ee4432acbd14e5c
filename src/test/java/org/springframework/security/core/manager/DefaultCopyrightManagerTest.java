/*
 * Checks that the licence manager's validate step refuses content whose version, owner or user is
 * null and lets empty strings through. It then checks that expiry and the subject are still
 * enforced. One manager is shared by the test, and a helper builds content that passes validation
 * unless a case changes one field.
 */
package org.springframework.security.core.manager;

import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Date;
import java.util.prefs.Preferences;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.Test;
import org.springframework.security.config.content.DefaultCopyrightContent;

import de.schlichtherle.license.DefaultCipherParam;
import de.schlichtherle.license.DefaultKeyStoreParam;
import de.schlichtherle.license.DefaultLicenseParam;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseContentException;

/**
 * The licence content check, run behind it: no key or licence is made.
 */
class DefaultCopyrightManagerTest {

    /**
     * The subject "app" here must equal the content subject, which is why setting another subject
     * makes validate fail. The key store and cipher settings are only needed to construct the
     * manager, since the test calls nothing but validate.
     */
    private final DefaultCopyrightManager manager = new DefaultCopyrightManager(new DefaultLicenseParam("app",
            Preferences.userNodeForPackage(DefaultCopyrightManagerTest.class),
            new DefaultKeyStoreParam(DefaultCopyrightManagerTest.class, "/none.keystore", "public", "storepass", null),
            new DefaultCipherParam("cipher1")));

    /**
     * A negative validForMillis puts notAfter in the past, as the expiry case uses. The other
     * fixed fields fit the manager's parameter, so the content built with plain values passes.
     */
    private static DefaultCopyrightContent content(String version, String ower, String user, long validForMillis) {
        DefaultCopyrightContent content = new DefaultCopyrightContent();
        content.setVersion(version);
        content.setOwer(ower);
        content.setUser(user);
        content.setSubject("app");
        content.setHolder(new X500Principal("CN=holder"));
        content.setIssuer(new X500Principal("CN=issuer"));
        content.setIssued(new Date());
        content.setNotAfter(new Date(System.currentTimeMillis() + validForMillis));
        content.setConsumerType("User");
        content.setConsumerAmount(1);
        return content;
    }

    @Test
    void refusesMissingFieldsThenAppliesTheLicenceChecks() {
        assertThatCode(() -> manager.validate(content("1.0", "owner", "user", 60_000))).doesNotThrowAnyException();
        // Empty strings are accepted: for the three custom fields, only null is refused.
        assertThatCode(() -> manager.validate(content("", "", "", 60_000))).doesNotThrowAnyException();
        assertThatThrownBy(() -> manager.validate(content(null, "owner", "user", 60_000))).isInstanceOf(LicenseContentException.class);
        assertThatThrownBy(() -> manager.validate(content("1.0", null, "user", 60_000))).isInstanceOf(LicenseContentException.class);
        assertThatThrownBy(() -> manager.validate(content("1.0", "owner", null, 60_000))).isInstanceOf(LicenseContentException.class);
        // Content that expired a minute ago must still be refused, and its message must not
        // contain the word illegal.
        assertThatThrownBy(() -> manager.validate(content("1.0", "owner", "user", -60_000)))
                .isInstanceOf(LicenseContentException.class).hasMessageNotContaining("illegal");
        // With all three custom fields set, the changed subject alone is what validate refuses.
        LicenseContent plain = content("1.0", "owner", "user", 60_000);
        plain.setSubject("other");
        assertThatThrownBy(() -> manager.validate(plain)).isInstanceOf(LicenseContentException.class);
    }
}
