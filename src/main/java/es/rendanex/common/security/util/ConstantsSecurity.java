/*
 * Keeps one Spring ReloadableResourceBundleMessageSource in a static field shared by every caller;
 * createInstance builds a new one and the setter overwrites it.
 */
package es.rendanex.common.security.util;

import org.springframework.context.support.ReloadableResourceBundleMessageSource;

public class ConstantsSecurity {

	
	private static ReloadableResourceBundleMessageSource reloadableResourceBundleMessageSource;
	
	public static synchronized ConstantsSecurity createInstance(String[] basename){
		reloadableResourceBundleMessageSource = new ReloadableResourceBundleMessageSource();
		reloadableResourceBundleMessageSource.setBasenames(basename);
		// With a cache of 600 seconds, Spring re-checks the bundle files for changes at most every
		// ten minutes; each createInstance call discards the previous source and its cache.
		reloadableResourceBundleMessageSource.setCacheSeconds(600);
		return new ConstantsSecurity();
	}

	public static ReloadableResourceBundleMessageSource getReloadableResourceBundleMessageSource() {
		return reloadableResourceBundleMessageSource;
	}

	public static void setReloadableResourceBundleMessageSource(
			ReloadableResourceBundleMessageSource reloadableResourceBundleMessageSource) {
		ConstantsSecurity.reloadableResourceBundleMessageSource = reloadableResourceBundleMessageSource;
	}
	
	
}
