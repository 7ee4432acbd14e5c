/*
 * Declares one accessor per endpoint of the authentication server's business API, each returning
 * that endpoint's URI as a string, with most resources offered as a collection URI beside an Id
 * URI. It holds no state and fixes no order of calls.
 */
package com.emc.brs.auth.common.api;

/**
 * URIs of the authentication server's business API.
 */
public interface AuthBusinessPaths {

    String getRootUri();

    String getAuthenticationUri();

    String getUsersUri();

    String getUserIdUri();

    String getGroupsUri();

    String getGroupIdUri();

    String getTenantsUri();

    String getTenantIdUri();

    String getConfigsUri();

    String getConfigIdUri();

    String getPermissionsUri();

    String getPermissionIdUri();

    String getLdapUsersUri();

    String getLdapUserIdUri();

    String getLdapGroupsUri();

    String getLdapGroupIdUri();

    String getOptionsUri();

    String getOptionIdUri();

    String getVersionsUri();

    String getCertificatePemUri();

    String getCertificatePemTextUri();

    String getServerInfoUri();

    String getLocalCurrentUserUpdatePasswordUri();

    String getLocalUserBaseDetailsByUserNameUri();

    String getUserAccountOptionsUri();

    String getUserAccountOptionIdUri();

    String getUserAccountOptionUserIdUri();

    /**
     * This accessor alone lacks the get prefix; implementers supply it like the rest.
     */
    String resetLoginAttemptsUri();

    String getTokenValidationUri();
}
