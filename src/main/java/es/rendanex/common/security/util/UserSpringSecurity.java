/*
 * Reads the current user from the Spring Security context stored in the HTTP session. Every method
 * builds a fresh HttpSessionSecurityContextRepository and loads the context for the given request
 * and response. Only when the authentication is a ClaveAuthenticationToken does it return one of
 * the token's fields or the token itself. Nothing is cached between calls. When there is no such
 * token, or any exception occurs, the exception is logged; the name, full name, email and
 * identifier getters then return an empty string, while the other three methods return null.
 */
package es.rendanex.common.security.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.security.clave.authentication.ClaveAuthenticationToken;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.web.context.HttpRequestResponseHolder;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.security.web.context.SecurityContextRepository;

public class UserSpringSecurity {

	private static Logger logger = Logger.getLogger(UserSpringSecurity.class);

	public static String getNameUserSpringSecurity(HttpServletRequest request, HttpServletResponse response) {
		String name = "";

		try {
			SecurityContextRepository repo = new HttpSessionSecurityContextRepository();
			HttpRequestResponseHolder holder = new HttpRequestResponseHolder(request, response);
			// Loading only reads the context and does not bind it to the current thread; if the
			// session holds none, the repository returns an empty context whose authentication is
			// null.
			SecurityContext context = repo.loadContext(holder);

			// The instanceof test is false for a null authentication, so a session without a Clave
			// login yields the empty name.
			if (context.getAuthentication() instanceof ClaveAuthenticationToken) {
				ClaveAuthenticationToken user = (ClaveAuthenticationToken) context.getAuthentication();
				name = user.getNombre();
			}

		} catch (Exception e) {
			logger.error(e);
			name = "";
		}
		return name;
	}

	public static String getNameFullUserSpringSecurity(HttpServletRequest request, HttpServletResponse response) {
		String nameFull = "";

		try {
			SecurityContextRepository repo = new HttpSessionSecurityContextRepository();
			HttpRequestResponseHolder holder = new HttpRequestResponseHolder(request, response);
			SecurityContext context = repo.loadContext(holder);

			if (context != null && context.getAuthentication() != null
					&& context.getAuthentication() instanceof ClaveAuthenticationToken) {
				ClaveAuthenticationToken user = (ClaveAuthenticationToken) context.getAuthentication();
				String nombre = user.getNombre();
				String apellidos = user.getApellidos();
				// Joins the first name with getApellidos, which itself joins both surnames with a
				// space, so Ana, Ruiz and Gil give Ana Ruiz Gil; a null part is written as the
				// text null.
				nameFull = nombre + " " + apellidos;
			}

		} catch (Exception e) {
			logger.error(e);
			nameFull = "";
		}
		return nameFull;
	}

	public static Integer getAuthenticationType(HttpServletRequest request, HttpServletResponse response) {
		try {
			SecurityContextRepository repo = new HttpSessionSecurityContextRepository();
			HttpRequestResponseHolder holder = new HttpRequestResponseHolder(request, response);
			SecurityContext context = repo.loadContext(holder);

			if (context != null && context.getAuthentication() != null
					&& context.getAuthentication() instanceof ClaveAuthenticationToken) {
				ClaveAuthenticationToken user = (ClaveAuthenticationToken) context.getAuthentication();
				String qaa = user.getQaa();
				// The quality level is stored as text: 3 parses to 3, while a null or non-numeric
				// value throws NumberFormatException, which the catch below turns into null.
				return Integer.parseInt(qaa);
			} else {
				return null;
			}

		} catch (Exception e) {
			logger.error(e);
			return null;
		}

	}

	public static String getIdpType(HttpServletRequest request, HttpServletResponse response) {
		try {
			SecurityContextRepository repo = new HttpSessionSecurityContextRepository();
			HttpRequestResponseHolder holder = new HttpRequestResponseHolder(request, response);
			SecurityContext context = repo.loadContext(holder);

			if (context != null && context.getAuthentication() != null
					&& context.getAuthentication() instanceof ClaveAuthenticationToken) {
				ClaveAuthenticationToken user = (ClaveAuthenticationToken) context.getAuthentication();
				return user.getIdp();
			} else {
				return null;
			}

		} catch (Exception e) {
			logger.error(e);
			return null;
		}
	}

	public static String getEmailUserSpringSecurity(HttpServletRequest request, HttpServletResponse response) {
		String email = "";

		try {
			SecurityContextRepository repo = new HttpSessionSecurityContextRepository();
			HttpRequestResponseHolder holder = new HttpRequestResponseHolder(request, response);
			SecurityContext context = repo.loadContext(holder);

			if (context != null && context.getAuthentication() != null
					&& context.getAuthentication() instanceof ClaveAuthenticationToken) {
				ClaveAuthenticationToken user = (ClaveAuthenticationToken) context.getAuthentication();
				// A token without an email makes this return null, not the empty default.
				email = user.getEmail();
			}

		} catch (Exception e) {
			logger.error(e);
			email = "";
		}
		return email;
	}

	public static String getDocumentacionUserSpringSecurity(HttpServletRequest request, HttpServletResponse response) {
		String documentacion = "";

		try {
			SecurityContextRepository repo = new HttpSessionSecurityContextRepository();
			HttpRequestResponseHolder holder = new HttpRequestResponseHolder(request, response);
			SecurityContext context = repo.loadContext(holder);

			if (context != null && context.getAuthentication() != null
					&& context.getAuthentication() instanceof ClaveAuthenticationToken) {
				ClaveAuthenticationToken user = (ClaveAuthenticationToken) context.getAuthentication();
				// Returns the identifier, which the token also uses as its principal.
				documentacion = user.getIdentificador();
			}

		} catch (Exception e) {
			logger.error(e);
			documentacion = "";
		}

		return documentacion;
	}

	public static ClaveAuthenticationToken getUserSpringSecurity(HttpServletRequest request,
			HttpServletResponse response) {
		ClaveAuthenticationToken user = null;

		try {
			SecurityContextRepository repo = new HttpSessionSecurityContextRepository();
			HttpRequestResponseHolder holder = new HttpRequestResponseHolder(request, response);
			SecurityContext context = repo.loadContext(holder);

			if (context != null && context.getAuthentication() != null
					&& context.getAuthentication() instanceof ClaveAuthenticationToken) {
				// Callers must handle null, which stands both for no Clave login and for a failure
				// while reading the session.
				user = (ClaveAuthenticationToken) context.getAuthentication();

			}

		} catch (Exception e) {
			logger.error(e);
			user = null;
		}

		return user;
	}

}
