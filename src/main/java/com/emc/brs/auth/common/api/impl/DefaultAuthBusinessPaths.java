/*
 * Builds the REST endpoint URI templates of the authentication server as strings. Each URI is
 * built by chaining: getServerRoot asks the stored server for its root, getContext appends
 * /auth-server, getRootUri appends /api/v1, and each endpoint method appends its own path,
 * sometimes through another endpoint method. Nothing is cached, so each call reflects the server's
 * current root, and a subclass overriding getContext or getServerRoot changes every URI at once.
 */
package com.emc.brs.auth.common.api.impl;

import com.emc.brs.auth.common.api.AuthBusinessPaths;
import com.emc.brs.auth.common.api.AuthServer;

/**
 * Default Authentication business paths.
 * 
 */
public class DefaultAuthBusinessPaths implements AuthBusinessPaths {
	
	private AuthServer _server;
	
	/**
	 * The server is stored unchecked and consulted only when a URI is built, so a null server
	 * fails on the first getter call, not here.
	 */
	public DefaultAuthBusinessPaths(AuthServer server) {
		_server = server;
	}

	@Override
	public String getRootUri() {
		// If the server root is R, this returns R/auth-server/api/v1, and getAuthenticationUri
		// then returns R/auth-server/api/v1/sec/authenticate.
		return getContext() + "/api/v1";
	}

	@Override
	public String getAuthenticationUri() {
		return getRootUri() + "/sec/authenticate";
	}

	@Override
	public String getUsersUri() {
		return getRootUri() + "/sec/users";
	}

	@Override
	public String getUserIdUri() {
		// The {id} segment stays an unexpanded template variable in the returned string.
		return getUsersUri() + "/{id}";
	}

	@Override
	public String getGroupsUri() {
		return getRootUri() + "/sec/groups";
	}

	@Override
	public String getGroupIdUri() {
		return getGroupsUri() + "/{id}";
	}

	@Override
	public String getTenantsUri() {
		return getRootUri() + "/sec/config/tenants";
	}

	@Override
	public String getTenantIdUri() {
		return getTenantsUri() + "/{id}";
	}

	@Override
	public String getConfigsUri() {
		// Returns the LDAP configuration collection under /sec/config/ldaps, a sibling of the
		// tenants path.
		return getRootUri() + "/sec/config/ldaps";
	}

	@Override
	public String getConfigIdUri() {
		return getConfigsUri() + "/{id}";
	}

	@Override
	public String getPermissionsUri() {
		return getRootUri() + "/sec/local/config/permissions";
	}

	@Override
	public String getPermissionIdUri() {
		return getPermissionsUri() + "/{id}";
	}

	@Override
	public String getLdapUsersUri() {
		return getRootUri() + "/sec/query/tenants/{tenant}/ldaps/{domain}/users";
	}

	@Override
	public String getLdapUserIdUri() {
		// The user-name variable carries the pattern .+ inside its braces, unlike the plain {id}
		// variables of the other templates.
		return getRootUri() + "/sec/query/tenants/{tenant}/ldaps/{domain}/users/{username:.+}";
	}
	
	@Override
	public String getLdapGroupsUri() {
		return getRootUri() + "/sec/query/tenants/{tenant}/ldaps/{domain}/groups";
	}
	
	@Override
	public String getLdapGroupIdUri() {
		return getRootUri() + "/sec/query/tenants/{tenant}/ldaps/{domain}/groups/{groupname:.+}";
	}

	@Override
	public String getOptionsUri() {
		return getRootUri() + "/sec/local/config/options";
	}

	@Override
	public String getOptionIdUri() {
		return getOptionsUri() + "/{id}";
	}

	@Override
	public String getVersionsUri() {
		return getRootUri() + "/pub/version";
	}
	
	@Override
	public String getCertificatePemUri() {
		return getRootUri() + "/pub/cert/pem/servercert";
	}

	@Override
	public String getCertificatePemTextUri() {
		return getRootUri() + "/pub/cert/pemtext/servercert";
	}

	@Override
	public String getServerInfoUri() {
		return getRootUri() + "/pub/info";
	}
	
	@Override
	public String getLocalCurrentUserUpdatePasswordUri() {
		return getRootUri() + "/sec/local/currentuser/operation/updatepassword";
	}

	@Override
	public String getLocalUserBaseDetailsByUserNameUri() {
		return getRootUri() + "/sec/query/local/users/{username:.+}";
	}

	@Override
	public String getUserAccountOptionsUri() {		
		return getRootUri() + "/sec/local/config/accountoptions";
	}

	@Override
	public String getUserAccountOptionIdUri() {
		return getUserAccountOptionsUri() + "/{id}";
	}

	@Override
	public String getUserAccountOptionUserIdUri() {		
		// Nested under the users collection, not the account options one, so it resolves to
		// .../sec/users/{id}/accountoptions.
		return getUsersUri() + "/{id}/accountoptions";
	}
	
	@Override
	public String resetLoginAttemptsUri() {
		// Uses a {uname} variable rather than {id}:
		// .../sec/local/config/accountoptions/unlockUser/{uname}.
		return getUserAccountOptionsUri() + "/unlockUser/{uname}";
	}
	
	protected String getContext() {
		return getServerRoot() + "/auth-server";
	}

	protected String getServerRoot() {
		return _server.getServerRoot();
	}

	@Override
	public String getTokenValidationUri() {
		return getRootUri() + "/sec/token";
	}

}
