/*
 * Registers the JSR-250 metadata source configuration and a jsr250MethodSecurityMetadataSource
 * bean, which the configuration builds when that bean is first created.
 */
package org.springframework.security.config.annotation.method.configuration;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.security.access.annotation.Jsr250MethodSecurityMetadataSource;

public class Jsr250MetadataSourceConfigurationInitializer implements
		ApplicationContextInitializer<GenericApplicationContext> {
	@Override
	public void initialize(GenericApplicationContext context) {
		// Registration happens only when no bean of the configuration type exists yet, so a second
		// call registers nothing new.
		if (context.getBeanFactory().getBeanNamesForType(Jsr250MetadataSourceConfiguration.class).length == 0) {
			context.registerBean(Jsr250MetadataSourceConfiguration.class, () -> new Jsr250MetadataSourceConfiguration());
			context.registerBean("jsr250MethodSecurityMetadataSource", Jsr250MethodSecurityMetadataSource.class,
					() -> context.getBean(Jsr250MetadataSourceConfiguration.class).jsr250MethodSecurityMetadataSource());
		}
	}
}
