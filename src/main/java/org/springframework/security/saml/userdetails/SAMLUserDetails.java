package org.springframework.security.saml.userdetails;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * A user signed in through SAML: the identity provider vouches for it, so there is no password
 * and the account is always enabled.
 */
public class SAMLUserDetails implements UserDetails {

	private static final long serialVersionUID = 1L;

	private final Collection<? extends GrantedAuthority> authorities;
	private final String username;

	public SAMLUserDetails(Collection<? extends GrantedAuthority> authorities, String username) {
		this.authorities = authorities;
		this.username = username;
	}

	public Collection<? extends GrantedAuthority> getAuthorities() {
		return authorities;
	}

	public String getPassword() {
		return null;
	}

	public String getUsername() {
		return username;
	}

	public boolean isAccountNonExpired() {
		return true;
	}

	public boolean isAccountNonLocked() {
		return true;
	}

	public boolean isCredentialsNonExpired() {
		return true;
	}

	public boolean isEnabled() {
		return true;
	}
}
