package es.rendanex.clave.utils;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Utilidades del proveedor de servicio Clave: cookies, cifrado de la cookie de sesión única y
 * codificación de URL.
 */
public final class SPUtil {

	private static final int IV_LENGTH = 12;

	private SPUtil() {
	}

	public static Document loadXMLFromString(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Indica si la petición trae la cookie con ese nombre y con valor.
	 */
	public static boolean existeUsuario(HttpServletRequest request, String nombreCookie) {
		return valorCookie(request, nombreCookie) != null;
	}

	/**
	 * Si la petición trae la cookie, la caduca en la respuesta y devuelve true.
	 */
	public static boolean eliminarCookie(HttpServletRequest request, HttpServletResponse response, String nombreCookie) {
		if (valorCookie(request, nombreCookie) == null) {
			return false;
		}
		Cookie cookie = new Cookie(nombreCookie, null);
		cookie.setMaxAge(0);
		cookie.setPath("/");
		response.addCookie(cookie);
		return true;
	}

	private static String valorCookie(HttpServletRequest request, String nombreCookie) {
		if (request.getCookies() != null && nombreCookie != null) {
			for (Cookie cookie : request.getCookies()) {
				if (nombreCookie.equalsIgnoreCase(cookie.getName()) && cookie.getValue() != null
						&& !cookie.getValue().isEmpty()) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Cifra con AES-GCM (clave derivada de la contraseña) y devuelve Base64 apto para URL y cookie.
	 */
	public static String encodeAES(String valor, String password) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, clave(password), new GCMParameterSpec(128, iv));
			byte[] cifrado = cipher.doFinal(valor.getBytes(StandardCharsets.UTF_8));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(
					ByteBuffer.allocate(iv.length + cifrado.length).put(iv).put(cifrado).array());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("No se puede cifrar la cookie", e);
		}
	}

	/**
	 * Inversa de {@link #encodeAES(String, String)}; null si el texto se ha alterado o no es de
	 * esta contraseña.
	 */
	public static String decodeAES(String valor, String password) {
		try {
			byte[] datos = Base64.getUrlDecoder().decode(valor);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, clave(password), new GCMParameterSpec(128, datos, 0, IV_LENGTH));
			return new String(cipher.doFinal(datos, IV_LENGTH, datos.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	private static SecretKeySpec clave(String password) throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}

	/**
	 * La URL completa de la petición, con su query string.
	 */
	public static StringBuffer getUrl(HttpServletRequest request) {
		StringBuffer url = request.getRequestURL();
		if (request.getQueryString() != null) {
			url.append('?').append(request.getQueryString());
		}
		return url;
	}

	/**
	 * Codificación reversible y apta para URL (Base64 URL).
	 */
	public static String encode(String texto) {
		return Base64.getUrlEncoder().encodeToString(texto.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String texto) {
		return new String(Base64.getUrlDecoder().decode(texto), StandardCharsets.UTF_8);
	}

	/**
	 * 10 elevado a digitos.
	 */
	public static int obtenerMultiplicador(int digitos) {
		return (int) Math.pow(10, digitos);
	}

	/**
	 * El valor de la cabecera Set-Cookie de la cookie.
	 */
	public static String generarStringCookie(Cookie cookie, boolean secure, boolean httpOnly) {
		StringBuilder valor = new StringBuilder(cookie.getName()).append('=').append(cookie.getValue());
		valor.append("; Max-Age=").append(cookie.getMaxAge());
		if (cookie.getDomain() != null) {
			valor.append("; Domain=").append(cookie.getDomain());
		}
		if (cookie.getPath() != null) {
			valor.append("; Path=").append(cookie.getPath());
		}
		if (secure) {
			valor.append("; Secure");
		}
		if (httpOnly) {
			valor.append("; HttpOnly");
		}
		return valor.toString();
	}
}
