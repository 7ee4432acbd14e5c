/*
 * Registers the RSocket security configuration and an rsocketSecurity bean, which the
 * configuration builds from the context when that bean is first created.
 */
package org.springframework.security.config.annotation.rsocket;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;

public class RSocketSecurityConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {
	@Override
	public void initialize(GenericApplicationContext context) {
		// Everything is skipped when the configuration is already registered, so repeated calls
		// add nothing.
		if (context.getBeanFactory().getBeanNamesForType(RSocketSecurityConfiguration.class).length == 0) {
			context.registerBean(RSocketSecurityConfiguration.class, () -> new RSocketSecurityConfiguration());
			context.registerBean("rsocketSecurity", RSocketSecurity.class,
					() -> context.getBean(RSocketSecurityConfiguration.class).rsocketSecurity(context));
		}
	}
}
