/*
 * Checks that the SAML multi-tenant user details object behaves as ordinary user details: it
 * returns the given name and authorities, reports itself enabled and exposes its tenant path.
 */
package org.springframework.security.saml.userdetails;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

import com.jaspersoft.jasperserver.multipleTenancy.MTUserDetails;

class SAMLMTUserDetailsTest {

    @Test
    void isUserDetailsCarryingItsTenantPath() {
        List<MTUserDetails.TenantInfo> path = new ArrayList<>();
        path.add(new MTUserDetails.TenantInfo() {
        });
        UserDetails details = new SAMLMTUserDetails(List.of(new SimpleGrantedAuthority("ROLE_USER")), "anna", path);
        assertThat(details.getUsername()).isEqualTo("anna");
        assertThat(details.getAuthorities()).extracting("authority").containsExactly("ROLE_USER");
        assertThat(details.isEnabled()).isTrue();
        // isSameAs requires the very list passed in, not a copy, so later changes to the caller's
        // list show through.
        assertThat(((MTUserDetails) details).getTenantPath()).isSameAs(path).hasSize(1);
    }
}
