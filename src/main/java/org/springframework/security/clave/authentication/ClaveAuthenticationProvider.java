/*
 * Spring Security provider that accepts only ClaveAuthenticationToken requests. It validates the
 * incoming token into a fresh authenticated copy, loads the user through ClaveUserDetailsService
 * and checks the account status. It then returns another copy that carries that user's
 * authorities. The user details service and the key must be set through the setters;
 * afterPropertiesSet asserts both, and authenticate needs the service.
 */
package org.springframework.security.clave.authentication;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.authentication.AccountStatusUserDetailsChecker;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.clave.userdetails.ClaveUserDetailsService;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.util.Assert;

/**
 * 
 * Implementación de org.springframework.security.authentication.AuthenticationProvider para los casos de autenticación Clave.
 *
 */
public class ClaveAuthenticationProvider implements AuthenticationProvider {

	protected final static Log logger = LogFactory.getLog(ClaveAuthenticationProvider.class);

	private ClaveUserDetailsService userDetailsService;
	private UserDetailsChecker userDetailsChecker = new AccountStatusUserDetailsChecker();
	private String key;

	public void afterPropertiesSet() throws Exception {
		// Throws IllegalArgumentException when the key is null, empty or only whitespace, or when
		// no user details service was set.
		Assert.hasText(key,
				"A Key is required so ClaveAuthenticationProvider can identify tokens it previously authenticated");
		Assert.notNull(userDetailsService, "An authenticationUserDetailsService must be set");
	}

	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		if (!supports(authentication.getClass())) {
			// Returning null rather than throwing lets Spring's ProviderManager try the next
			// configured provider.
			return null;
		}

		// Comprobamos que se trata de un objeto que implemente
		// ClaveAuthenticationToken
		ClaveAuthenticationToken auth = ClaveAuthenticationToken.validateClaveAuthenticationToken(authentication);

		// Obtenemos los datos del usuario autenticado y comprobamos su
		// cuenta utilizando userDetailsChecker
		UserDetails userDetails = userDetailsService.loadUserByToken(auth);
		// AccountStatusUserDetailsChecker throws when the account is locked, disabled or expired,
		// or when its credentials have expired, so authentication stops before any authorities are
		// attached.
		userDetailsChecker.check(userDetails);

		// Añadimos al token los datos del usuario
		auth = ClaveAuthenticationToken.addUserDetails(auth, userDetails);
		return auth;
	}

	public boolean supports(Class<? extends Object> authentication) {
		return ClaveAuthenticationToken.class.isAssignableFrom(authentication);
	}

	// GETTERS AND SETTERS

	public ClaveUserDetailsService getUserDetailsService() {
		return userDetailsService;
	}

	public void setUserDetailsService(ClaveUserDetailsService userDetailsService) {
		this.userDetailsService = userDetailsService;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
