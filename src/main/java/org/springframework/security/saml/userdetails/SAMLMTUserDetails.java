/*
 * Adds a tenant list to the SAML user details so the user also meets the multi-tenant user
 * contract; the constructor stores the list given, getTenantPath returns it and setTenantPath
 * replaces it.
 */
package org.springframework.security.saml.userdetails;

import com.jaspersoft.jasperserver.multipleTenancy.MTUserDetails;

import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;

public class SAMLMTUserDetails extends SAMLUserDetails implements MTUserDetails {

	/**
	 * Holds the caller's list reference, not a copy, so later edits to that list show through.
	 */
	private List<MTUserDetails.TenantInfo> tenantList;

	public SAMLMTUserDetails(Collection<? extends GrantedAuthority> authorities, String username,
							 List<MTUserDetails.TenantInfo> tenantList) {
		super(authorities, username);
		this.tenantList = tenantList;
	}

	/**
	 * Returns null if null was stored.
	 */
	public List<MTUserDetails.TenantInfo> getTenantPath() {
		return this.tenantList;
	}

	public void setTenantPath(List<MTUserDetails.TenantInfo> tenantList) {
		this.tenantList = tenantList;
	}
}
