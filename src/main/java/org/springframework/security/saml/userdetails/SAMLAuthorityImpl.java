/*
 * Carries a single authority string for Spring Security, returned as is by getAuthority.
 */
package org.springframework.security.saml.userdetails;

import org.springframework.security.core.GrantedAuthority;

public class SAMLAuthorityImpl implements GrantedAuthority {

	String authority;
	
	public String getAuthority() {
		return authority;
	}	
	
}
