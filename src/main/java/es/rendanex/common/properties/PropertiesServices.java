package es.rendanex.common.properties;

import java.util.Locale;

import javax.servlet.ServletContext;

import org.springframework.context.MessageSource;

import es.rendanex.common.security.util.ConstantsSecurity;

/**
 * Lee las propiedades de la aplicación (sp.*, security.cookie.*) del origen de mensajes que
 * {@link ConstantsSecurity#createInstance(String[])} ha creado.
 */
public class PropertiesServices {

	private final MessageSource messageSource;

	public PropertiesServices(ServletContext context) {
		this.messageSource = ConstantsSecurity.getReloadableResourceBundleMessageSource();
	}

	/**
	 * El valor de la clave, o el valor por defecto (null si no se da) cuando no existe.
	 */
	public String getMessage(String key, Object[] args, String defaultMessage, Locale locale) {
		return messageSource.getMessage(key, args, defaultMessage, locale == null ? Locale.getDefault() : locale);
	}

	public String getMessage(String key, Object[] args) {
		return getMessage(key, args, null, null);
	}
}
