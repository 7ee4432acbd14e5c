/*
 * Builds Spring Security user details as ClaveUser objects, either from a bare username or from a
 * ClaveAuthenticationToken, without reading any data store. Both paths reject a null or empty
 * identifier with UsernameNotFoundException. When enableAuthorities is on, they grant one role
 * named by userRoleAttribute. They then pass the list to the addCustomAuthorities hook before
 * constructing the user. userRoleAttribute has to be set before loading while authorities are
 * enabled.
 */
package org.springframework.security.clave.userdetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.dao.DataAccessException;
import org.springframework.security.clave.authentication.ClaveAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.SpringSecurityMessageSource;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.util.Assert;

/**
 * Service de acceso a datos de usuarios
 */
public class ClaveUserDetailsService implements UserDetailsService {

	protected MessageSourceAccessor messages = SpringSecurityMessageSource.getAccessor();
	private boolean enableAuthorities = true;
	private String userRoleAttribute;

	/**
	 * Throws IllegalArgumentException when userRoleAttribute was never set; nothing in this class
	 * calls it.
	 */
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(userRoleAttribute);
		Assert.notNull(Boolean.valueOf(enableAuthorities));
	}

	/**
	 * Método extensible para agregar roles
	 */
	protected void addCustomAuthorities(String username, List<GrantedAuthority> authorities) {
	}

	/**
	 * No lookup happens, so any non-empty username yields a user with an empty password and empty
	 * profile fields.
	 */
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException, DataAccessException {

		final String nombre = "";
		final String apellidos = "";
		final String email = "";
		final String cdgSegSocial = "";
		final String telefono = "";
		final String direccion = "";
		final String qaa = "";
		final boolean enabled = true;
		final boolean credExp = true;
		final boolean accExp = true;
		final boolean accLoc = true;
		// Both null and "" end in the exception below, but a blank such as " " passes.
		if (username != null && !"".equals(username)) {
			// Cargamos autorizaciones del usuario
			Set<GrantedAuthority> dbAuthsSet = new HashSet<GrantedAuthority>();

			// With enableAuthorities false the list starts empty, and only addCustomAuthorities
			// can fill it.
			if (enableAuthorities) {
				SimpleGrantedAuthority authority = new SimpleGrantedAuthority(userRoleAttribute);
				dbAuthsSet.add(authority);
			}

			// The set is copied into a mutable list so the hook can append to it.
			List<GrantedAuthority> dbAuths = new ArrayList<GrantedAuthority>(dbAuthsSet);

			// The hook runs after the configured role is added, so subclasses see it and may add
			// more; duplicates are not removed here.
			addCustomAuthorities(username, dbAuths);

			return new ClaveUser(username, "", nombre, apellidos, cdgSegSocial, telefono, direccion, email,
					qaa, enabled, credExp, accExp, accLoc, dbAuths);
		} else {
			throw new UsernameNotFoundException("ClaveUserDetailsService - Username " + username + " not found");
		}
	}

	/**
	 * Método para crear el UserDetails a partir de un ClaveAuthenticationToken
	 */
	public UserDetails loadUserByToken(ClaveAuthenticationToken auth) {
		// The token's identifier plays the username role; auth itself must be non-null, since it
		// is dereferenced first.
		if (auth.getIdentificador() != null && !"".equals(auth.getIdentificador())) {
			// Cargamos autorizaciones del usuario
			Set<GrantedAuthority> dbAuthsSet = new HashSet<GrantedAuthority>();

			if (enableAuthorities) {
				SimpleGrantedAuthority authority = new SimpleGrantedAuthority(userRoleAttribute);
				dbAuthsSet.add(authority);
			}

			List<GrantedAuthority> dbAuths = new ArrayList<GrantedAuthority>(dbAuthsSet);

			addCustomAuthorities(auth.getIdentificador(), dbAuths);

			// Social security code, phone and address stay empty, and all four boolean flags are
			// passed as true.
			return new ClaveUser(auth.getIdentificador(), "", auth.getNombre(), auth.getApellidos(), "",
					"", "", auth.getEmail(), auth.getQaa(), true, true, true, true, dbAuths);
		} else {
			throw new UsernameNotFoundException("ClaveUserDetailsService - Identificador " + auth.getIdentificador()
					+ " not found");
		}
	}

	public boolean isEnableAuthorities() {
		return enableAuthorities;
	}

	public String getUserRoleAttribute() {
		return userRoleAttribute;
	}

	public void setEnableAuthorities(boolean enableAuthorities) {
		this.enableAuthorities = enableAuthorities;
	}

	/**
	 * Name of the single role granted to every loaded user while enableAuthorities is true.
	 */
	public void setUserRoleAttribute(String userRoleAttribute) {
		this.userRoleAttribute = userRoleAttribute;
	}

}
