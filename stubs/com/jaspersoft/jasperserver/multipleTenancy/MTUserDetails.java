/*
 * Stand-in for JasperServer's MTUserDetails (JasperServer is served by no registry): only the
 * members that 010_userdetails uses.
 */
package com.jaspersoft.jasperserver.multipleTenancy;

import java.util.List;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * A user of a multi-tenant server, with the path of tenants it belongs to.
 */
public interface MTUserDetails extends UserDetails {

    List<TenantInfo> getTenantPath();

    /**
     * One tenant of the path.
     */
    interface TenantInfo {
    }
}
