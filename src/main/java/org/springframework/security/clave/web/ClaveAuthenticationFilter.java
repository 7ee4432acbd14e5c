/*
 * Authenticates users in Spring Security either from a SAML response posted back by Clave or from
 * an AES-encrypted cookie that the filter itself writes after a login, so the identity can be
 * reused across requests and across the cookie's domains. doFilter is the entry point. It looks at
 * whether the user cookie (or a forcing "cookie" parameter) is present, whether a SAMLResponse
 * parameter arrived, and what the SecurityContext already holds, then passes the request on,
 * redirects to urlClave, or builds a ClaveAuthenticationToken from the cookie or from the SAML
 * response. It reads behaviour flags ("S" values) from PropertiesServices on every request. The
 * session attribute PARAM_SESSION_URL carries the encoded original URL between the redirect and
 * the return. The field positions that doFilter writes into the cookie must stay in step with the
 * indexes read by attemptAuthenticationFromCookie.
 */
package org.springframework.security.clave.web;

import es.rendanex.clave.constantes.ConstantesClave;
import es.rendanex.clave.utils.SPUtil;
import es.rendanex.common.properties.PropertiesServices;
import es.rendanex.common.util.DateUtil;

import eu.stork.peps.auth.commons.IPersonalAttributeList;
import eu.stork.peps.auth.commons.PEPSUtil;
import eu.stork.peps.auth.commons.PersonalAttribute;
import eu.stork.peps.auth.commons.STORKAuthnResponse;
import eu.stork.peps.auth.engine.STORKSAMLEngine;
import eu.stork.peps.exceptions.STORKSAMLEngineException;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.clave.authentication.ClaveAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.PortResolverImpl;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;
import org.springframework.security.web.authentication.session.NullAuthenticatedSessionStrategy;
import org.springframework.security.web.authentication.session.SessionAuthenticationStrategy;
import org.springframework.security.web.savedrequest.DefaultSavedRequest;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Filtro de autenticación de Spring Security.
 */
public class ClaveAuthenticationFilter extends AbstractAuthenticationProcessingFilter {

	/**
	 * La url para redireccionar a Clave.
	 */
	private String urlClave;
	
	/**
	 * Nombre con el que se graba la cookie
	 */
	private String nombreCookie;
	
	/**
	 * Dominios.
	 */
	private String dominios;
	
	/**
	 * Caducidad.
	 */
	private int caducidad;

	/**
	 * The default strategy does nothing. doFilter calls it after a token is authenticated and
	 * before successfulAuthentication, so a strategy injected through the setter runs at that
	 * point on both the cookie route and the SAML route.
	 */
	private SessionAuthenticationStrategy sessionStrategy = new NullAuthenticatedSessionStrategy();
	
	
	/**
	 * Crea una instancia.
	 */
	public ClaveAuthenticationFilter() {
		// The processing URL is handed to the parent, but the overridden doFilter below routes
		// every request itself and does not consult it.
		super("/j_spring_security_check");
	}
	
