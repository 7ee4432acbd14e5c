/*
 * Extends Spring Security's User with seven extra String fields, each final and set once by the
 * constructor; the account flags and authorities stay in User.
 */
package org.springframework.security.clave.userdetails;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * Usuario autenticado por Clave: los datos de la cuenta más los datos personales que Clave
 * devuelve.
 */
public class ClaveUser extends User {

	/**
	 * User is Serializable, and this fixed id versions the subclass's serialized form.
	 */
	private static final long serialVersionUID = 1L;

	private final String nombre;
	private final String apellidos;
	private final String cdgSegSocial;
	private final String telefono;
	private final String direccion;
	private final String email;
	private final String qaa;

	public ClaveUser(String username, String password, String nombre, String apellidos, String cdgSegSocial,
			String telefono, String direccion, String email, String qaa, boolean enabled, boolean credentialsNonExpired,
			boolean accountNonExpired, boolean accountNonLocked, Collection<? extends GrantedAuthority> authorities) {
		// This constructor takes credentialsNonExpired before accountNonExpired, while User takes
		// them the other way round. The call swaps them back, so callers must follow this
		// constructor's order.
		super(username, password, enabled, accountNonExpired, credentialsNonExpired, accountNonLocked, authorities);
		this.nombre = nombre;
		this.apellidos = apellidos;
		this.cdgSegSocial = cdgSegSocial;
		this.telefono = telefono;
		this.direccion = direccion;
		this.email = email;
		this.qaa = qaa;
	}
}
