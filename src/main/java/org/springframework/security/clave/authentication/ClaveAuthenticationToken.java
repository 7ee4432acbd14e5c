/*
 * Authentication object for a Clave login that carries the person's identifier, name, two
 * surnames, email, quality level, identity provider and legal-person flag. Both constructors use
 * the identifier as the principal and the joined name and surnames as the credentials.
 * validateClaveAuthenticationToken checks a raw token and rebuilds it as authenticated, and
 * addUserDetails rebuilds it again with granted authorities. Each rebuild copies the birth date
 * and nationality by hand, because neither is a constructor argument.
 */
package org.springframework.security.clave.authentication;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 
 * Implementación de org.springframework.security.core.Authentication para los casos de autenticación con Clave.
 *
 */
public class ClaveAuthenticationToken extends AbstractAuthenticationToken implements Serializable {

	private final Object principal;
	private Object credentials;

	private static final long serialVersionUID = 1L;

	private final String nombre;
	private final String apellido1;
	private final String apellido2;
	private final String email;
	private final String identificador;
	private final String qaa;
	private final String idp;
	private final boolean juridica;
	/**
	 * Birth date and nationality are set after construction, so any new code that rebuilds a token
	 * must copy them explicitly or they are lost.
	 */
	private Date fechaNacimiento;
	private String nacionalidad;

	/**
	 * No constructor sets this flag and neither rebuild method copies it, so it is false on every
	 * new token until setPrimeraVez is called.
	 */
	private boolean primeraVez = false;

	/**
	 * 
	 * @param id
	 * @param nombre
	 * @param apellido1
	 * @param apellido2
	 * @param email
	 * @param qaa
	 * @param idp
	 * @param juridica
	 * @param authenticated
	 */
	public ClaveAuthenticationToken(String id, String nombre, String apellido1, String apellido2, String email,
			String qaa, String idp, boolean juridica, boolean authenticated) {
		// Passing null authorities gives an empty authority list; the authenticated flag is
		// whatever the caller passes.
		super(null);
		setAuthenticated(authenticated);
		this.nombre = nombre;
		this.apellido1 = apellido1;
		this.apellido2 = apellido2;
		this.email = email;
		this.identificador = id;
		this.qaa = qaa;
		this.idp = idp;
		this.principal = id;
		// The credentials hold no secret, only the name and both surnames joined by spaces; for
		// example, Ana, Ruiz and Gil give Ana Ruiz Gil.
		this.credentials = nombre + " " + apellido1 + " " + apellido2;
		this.juridica = juridica;
	}

	/**
	 * 
	 * @param id
	 * @param nombre
	 * @param apellido1
	 * @param apellido2
	 * @param email
	 * @param qaa
	 * @param idp
	 * @param juridica
	 * @param authenticated
	 * @param authorities
	 */
	public ClaveAuthenticationToken(String id, String nombre, String apellido1, String apellido2, String email,
			String qaa, String idp, boolean juridica, boolean authenticated,
			Collection<? extends GrantedAuthority> authorities) {
		// Same as the constructor above but with authorities; this is the form addUserDetails uses
		// to attach what the user details service granted.
		super(authorities);
		setAuthenticated(authenticated);
		this.nombre = nombre;
		this.apellido1 = apellido1;
		this.apellido2 = apellido2;
		this.email = email;
		this.identificador = id;
		this.qaa = qaa;
		this.idp = idp;
		this.principal = id;
		this.credentials = nombre + " " + apellido1 + " " + apellido2;
		this.juridica = juridica;
	}

	/**
	 * Comprueba y crea al objeto ClaveAuthenticationToken
	 * 
	 * @param authentication
	 * @throws BadCredentialsException
	 * @return ClaveAuthenticationToken
	 */
	public static ClaveAuthenticationToken validateClaveAuthenticationToken(Authentication authentication)
			throws BadCredentialsException {
		ClaveAuthenticationToken result = null;
		// A null input is rejected at once, while a non-null Authentication of another type fails
		// the cast below with ClassCastException, so callers such as the provider check supports
		// first.
		if (authentication != null) {

			// Deberíamos comproobar si auth tiene datos o comprobar algo o revalidar o regenerar
			ClaveAuthenticationToken auth = (ClaveAuthenticationToken) authentication;
			if (auth != null) {
				// Si hay algún dato requerido vacio, error de autenticación
				if (auth.getIdentificador() == null || "".equals(auth.getIdentificador()) || auth.getQaa() == null
						|| "".equals(auth.getQaa()) || auth.getNombre() == null || "".equals(auth.getNombre())
						|| (!auth.isJuridica() && auth.getApellido1() == null && auth.getApellido2() == null)
						|| (!auth.isJuridica() && "".equals(auth.getApellido1()) && "".equals(auth.getApellido2())))
					throw new BadCredentialsException("Usuario no autenticado correctamente");

				// Reached only when the identifier, quality level and first name are non-empty
				// and, for a natural person, the surnames are neither both null nor both empty;
				// legal persons skip the surname check. The copy is marked authenticated but has
				// no authorities yet.
				result = new ClaveAuthenticationToken(auth.getIdentificador(), auth.getNombre(), auth.getApellido1(),
						auth.getApellido2(), auth.getEmail(), auth.getQaa(), auth.getIdp(), auth.isJuridica(), true);
				result.setFechaNacimiento(auth.getFechaNacimiento());
				result.setNacionalidad(auth.getNacionalidad());
			}
			return result;
		} else {
			throw new BadCredentialsException("Usuario no autenticado correctamente");
		}
	}

	public static ClaveAuthenticationToken addUserDetails(ClaveAuthenticationToken auth, UserDetails userDetails)
			throws BadCredentialsException {
		// Añadimos al token los datos del usuario
		ClaveAuthenticationToken result = new ClaveAuthenticationToken(auth.getIdentificador(), auth.getNombre(),
				auth.getApellido1(), auth.getApellido2(), auth.getEmail(), auth.getQaa(), auth.getIdp(),
				auth.isJuridica(), true, userDetails.getAuthorities());
		// The new token takes its authorities from userDetails and is marked authenticated, while
		// every other field comes from auth.
		result.setFechaNacimiento(auth.getFechaNacimiento());
		result.setNacionalidad(auth.getNacionalidad());
		return result;
	}

	public String getNombre() {
		return nombre;
	}

	public String getApellido1() {
		return apellido1;
	}

	public String getApellido2() {
		return apellido2;
	}

	public String getEmail() {
		return email;
	}

	public String getIdentificador() {
		return identificador;
	}

	public String getQaa() {
		return qaa;
	}

	public Object getPrincipal() {
		return this.principal;
	}

	public Object getCredentials() {
		return this.credentials;
	}

	public Date getFechaNacimiento() {
		return fechaNacimiento;
	}

	public void setFechaNacimiento(Date fechaNacimiento) {
		this.fechaNacimiento = fechaNacimiento;
	}

	public String getNacionalidad() {
		return nacionalidad;
	}

	public void setNacionalidad(String nacionalidad) {
		this.nacionalidad = nacionalidad;
	}

	public String getIdp() {
		return idp;
	}

	public boolean isJuridica() {
		return juridica;
	}

	public String getNombreCompleto() {
		// A null part appears as the text null; for example, Ana and Ruiz with no second surname
		// give Ana Ruiz null.
		return getNombre() + " " + getApellido1() + " " + getApellido2();
	}

	public String getApellidos() {
		return getApellido1() + " " + getApellido2();
	}

	public boolean isPrimeraVez() {
		return primeraVez;
	}

	public void setPrimeraVez(boolean primeraVez) {
		this.primeraVez = primeraVez;
	}

}