	/**
	 * Crea el token.
	 */
	public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException {

		// Stays null until the end. The method returns the AuthenticationManager's result, or null
		// when redirection is enabled and no identifier was obtained, which doFilter reads as
		// "continue as anonymous".
		ClaveAuthenticationToken authRequest = null;
		
		// Se leen los datos del usuario devueltos por Clave.
		String nombre = "";
		// Every attribute starts empty rather than null, so a response without a given attribute
		// still yields a token whose fields are empty strings. Nationality and birth date are the
		// exceptions and stay null.
		String apellido1 = "";
		String apellido2 = "";
		String apellidos = "";
		String inheritedFamilyName = "";
		String id = "";
		String email = "";
		String qaa = "";
		String idp = "";
		String nacionalidad = null;
		boolean personaJuridica = false;
		Date fechaNacimiento = null;
		// Holds any exception from the SAML processing instead of throwing it at once, so the
		// sp.redireccionar setting further down decides whether it becomes an
		// AuthenticationServiceException or is ignored.
		Exception fallo = null;
		
		// With no SAMLResponse the whole parsing block is skipped and the token is built from the
		// empty defaults.
		if (request.getParameter("SAMLResponse") != null && !"".equals(request.getParameter("SAMLResponse"))) {
			String SAMLResponse = request.getParameter("SAMLResponse");
			
			// Almacenará saber si el usuario ha seleccionado persona juridica o no.
			if (request.getParameter("isLegalPerson") != null && request.getParameter("isLegalPerson").equals("true"))
				personaJuridica = true;
			
			try {
				ServletContext context = request.getSession().getServletContext();
				// Configuration is read through the servlet context of the current session, so
				// calling this creates a session if none exists.
				PropertiesServices ps = new PropertiesServices(context);				
				String pathFileSamlEngine = ps.getMessage("sp.path.samlengine",null,null,null);

				// Turns the posted parameter into the raw SAML XML bytes. These bytes are used
				// both by the engine and, in per-request QAA mode, by the XML parser below.
				byte[] decSamlToken = PEPSUtil.decodeSAMLToken(SAMLResponse);

				STORKSAMLEngine engine = STORKSAMLEngine.getInstance("SP", pathFileSamlEngine);
				// The remote host of the request is passed to the engine together with the token.
				// A validation problem surfaces as STORKSAMLEngineException and lands in fallo.
				STORKAuthnResponse authnResponse = engine.validateSTORKAuthnResponse(decSamlToken, request.getRemoteHost());
					
				if (authnResponse != null) {
					// A response that reports failure is turned into a plain Exception carrying
					// the provider's message, which the generic catch records in fallo.
					if (authnResponse.isFail())
						throw new Exception(authnResponse.getMessage());

					// Only the issuer of the first assertion is used, upper-cased. With no
					// assertions, idp stays empty.
					if ((authnResponse.getAssertions() != null) && (authnResponse.getAssertions().size() > 0))
						idp = authnResponse.getAssertions().get(0).getIssuer().getValue().toUpperCase();

					// Si se configura el QAA por petición, se recoge de la URL de destino
					if ("S".equals(ps.getMessage("sp.qaaPeticion",null,null,null))) {
						// In per-request QAA mode, the level is whatever follows the first '=' in
						// the Destination attribute of the root element. A Destination ending in
						// "?qaa=3" gives "3". With no '=', indexOf returns -1 and the whole
						// Destination is kept.
						Document d = SPUtil.loadXMLFromString(new String(decSamlToken));
						
						Node node = d.getFirstChild();
						String destination = node.getAttributes().getNamedItem("Destination").getNodeValue();
						qaa = destination.substring(destination.indexOf("=") + 1);
					}

					IPersonalAttributeList personalAttributeList = authnResponse.getPersonalAttributeList();
					// The attributes are copied into a list and each one is matched by name. If
					// the same name appears twice, the later entry overwrites the earlier one.
					ArrayList<PersonalAttribute> attrList = new ArrayList<PersonalAttribute>(personalAttributeList.values());
					
					if (!attrList.isEmpty()) {
						for (int i = 0; i < attrList.size(); i++) {
							PersonalAttribute pA = attrList.get(i);
							if (pA.getName().equals(ConstantesClave.ATTR_EIDENTIFIER)) {
								
								if (!pA.isEmptyValue()) {
									// Only the first value is used, and only its last
									// '/'-separated segment. "A/B/123" gives "123", and a value
									// with no '/' is kept whole.
									String[] identificador = pA.getValue().get(0).split("\\/");
									if (identificador.length > 0)
										id = identificador[identificador.length-1];
								}
							}
							else if (pA.getName().equals(ConstantesClave.ATTR_SURNAME)) {
								if (!pA.isEmptyValue()) apellidos = pA.getValue().get(0);
							}
							else if (pA.getName().equals(ConstantesClave.ATTR_INHERITEDFAMILYNAME)) {
								if (!pA.isEmptyValue()) inheritedFamilyName = pA.getValue().get(0);
							}
							else if (pA.getName().equals(ConstantesClave.ATTR_GIVENNAME)) {
								if (!pA.isEmptyValue()) nombre = pA.getValue().get(0);
							}							
							else if (pA.getName().equals(ConstantesClave.ATTR_EMAIL)) {
								if (!pA.isEmptyValue()) email = pA.getValue().get(0);
							}
							else if (pA.getName().equals(ConstantesClave.ATTR_QAA)) {
								// The QAA attribute is ignored in per-request mode, so the value
								// taken from Destination is never overwritten.
								if (!"S".equals(ps.getMessage("sp.qaaPeticion",null,null,null)) && !pA.isEmptyValue())
									qaa = pA.getValue().get(0);
							}
							else if (pA.getName().equals(ConstantesClave.ATTR_DATEOFBIRTH)) {
								if (!pA.isEmptyValue()) {
									try {
										// A birth date that does not match dd/MM/yyyy is only
										// printed. fechaNacimiento stays null and the rest of the
										// login continues.
										fechaNacimiento = DateUtil.parse(pA.getValue().get(0), "dd/MM/yyyy");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							else if (pA.getName().equals(ConstantesClave.ATTR_NATIONALITY)) {
								if (!pA.isEmptyValue()) nacionalidad = pA.getValue().get(0);
							}
						}
					}
				}
			}
			catch (STORKSAMLEngineException e) {
				// The engine exception and every other exception are handled the same way: the
				// trace is printed only at debug level, and the error is kept for the redirection
				// check.
				if (logger.isDebugEnabled()) e.printStackTrace();
				fallo = e;
			} catch (Exception e) {
				if (logger.isDebugEnabled()) e.printStackTrace();
				fallo = e;
			}
		}
			
		// Si hay dos apellidos se reparte entre el primer y el segundo apellido
		ServletContext context = request.getSession().getServletContext();
		// Configuration is read again here because the earlier instance exists only inside the
		// SAML block, which may have been skipped.
		PropertiesServices ps = new PropertiesServices(context);	
		
		// Sin redirección configurada, el error de la respuesta es el fallo de la autenticación
		if (fallo != null && !"S".equals(ps.getMessage("sp.redireccionar",null,null,null)))
			throw new AuthenticationServiceException(fallo.getMessage(), fallo);
		
		// Without an inherited family name, the surname string is split on spaces. When there are
		// more than two words, every word found as a substring of the
		// "separacion.apellidos.compuestos" text is glued onto the word that follows it.
		if (inheritedFamilyName == null || inheritedFamilyName.equals("")) {
			logger.debug("ClaveAuthenticationFilter -attemptAuthentication- Apellidos por split");

			// An empty surname string splits into one empty element, so index 0 always exists and
			// both surnames stay empty.
			String[] splitApellidosAux =  apellidos.split(" ");
			String[] splitApellidoAdaptado = new String[splitApellidosAux.length];
			String splitApellidosProp;
			String apellidoAux = "";
			int i = 0;
			
			if (splitApellidosAux.length > 2){
				splitApellidosProp = ps.getMessage("separacion.apellidos.compuestos",null);
				
				// Traced example: for "GARCIA DE LA TORRE", with DE and LA in the property text,
				// this yields GARCIA as the first entry and "DE LA TORRE" as the second.
				for (String apellidosSeparados:splitApellidosAux){
					if (splitApellidosProp.contains(apellidosSeparados)){
						if (apellidoAux.equals("")) 
							apellidoAux += apellidosSeparados;
						else
							apellidoAux += " "+apellidosSeparados;
					}
					else{
						if (apellidoAux.equals("")) 
							splitApellidoAdaptado[i]= apellidoAux+apellidosSeparados;
						else
							splitApellidoAdaptado[i]= apellidoAux+" "+apellidosSeparados;
						apellidoAux ="";
						i++;
					}
				}
				
			}
				
			// The adapted array only has entries when there were more than two words and at least
			// one non-particle word. Otherwise the first two plain words are used, and a single
			// word leaves apellido2 empty.
			if (splitApellidoAdaptado[0]!=null){
				apellido1 = splitApellidoAdaptado[0];
				apellido2 = splitApellidoAdaptado[1];
			}
			else{
				if (splitApellidosAux[0] != null && !"".equals(splitApellidosAux[0]))
					apellido1 = splitApellidosAux[0];
				if (splitApellidosAux.length > 1){
					if (splitApellidosAux[1] != null && !"".equals(splitApellidosAux[1]))
						apellido2 = splitApellidosAux[1];
				}
			}
		}
		else {
			logger.info("ClaveAuthenticationFilter -attemptAuthentication- Apellidos por inheritedFamilyName");	
			// The first surname is taken as the prefix of the full surname whose length equals the
			// inherited family name. The rest, after one separator character, becomes the second.
			// For "AAA BBB" with "AAA" this gives "AAA" and "BBB". When the full surname is
			// shorter, the inherited name is used and apellido2 is empty.
			int posicion = inheritedFamilyName.length();
			apellido1 = apellidos.length() >= posicion ? apellidos.substring(0, posicion) : inheritedFamilyName;
			apellido2 = apellidos.length() > posicion ? apellidos.substring(posicion + 1) : "";
		}
		
		// Birth date and nationality are not constructor arguments, so they are set right after
		// construction.
		authRequest = new ClaveAuthenticationToken(id, nombre, apellido1, apellido2, email,	qaa, idp, personaJuridica,false);
		authRequest.setFechaNacimiento(fechaNacimiento);		
		authRequest.setNacionalidad(nacionalidad);
		// Request details come from the parent's authenticationDetailsSource, as in the standard
		// Spring processing filters.
		authRequest.setDetails(this.authenticationDetailsSource.buildDetails(request));
		
		// Sin identificador y con redirección configurada no se autentica
		if (authRequest.getIdentificador() != null && !authRequest.getIdentificador().equals("") || !"S".equals(ps.getMessage("sp.redireccionar",null,null,null))){
			// Because && binds tighter than ||, the token is sent to the manager when the
			// identifier is non-empty, or whenever sp.redireccionar is not "S". Only "redirection
			// on and no identifier" returns null.
			return this.getAuthenticationManager().authenticate(authRequest);
		}
		else
			return null;

	}
	
	
	/**
	 * Comprueba el token.
	 */
	public static ClaveAuthenticationToken attemptAuthentication(PropertiesServices ps, String SAMLResponse, String remoteHost) throws AuthenticationException {		
		
		// Performs the same parsing as the instance method for callers that have no servlet
		// request, but it never calls an AuthenticationManager and sets no details. It returns the
		// unauthenticated token, or null on empty input or on any failure.
		ClaveAuthenticationToken authRequest= null;
		
		// Se leen los datos del usuario devueltos por Clave.
		String nombre = "";
		String apellido1 = "";
		String apellido2 = "";
		String apellidos = "";
		String inheritedFamilyName = "";
		String id = "";
		String email = "";
		String qaa = "";
		String idp = "";
		String nacionalidad = null;
		boolean personaJuridica = false;
		Date fechaNacimiento = null;
		
		// An empty or null response returns null without reading any configuration.
		if (SAMLResponse != null && !"".equals(SAMLResponse)) {			

			try {
				// The caller supplies the PropertiesServices, so this method can run outside a
				// request.
				String pathFileSamlEngine = ps.getMessage("sp.path.samlengine",null,null,null);

				byte[] decSamlToken = PEPSUtil.decodeSAMLToken(SAMLResponse);

				STORKSAMLEngine engine = STORKSAMLEngine.getInstance("SP", pathFileSamlEngine);
				// The remote host is passed in explicitly, in the place where the instance method
				// uses request.getRemoteHost().
				STORKAuthnResponse authnResponse = engine.validateSTORKAuthnResponse(decSamlToken, remoteHost);
					
				if (authnResponse != null) {
					if (authnResponse.isFail())
						throw new Exception(authnResponse.getMessage());

					if ((authnResponse.getAssertions() != null) && (authnResponse.getAssertions().size() > 0))
						idp = authnResponse.getAssertions().get(0).getIssuer().getValue().toUpperCase();

					// Si se configura el QAA por petición, se recoge de la URL de destino
					if ("S".equals(ps.getMessage("sp.qaaPeticion",null,null,null))) {
						Document d = SPUtil.loadXMLFromString(new String(decSamlToken));
						
						Node node = d.getFirstChild();
						String destination = node.getAttributes().getNamedItem("Destination").getNodeValue();
						qaa = destination.substring(destination.indexOf("=") + 1);
					}

					IPersonalAttributeList personalAttributeList = authnResponse.getPersonalAttributeList();
					ArrayList<PersonalAttribute> attrList = new ArrayList<PersonalAttribute>(personalAttributeList.values());
					
					if (!attrList.isEmpty()) {
						for (int i = 0; i < attrList.size(); i++) {
							PersonalAttribute pA = attrList.get(i);
							if (pA.getName().equals(ConstantesClave.ATTR_EIDENTIFIER)) {
								
								if (!pA.isEmptyValue()) {
									String[] identificador = pA.getValue().get(0).split("\\/");
									if (identificador.length > 0)
										id = identificador[identificador.length-1];
								}
							}
							else if (pA.getName().equals(ConstantesClave.ATTR_SURNAME)) {
								if (!pA.isEmptyValue()) apellidos = pA.getValue().get(0);
							}
									
							else if (pA.getName().equals(ConstantesClave.ATTR_INHERITEDFAMILYNAME)) {
								if (!pA.isEmptyValue()) inheritedFamilyName = pA.getValue().get(0);
							}
												
							else if (pA.getName().equals(ConstantesClave.ATTR_GIVENNAME)) {
								if (!pA.isEmptyValue()) nombre = pA.getValue().get(0);
							}							
									
							else if (pA.getName().equals(ConstantesClave.ATTR_EMAIL)) {
								if (!pA.isEmptyValue()) email = pA.getValue().get(0);
							}
									
							else if (pA.getName().equals(ConstantesClave.ATTR_QAA)) {
								// As in the instance method, the attribute's QAA is used only when
								// per-request QAA mode is off.
								if (!"S".equals(ps.getMessage("sp.qaaPeticion",null,null,null)) && !pA.isEmptyValue())
								qaa = pA.getValue().get(0);
							}
							else if (pA.getName().equals(ConstantesClave.ATTR_DATEOFBIRTH)) {
								if (!pA.isEmptyValue()) {
									try {
										fechaNacimiento = DateUtil.parse(pA.getValue().get(0), "dd/MM/yyyy");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							else if (pA.getName().equals(ConstantesClave.ATTR_NATIONALITY)) {
								if (!pA.isEmptyValue()) nacionalidad = pA.getValue().get(0);
							}
						}
					}
				}
				
				// Si hay dos apellidos se reparte entre el primer y el segundo apellido
				if (inheritedFamilyName == null || inheritedFamilyName.equals("")) {
					String[] splitApellidosAux =  apellidos.split(" ");
					String[] splitApellidoAdaptado = new String[splitApellidosAux.length];
					String splitApellidosProp;
					String apellidoAux = "";
					int i = 0;
					
					if (splitApellidosAux.length > 2){
						splitApellidosProp = ps.getMessage("separacion.apellidos.compuestos",null);
						
						for (String apellidosSeparados:splitApellidosAux){
							if (splitApellidosProp.contains(apellidosSeparados)){
								if (apellidoAux.equals("")) 
									apellidoAux += apellidosSeparados;
								else
									apellidoAux += " "+apellidosSeparados;
							}
							else{
								if (apellidoAux.equals("")) 
									splitApellidoAdaptado[i]= apellidoAux+apellidosSeparados;
								else
									splitApellidoAdaptado[i]= apellidoAux+" "+apellidosSeparados;
								apellidoAux ="";
								i++;
							}
						}
						
					}
						
					if (splitApellidoAdaptado[0]!=null){
						apellido1 = splitApellidoAdaptado[0];
						apellido2 = splitApellidoAdaptado[1];
					}
					else{
						if (splitApellidosAux[0] != null && !"".equals(splitApellidosAux[0]))
							apellido1 = splitApellidosAux[0];
						if (splitApellidosAux.length > 1){
							if (splitApellidosAux[1] != null && !"".equals(splitApellidosAux[1]))
								apellido2 = splitApellidosAux[1];
						}
					}
				}
				else {
					int posicion = inheritedFamilyName.length();
					apellido1 = apellidos.length() >= posicion ? apellidos.substring(0, posicion) : inheritedFamilyName;
					apellido2 = apellidos.length() > posicion ? apellidos.substring(posicion + 1) : "";
				}
				// The token is created only when parsing and surname splitting both complete.
				// Every exception above leaves authRequest null and is only printed.
				authRequest = new ClaveAuthenticationToken(id, nombre, apellido1, apellido2, email,	qaa, idp, personaJuridica,false);
				authRequest.setFechaNacimiento(fechaNacimiento);
				authRequest.setNacionalidad(nacionalidad);
			}
			catch (STORKSAMLEngineException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		return authRequest;
	}

	/**
	 * Comprueba el token de cookie.
	 * @param request La petición.
	 * @param response La respuesta.
	 * @return El token.
	 */
	public Authentication attemptAuthenticationFromCookie(HttpServletRequest request, HttpServletResponse response)
			throws AuthenticationException {
		
		// Obtenemos el properties.
		ClaveAuthenticationToken authRequest = null;
		// Supplies the cookie password through the same per-session configuration lookup used
		// elsewhere.
		ServletContext context = request.getSession().getServletContext();
		PropertiesServices ps = new PropertiesServices(context);
		
		// Declaramos las variables
		String nombre = "";
		// These defaults are kept when no cookie is found or its contents cannot be split. The
		// token is still built from them and handed to the AuthenticationManager, which decides
		// the outcome.
		String apellido1 = "";
		String apellido2 = "";
		String id = "";
		String email = "";
		String qaa = "";
		String idp = "";
		String nacionalidad = null;
		boolean juridica = false;
		Date fechaNacimiento = null;
		
		// Comprobamos si existe la cookie con el token del usuario.
		boolean existeCookieUsuario = SPUtil.existeUsuario(request, nombreCookie);

		if (existeCookieUsuario) {
			// Obtenemos los valores de la cookie correspondiente al token.
			Cookie[] cookies = request.getCookies();
			String valueCookie = "";

			if (cookies != null){
				// Obtenemos el valor de la cookie cifrado.
				for (Cookie cookie : cookies) {
					if (nombreCookie.equalsIgnoreCase(cookie.getName())) {
						// The cookie value is decrypted with the security.cookie.password
						// property. The loop does not stop at the first match, so when several
						// cookies share the name, the last one in the array is used.
						valueCookie = SPUtil.decodeAES(cookie.getValue(), ps.getMessage("security.cookie.password",null,null,null));
					}
				}
			}

			// Layout written by doFilter, split on "$$": even indexes are random padding. Index 1
			// holds the id, 3 the name block, 5 the role, 7 the email, 9 the QAA, 11 the IDP, 13
			// the legal-person flag, 15 the nationality, and 17 the birth date when it was
			// written.
			if (valueCookie != null && !"".equals(valueCookie)) {
				// Split de los elementos que forman la cookie
				String[] arrayValues = valueCookie.split("\\$\\$");

				// Obtenemos los valores del usuario para crear la autenticaci\u00f3n.
				for (int i = 1; i < arrayValues.length; i++) {
					// Reading starts at index 1 because index 0 is always padding. Indexes not
					// listed here, including the role at 5, are skipped.
					if (i == 1) {
						// ID.
						id = arrayValues[i];
					} else if (i == 3) {
						// Nombre y apellidos.
						String[] tmpValue = arrayValues[i].split("-#-", -1);
						// The name block is "nombre-#-apellido1-#-apellido2". The -1 limit keeps
						// empty trailing parts, so an empty second surname still produces three
						// elements.
						nombre = tmpValue[0];
						apellido1 = tmpValue[1];
						// Falls back to an empty second surname when the block has only two parts.
						apellido2 = tmpValue.length > 2 ? tmpValue[2] : "";
					} else if (i == 7) {
						// Email.
						email = arrayValues[i];
					} else if (i == 9) {
						// QAA.
						qaa = arrayValues[i];
					} else if (i == 11) {
						// IDP.
						idp = arrayValues[i];
					} else if (i == 13){
						// juridica
						if (arrayValues[i].equals("true"))
							juridica = true;
					} else if (i == 15) {
						// Nacionalidad
						if (!"".equals(arrayValues[i])) nacionalidad = arrayValues[i];
					} else if (i == 17) {
						// Fecha de Nacimiento
						String strFechaNacimiento = arrayValues[i];
						if (strFechaNacimiento != null && !"".equals(strFechaNacimiento)) {
							try {
								// An unparseable birth date only prints a trace, and the token
								// keeps a null date.
								fechaNacimiento = DateUtil.parse(strFechaNacimiento, "dd/MM/yyyy");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}						
					}
				}
			}
		}

		// Built whether or not a cookie was found, with the same constructor shape as the SAML
		// path.
		authRequest = new ClaveAuthenticationToken(id, nombre, apellido1, apellido2, email,	qaa, idp, juridica,false);
		authRequest.setFechaNacimiento(fechaNacimiento);
		authRequest.setNacionalidad(nacionalidad);

		authRequest.setDetails(this.authenticationDetailsSource.buildDetails(request));
		// Exceptions thrown by the manager propagate to the caller in doFilter, which turns them
		// into unsuccessfulAuthentication.
		return this.getAuthenticationManager().authenticate(authRequest);

	}

	/**
	 * ProcessFilter.
	 * @param req La petición.
	 * @param res La respuesta.
	 * @param chain El chain.
	 */
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

		// The filter assumes HTTP requests and responses and casts them directly.
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		
		if (logger.isDebugEnabled())
			logger.debug("ClaveAuthenticationFilter - Method: " + request.getMethod());
		
		boolean existeCookieUsuario = false;

		// Varios valores del HttpServletRequest
		StringBuffer strUrlRequest = SPUtil.getUrl(request);
		ServletContext context = request.getSession().getServletContext();
		// Properties are loaded for each request, so configuration changes are read per call and a
		// session is created if none exists.
		PropertiesServices ps = new PropertiesServices(context);
		
		boolean secure = false;
		boolean httpOnly = false;
		
		// secure is passed only to generarStringCookie on the SAML login path. httpOnly is used by
		// both cookie-writing paths.
		if ("S".equals(ps.getMessage("sp.secure",null,null,null))) secure = true;
		if ("S".equals(ps.getMessage("sp.httpOnly",null,null,null))) httpOnly = true;

		// Si est\u00e1 vac\u00edo no se entra
		if (this.urlClave != null && !"".equalsIgnoreCase(this.urlClave)) {
			
			// The cookie check and the forced "cookie" parameter are evaluated only when urlClave
			// is configured. Otherwise the request goes straight down the chain.
			existeCookieUsuario = SPUtil.existeUsuario(request, nombreCookie);
			
			// Forzar Autenticacion
			if (request.getParameter("cookie") != null && !"".equalsIgnoreCase(request.getParameter("cookie")))
				existeCookieUsuario = true;
			
			if (logger.isDebugEnabled())
				logger.debug("ClaveAuthenticationFilter - existeUsuario: " + existeCookieUsuario);			
			
			// First case: the user cookie is present (or forced) and no SAML response came in.
			// This case never parses SAML.
			if (existeCookieUsuario && 
					(request.getParameter("SAMLResponse") == null || 
					"".equals(request.getParameter("SAMLResponse")))) {
				
				Authentication authResult = SecurityContextHolder.getContext().getAuthentication();
				// instanceof is false for null, so anonimo is true only when an anonymous token is
				// really in the context.
				boolean anonimo = authResult instanceof AnonymousAuthenticationToken;
				
				// Usuario autenticado correctamente en Framework
				if (authResult != null && !anonimo) {
					if (logger.isDebugEnabled()) {
						logger.debug("ClaveAuthenticationFilter - Ya esta autenticado correctamente");
					}
					
					// An already authenticated user with a saved URL is sent back to that URL,
					// decoded with SPUtil. The attribute is cleared so the redirect happens only
					// once. With no saved URL the request simply continues.
					if (request.getSession().getAttribute(
									ConstantesClave.PARAM_SESSION_URL) != null
							&& !"".equals(request.getSession().getAttribute(
									ConstantesClave.PARAM_SESSION_URL))) {

						logger.debug("ClaveAuthenticationFilter - Redirecci\u00f3n a la url de sesion");
						String urlCodificada = String.valueOf(request.getSession().getAttribute(ConstantesClave.PARAM_SESSION_URL));
						String url = SPUtil.decode(urlCodificada);
						response.sendRedirect(url);

						// Eliminamos de la sesión la url.
						request.getSession().removeAttribute(
								ConstantesClave.PARAM_SESSION_URL);

					} else {
						logger.debug("ClaveAuthenticationFilter - Redirecci\u00f3n sin url de sesion");
						chain.doFilter(request, response);
					}

					// Both outcomes above have already handled the response, so the filter stops
					// here.
					return;

				} 
				// AnonymousAuthentication
				else if (anonimo && (request.getParameter("SAMLResponse") == null || "".equals(request.getParameter("SAMLResponse")))) {
					

					// Comprobar Autenticacion
					if ("S".equals(ps.getMessage("sp.variasAplicaciones",null,null,null))){
						
						// With sp.variasAplicaciones set to "S", an anonymous user holding the
						// cookie is logged in from the cookie instead of being sent back to the
						// provider.
						try {
							authResult = attemptAuthenticationFromCookie(request, response);
							
							// Puede que no se autentique correctamente
							if (authResult == null) {
								// A null result ends the request without writing a response or
								// calling the chain.
								if (logger.isDebugEnabled())
									logger.debug("ClaveAuthenticationFilter - No se autentica correctamente");
								return;
							}
							
							// The session strategy runs before the saved request and the success
							// handling below, in the same order as on the SAML path.
							sessionStrategy.onAuthentication(authResult, request, response);
						} catch (AuthenticationException failed) {
							unsuccessfulAuthentication(request, response, failed);
							return;
						} catch (Exception e) {
							logger.error("ClaveAuthenticationFilter - Error en la autenticación por cookie", e);
							unsuccessfulAuthentication(request, response, new InternalAuthenticationServiceException(e.getMessage(), e));
							return;
						}
						
						// The current request is stored under the session key that Spring's
						// HttpSessionRequestCache uses by default, so a saved-request-aware
						// success handler can send the user back to it.
						DefaultSavedRequest defRequest = new DefaultSavedRequest(request, new PortResolverImpl());
						request.getSession().setAttribute("SPRING_SECURITY_SAVED_REQUEST", defRequest);
						
						if (request.getSession().getAttribute(ConstantesClave.PARAM_SESSION_URL) != null &&
								!"".equals(request.getSession().getAttribute(ConstantesClave.PARAM_SESSION_URL))) {
							// The saved URL is dropped so a later anonymous visit does not
							// redirect to a stale address.
							request.getSession().removeAttribute(ConstantesClave.PARAM_SESSION_URL);
						}

						// The parent's success handling stores the result in the SecurityContext
						// and invokes its success handler.
						successfulAuthentication(request, response, chain, authResult);
					
						return;
					}
					else {				
						// Forward a Clave					
						strUrlRequest = new StringBuffer(URLDecoder.decode(strUrlRequest.toString(),"UTF-8"));
						// The URL is URL-decoded and then re-encoded with SPUtil.encode. It is
						// stored as a StringBuffer, which the redirect branch later reads back
						// through String.valueOf.
						strUrlRequest = new StringBuffer(SPUtil.encode(strUrlRequest.toString()));
	
						request.getSession().setAttribute(ConstantesClave.PARAM_SESSION_URL,
								strUrlRequest);
	
						if (logger.isDebugEnabled()) {
							logger.debug("ClaveAuthenticationFilter - AnonymousAuthenticationToken");
						}
						
						String sesionAnonimo = ps.getMessage("sp.sesionAnonimo",null,null,null);
						// sp.sesionAnonimo decides whether the anonymous user is sent to urlClave
						// now or allowed to continue anonymously with the URL saved.
						if ("S".equals(sesionAnonimo)) {
							response.sendRedirect(urlClave);
						} else {
							chain.doFilter(request, response);
						}
						return;
					}
				}
				// Sin autenticación: eliminar cookie y redirigir a Clave.
				else {
					// Reached when there is a cookie but no authentication at all in the context.
					// The cookie is cleared, and when it existed an expired copy is also sent for
					// each configured domain, because a browser deletes a cookie only when domain
					// and path match.
					boolean existeCookieUsuarioEliminar = SPUtil.eliminarCookie(request, response, nombreCookie);
					
					if (existeCookieUsuarioEliminar) {
						// Crear la cookie caducada
						if (this.dominios != null && !"".equals(this.dominios)) {

							// dominios is a "##"-separated list. Each entry is trimmed and given a
							// leading dot, so "a.example##.b.example" becomes ".a.example" and
							// ".b.example". The else branch runs only for a string made of
							// separators alone, such as "##", which split turns into an empty
							// array.
							String[] listDominios = this.dominios.split("##");
							
							if (listDominios != null && listDominios.length > 0) {
								for (String domi : listDominios) {
									if (domi == null || "".equals(domi)) {
										continue;
									}
									domi = domi.trim();
									if (!domi.startsWith(".")){
										domi = "."+domi;
									}
									// A null value with max age 0 tells the browser to delete the
									// cookie. The path "/" matches the path used when the cookie
									// is written.
									Cookie cookie = new Cookie(nombreCookie, null);
									cookie.setDomain(domi);
									cookie.setMaxAge(0);
									cookie.setPath("/");
									
									response.addCookie(cookie);
								}
							} else {
								Cookie cookie = new Cookie(nombreCookie, null);
								cookie.setDomain(this.dominios);
								cookie.setMaxAge(0);
								cookie.setPath("/");
								
								response.addCookie(cookie);
							}
						} else 	{
							// With no domains configured, the same fixed default domain used when
							// writing the cookie is expired.
							Cookie cookie = new Cookie(nombreCookie, null);
							cookie.setDomain(".sp-ejemplo.example");
							cookie.setMaxAge(0);
							cookie.setPath("/");
							
							response.addCookie(cookie);
						}
					}
					
					// Forward a Clave
					String strUrlFinal = this.urlClave;

					// The encoded current URL is appended as PARAM_REQUEST_URL, joined with '&'
					// when urlClave already has a query string and with '?' otherwise.
					if (strUrlFinal.contains("?")) {
						strUrlRequest = new StringBuffer(URLDecoder.decode(strUrlRequest.toString(),"UTF-8"));
						strUrlRequest = new StringBuffer(SPUtil.encode(strUrlRequest.toString()));
						strUrlFinal = strUrlFinal + "&" + ConstantesClave.PARAM_REQUEST_URL + "="	+ strUrlRequest.toString();
					} else {
						strUrlRequest = new StringBuffer(URLDecoder.decode(strUrlRequest.toString(),"UTF-8"));
						strUrlRequest = new StringBuffer(SPUtil.encode(strUrlRequest.toString()));
						strUrlFinal = strUrlFinal + "?"	+ ConstantesClave.PARAM_REQUEST_URL + "=" + strUrlRequest.toString();
					}
					
					if (logger.isDebugEnabled()) {
						logger.debug("ClaveAuthenticationFilter - AnonymousAuthenticationToken / Cookie no autenticada " + strUrlFinal );
					}
					// Redirects to the provider with the return URL attached, then stops.
					response.sendRedirect(strUrlFinal);
					
					return;
				}
			} 
			// Sin cookie de usuario o con SAMLResponse
			else {

				// Second case: no user cookie, or a SAML response is present. The context content
				// decides between continuing anonymously, refreshing the cookie, or processing the
				// SAML response.
				Authentication authResult = SecurityContextHolder.getContext().getAuthentication();
				
				// AnonymousAuthentication
				if (authResult instanceof AnonymousAuthenticationToken && (
					request.getParameter("SAMLResponse") == null || 
					"".equals(request.getParameter("SAMLResponse")))) {
					
					// Forward a Clave
					if (request.getSession().getAttribute(
									ConstantesClave.PARAM_SESSION_URL) != null
							&& !"".equals(request.getSession().getAttribute(
									ConstantesClave.PARAM_SESSION_URL))) {
						
						// An anonymous user who already has a saved URL is sent to urlClave and
						// the URL is cleared. On the first visit, the URL is saved instead and the
						// request continues anonymously.
						logger.debug("ClaveAuthenticationFilter - Redirecci\u00f3n a la url de sesion");
						response.sendRedirect(urlClave);

						// Eliminamos de la sesión la url.
						request.getSession().removeAttribute(
								ConstantesClave.PARAM_SESSION_URL);
						return;

					} else {
						// Forward a Clave
						strUrlRequest = new StringBuffer(URLDecoder.decode(strUrlRequest.toString(),"UTF-8"));
						strUrlRequest = new StringBuffer(SPUtil.encode(strUrlRequest.toString()));
	
						request.getSession().setAttribute(ConstantesClave.PARAM_SESSION_URL, strUrlRequest);
					}
					
					if (logger.isDebugEnabled()) {
						logger.debug("ClaveAuthenticationFilter - AnonymousAuthenticationToken");
					}
					// Continues anonymously after saving the URL, leaving it to later filters or
					// the application to start the login.
					chain.doFilter(request, response);

					return;
					
				} 
				// Autenticado en Clave
				else if (authResult instanceof ClaveAuthenticationToken && (
					request.getParameter("SAMLResponse") == null || 
					"".equals(request.getParameter("SAMLResponse")))) {
					
					// A user already holding a Clave token, with no SAML response in the request,
					// gets the cookie rewritten from the token when the browser has none.
					if (logger.isDebugEnabled()) {
						logger.debug("ClaveAuthenticationFilter - Ya esta autenticado");
					}
					
					if (!existeCookieUsuario) {
					
						ClaveAuthenticationToken auth = null;
		
						if (ClaveAuthenticationToken.class.isAssignableFrom(authResult.getClass())) {
							auth = (ClaveAuthenticationToken) authResult;						
						}
		
						if (auth != null) {
		
							// Datos de usuario
							String identificador = auth.getIdentificador();
							String nombre = auth.getNombre();
							// The surnames are joined with "-#-" so that, after the name, the
							// block matches the three-part split in
							// attemptAuthenticationFromCookie.
							String apellidos = auth.getApellido1() + "-#-" + auth.getApellido2();
							String email = auth.getEmail();
							String qaa = auth.getQaa();
							String idp = auth.getIdp();
							boolean juridica = auth.isJuridica();
							String nacionalidad = auth.getNacionalidad();
							Date fechaNacimiento = auth.getFechaNacimiento();
							
							// Obtenemos la clave para la encriptaci\u00f3n.
							String password = ps.getMessage("security.cookie.password",null,null,null);
							// The padding width comes from configuration. A non-numeric value
							// throws NumberFormatException, which this branch does not catch.
							int digitNumber = Integer.parseInt(ps.getMessage("security.cookie.digitNumber",null,null,null));
							// Obtenemos el multiplicador para generar los valores aleatorios.
							int multiplicador = SPUtil.obtenerMultiplicador(digitNumber);
		
							// Construimos los valores de la cookie.
							String valueCookie = "";
		
							// Generamos 3 valores aleatorios.
							String random0 = String.valueOf(Math.random() * multiplicador).substring(0, digitNumber);
							// Each padding piece is the first digitNumber characters of the
							// decimal text of a random product. For example, a product of 456.78
							// with digitNumber 3 gives "456".
							String random1 = String.valueOf(Math.random() * multiplicador).substring(0, digitNumber);
							String random2 = String.valueOf(Math.random() * multiplicador).substring(0, digitNumber);
		
							// Aleatorio para el identificador.
							valueCookie = random0 + "$$" + identificador;
		
							// Aleatorio para el nombre y apellidos.
							valueCookie = valueCookie + "$$" + random1 + "$$" + nombre + "-#-" + apellidos;
		
							// Aleatorio para los roles.
							valueCookie = valueCookie + "$$" + random2 + "$$" + "ROLE_CLAVE";
		
							// Guardamos el valor del email. Email, QAA, IDP y nacionalidad se guardan siempre (vacíos si
							// faltan), así cada campo ocupa la posición que lee attemptAuthenticationFromCookie.
							{
								String random = String.valueOf(Math.random() * multiplicador).substring(0,digitNumber);
								valueCookie += "$$" + random + "$$" + (email == null ? "" : email);
							}
							// Guardamos el valor de QAA
							{
								String random = String.valueOf(Math.random() * multiplicador).substring(0,	digitNumber);
								valueCookie += "$$" + random + "$$" + (qaa == null ? "" : qaa);
							}
		
							// Guardamos el valor de IDP
							{
								String random = String.valueOf(Math.random() 
										* multiplicador).substring(0, digitNumber);
								valueCookie += "$$" + random + "$$" + (idp == null ? "" : idp);
							}
		
							// Guardamos el valor de juridica
							String random3 = String.valueOf(Math.random() * multiplicador).substring(0, digitNumber);
							// The flag is written as "true" or "false", which the reader compares
							// with equals("true").
							valueCookie += "$$" + random3 + "$$" + juridica;
							
		
							// Guardamos el valor de nacionalidad
							{
								String random = String.valueOf(Math.random() * multiplicador).substring(0, digitNumber);
								valueCookie += "$$" + random + "$$" + (nacionalidad == null ? "" : nacionalidad);
							}
							
							// Guardamos el valor de Fecha Nacimiento
							if (fechaNacimiento != null) {
								// The birth date is appended only when it formats successfully.
								// Otherwise index 17 is absent and the reader leaves the date
								// null.
								String strFechaNacimiento = "";
								try {
									strFechaNacimiento = DateUtil.format(fechaNacimiento, "dd/MM/yyyy");
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								if (strFechaNacimiento != null && !"".equals(strFechaNacimiento)) {
									String random = String.valueOf(Math.random() 
											* multiplicador).substring(0, digitNumber);
									valueCookie += "$$" + random + "$$" + strFechaNacimiento;
								}
							}
		
							// Aleatorio para redondear.
							String random4 = String.valueOf(Math.random() * multiplicador).substring(0, digitNumber);
							// Trailing padding keeps the last data field from being the final
							// element, so an empty nationality is not dropped by String.split.
							valueCookie += "$$" + random4;
		
							
							// Crear la cookie con todos los valores del usuario
							if (this.dominios != null && !"".equals(this.dominios)) {
		
								// Uses the same domain list rules as the deletion branch, creating
								// one AES-encrypted cookie for each non-empty domain.
								String[] listDominios = this.dominios.split("##");
								
								if (listDominios != null && listDominios.length > 0) {
									for (String domi : listDominios) {
										if (domi == null || "".equals(domi)) {
											continue;
										}
										domi = domi.trim();
										if (!domi.startsWith(".")){
											domi = "."+domi;
										}
										Cookie cookie = new Cookie(nombreCookie, SPUtil.encodeAES(valueCookie, password));
										cookie.setMaxAge(this.caducidad);
										cookie.setDomain(domi);
										cookie.setPath("/");
										// On this branch the cookie goes through addCookie and is
										// marked Secure whatever sp.secure says. httpOnly follows
										// the property.
										cookie.setSecure(true);
										cookie.setHttpOnly(httpOnly);
										
										response.addCookie(cookie);
									}
								} else {
									Cookie cookie = new Cookie(nombreCookie, SPUtil.encodeAES(valueCookie, password));
									cookie.setMaxAge(this.caducidad);
									cookie.setDomain(this.dominios);
									cookie.setPath("/");
									cookie.setSecure(true);
									cookie.setHttpOnly(httpOnly);
									
									response.addCookie(cookie);
								}
							} else 	{
								Cookie cookie = new Cookie(nombreCookie, SPUtil.encodeAES(valueCookie, password));
								cookie.setMaxAge(this.caducidad);
								cookie.setDomain(".sp-ejemplo.example");
								cookie.setPath("/");
								cookie.setSecure(true);
								cookie.setHttpOnly(httpOnly);
								
								response.addCookie(cookie);
							}
						}
					}
					
					// After the optional cookie refresh, the already authenticated request
					// continues unchanged.
					chain.doFilter(request, response);
					return;
					
				}
				
				// Third case: a SAML response is present, or the context holds neither an
				// anonymous token nor a Clave token. This branch performs the SAML login.
				Authentication authResult1 = null;
				
				try {
					if (this.urlClave != null && !"".equalsIgnoreCase(this.urlClave)) {
						if (logger.isDebugEnabled()) {
							logger.debug("AbstractAuthenticationProcessingFilter - url: "+ strUrlRequest.toString());
						}
						
						// Returns null only when redirection is on and no identifier came back. In
						// that situation, with no cookie, the context is cleared and the user
						// continues anonymously with the current URL saved.
						authResult1 = attemptAuthentication(request, response);
					
						// Con redirección configurada, sin autenticación y sin cookie se continúa
						// como anónimo guardando la url en sesión
						if ("S".equals(ps.getMessage("sp.redireccionar",null,null,null)) && authResult1 == null && !existeCookieUsuario) {
						
							// Eliminamos la autenticación anterior
							SecurityContextHolder.clearContext();
							
							strUrlRequest = new StringBuffer(URLDecoder.decode(strUrlRequest.toString(),"UTF-8"));
							strUrlRequest = new StringBuffer(SPUtil.encode(strUrlRequest.toString()));

							request.getSession().setAttribute(ConstantesClave.PARAM_SESSION_URL,
									strUrlRequest);
	
							if (logger.isDebugEnabled()) {
								logger.debug("ClaveAuthenticationFilter - AnonymousAuthenticationToken");
							}
							
							chain.doFilter(request, response);
							return;
						}
						
						// Puede que no se autentique correctamente
						if (authResult1 == null) {
							if (logger.isDebugEnabled())
								logger.debug("ClaveAuthenticationFilter - No se autentica correctamente");
							return;
						}

						// Runs only for a non-null result, and before the cookie is written and
						// the success handling starts.
						sessionStrategy.onAuthentication(authResult1, request, response);
						
						// Recogemos el token correspondiente a Clave.
						ClaveAuthenticationToken auth = null;

						// The cookie is written only when the manager returned a Clave token.
						// Other Authentication types skip straight to the saved request.
						if (ClaveAuthenticationToken.class.isAssignableFrom(authResult1.getClass())) {
							auth = (ClaveAuthenticationToken) authResult1;
						}

						if (auth != null) {

							// Datos de usuario
							String identificador = auth.getIdentificador();
							String nombre = auth.getNombre();
							String apellidos = auth.getApellido1() + "-#-" + auth.getApellido2();
							String email = auth.getEmail();
							String qaa = auth.getQaa();
							String idp = auth.getIdp();
							boolean juridica = auth.isJuridica();
							String nacionalidad = auth.getNacionalidad();
							Date fechaNacimiento = auth.getFechaNacimiento();
							
							// Obtenemos la clave para la encriptaci\u00f3n.
							String password = ps.getMessage("security.cookie.password",null,null,null);
							// The same padding and layout are used here as on the refresh branch
							// above, so either writer's output can be read by
							// attemptAuthenticationFromCookie.
							int digitNumber = Integer.parseInt(ps.getMessage("security.cookie.digitNumber",null,null,null));
							// Obtenemos el multiplicador para generar los valores aleatorios.
							int multiplicador = SPUtil.obtenerMultiplicador(digitNumber);

							// Construimos los valores de la cookie.
							String valueCookie = "";

							// Generamos 3 valores aleatorios.
							String random0 = String.valueOf(Math.random() * multiplicador).substring(0, digitNumber);
							String random1 = String.valueOf(Math.random() * multiplicador).substring(0, digitNumber);
							String random2 = String.valueOf(Math.random() * multiplicador).substring(0, digitNumber);

							// Aleatorio para el identificador.
							valueCookie = random0 + "$$" + identificador;

							// Aleatorio para el nombre y apellidos.
							valueCookie = valueCookie + "$$" + random1 + "$$" + nombre + "-#-" + apellidos;

							// Aleatorio para los roles.
							valueCookie = valueCookie + "$$" + random2 + "$$" + "ROLE_CLAVE";

							// Guardamos el valor del email. Email, QAA, IDP y nacionalidad se guardan siempre (vacíos si
							// faltan), así cada campo ocupa la posición que lee attemptAuthenticationFromCookie.
							{
								String random = String.valueOf(Math.random() * multiplicador).substring(0,digitNumber);
								valueCookie += "$$" + random + "$$" + (email == null ? "" : email);
							}
							// Guardamos el valor de QAA
							{
								String random = String.valueOf(Math.random() * multiplicador).substring(0,	digitNumber);
								valueCookie += "$$" + random + "$$" + (qaa == null ? "" : qaa);
							}

							// Guardamos el valor de IDP
							{
								String random = String.valueOf(Math.random() 
										* multiplicador).substring(0, digitNumber);
								valueCookie += "$$" + random + "$$" + (idp == null ? "" : idp);
							}

							// Guardamos el valor de juridica
							String random3 = String.valueOf(Math.random() * multiplicador).substring(0, digitNumber);
							valueCookie += "$$" + random3 + "$$" + juridica;
							

							// Guardamos el valor de nacionalidad
							{
								String random = String.valueOf(Math.random() * multiplicador).substring(0, digitNumber);
								valueCookie += "$$" + random + "$$" + (nacionalidad == null ? "" : nacionalidad);
							}
							
							// Guardamos el valor de Fecha Nacimiento
							if (fechaNacimiento != null) {
								String strFechaNacimiento = "";
								try {
									strFechaNacimiento = DateUtil.format(fechaNacimiento, "dd/MM/yyyy");
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								if (strFechaNacimiento != null && !"".equals(strFechaNacimiento)) {
									String random = String.valueOf(Math.random() 
											* multiplicador).substring(0, digitNumber);
									valueCookie += "$$" + random + "$$" + strFechaNacimiento;
								}
							}
							
							// Aleatorio para redondear.
							String random4 = String.valueOf(Math.random() * multiplicador).substring(0, digitNumber);
							valueCookie += "$$" + random4;

							// Crear la cookie con todos los valores del usuario
							if (this.dominios != null && !"".equals(this.dominios)) {

								String[] listDominios = this.dominios.split("##");
								
								if (listDominios != null && listDominios.length > 0) {
									for (String domi : listDominios) {
										if (domi == null || "".equals(domi)) {
											continue;
										}
										domi = domi.trim();
										if (!domi.startsWith(".")){
											domi = "."+domi;
										}
										// Here the cookie is written as a raw header built by
										// SPUtil.generarStringCookie, which receives both the
										// sp.secure and sp.httpOnly flags.
										Cookie cookie = new Cookie(nombreCookie, SPUtil.encodeAES(valueCookie, password));
	
										cookie.setMaxAge(this.caducidad);
										cookie.setDomain(domi);
										cookie.setPath("/");
										
										// HTTP header names are case-insensitive, so "Set-Cookie"
										// and "SET-COOKIE" give the same header.
										response.addHeader("Set-Cookie", SPUtil.generarStringCookie(cookie, secure, httpOnly));
									}
								} else {
									Cookie cookie = new Cookie(nombreCookie, SPUtil.encodeAES(valueCookie, password));
	
									cookie.setMaxAge(this.caducidad);
									cookie.setDomain(this.dominios);
									cookie.setPath("/");
									
									response.addHeader("SET-COOKIE",SPUtil.generarStringCookie(cookie, secure, httpOnly));
								}
								
							} else 	{
								Cookie cookie = new Cookie(nombreCookie, SPUtil.encodeAES(valueCookie, password));
								
								cookie.setMaxAge(this.caducidad);
								cookie.setDomain(".sp-ejemplo.example");
								cookie.setPath("/");
								
								response.addHeader("SET-COOKIE", SPUtil.generarStringCookie(cookie, secure, httpOnly));
							}
						}
					}

					// The current request is saved for every successful SAML login, including
					// results that are not Clave tokens.
					DefaultSavedRequest defRequest = new DefaultSavedRequest(request, new PortResolverImpl());
					request.getSession().setAttribute("SPRING_SECURITY_SAVED_REQUEST", defRequest);
					
				} catch (AuthenticationException failed) {
					// On an authentication failure the saved return URL is removed before the
					// parent's failure handling clears the context and invokes the failure
					// handler.
					request.getSession().removeAttribute(ConstantesClave.PARAM_SESSION_URL);
					unsuccessfulAuthentication(request, response, failed);
					return;
				} catch (Exception e) {
					logger.error("ClaveAuthenticationFilter - Error en la autenticación", e);
					// Any other exception, including ones from cookie building, is wrapped so the
					// same failure handler deals with it.
					unsuccessfulAuthentication(request, response, new InternalAuthenticationServiceException(e.getMessage(), e));
					return;
				}

				// Only reached when the try block finished with a non-null result.
				successfulAuthentication(request, response, chain, authResult1);

				return;
			}
		} else {
			// Sin acceso a Clave
			if (logger.isDebugEnabled())
				logger.debug("ClaveAuthenticationFilter - Sin acceso a Clave");
			
			// With no urlClave configured the filter does nothing and passes every request on.
			chain.doFilter(request, response);
			return;
		}
	}
	
	/**
	 * Returns false only when the context already holds an authenticated token that is not
	 * anonymous, and that is either not a Clave token or a Clave token whose name equals username.
	 * No authentication, an unauthenticated token, an anonymous token or a Clave token for another
	 * name all return true.
	 */
	protected boolean requiresAuthentication(HttpServletRequest request, HttpServletResponse response, String username) {
		
		Authentication existingAuth = SecurityContextHolder.getContext().getAuthentication();
	
		if (existingAuth != null && existingAuth.isAuthenticated()) {
			if (existingAuth instanceof ClaveAuthenticationToken && !existingAuth.getName().equals(username)) {
				return true;
			}
			else if (existingAuth instanceof AnonymousAuthenticationToken) {
				return true;
			}
			else
				return false;
		}
		return true;
	}
	
	/**
	 * @return urlClave
	 */
	public String getUrlClave() {
		return urlClave;
	}

	/**
	 * @param urlClave urlClave
	 */
	public void setUrlClave(String urlClave) {
		this.urlClave = urlClave;
	}
	
	/**
	 * @return dominios
	 */
	public String getDominios() {
		return dominios;
	}

	/**
	 * @param dominios los dominios
	 */
	public void setDominios(String dominios) {
		this.dominios = dominios;
	}
	
	/**
	 * @return caducidad
	 */
	public int getCaducidad() {
		return caducidad;
	}

	/**
	 * @param caducidad la caducidad
	 */
	public void setCaducidad(int caducidad) {
		this.caducidad = caducidad;
	}
	
	/**
	 * @param nombreCookie el nombre de la cookie
	 */
	public void setNombreCookie(String nombreCookie) {
		this.nombreCookie = nombreCookie;
	}
	
	/**
	 * @return nombreCookie
	 */
	public String getNombreCookie() {
		return nombreCookie;
	}
	
	public SessionAuthenticationStrategy getSessionStrategy() {
		return sessionStrategy;
	}

	/**
	 * Replaces the no-op strategy used after successful cookie and SAML logins.
	 */
	public void setSessionStrategy(SessionAuthenticationStrategy sessionStrategy) {
		this.sessionStrategy = sessionStrategy;
	}
	
}
