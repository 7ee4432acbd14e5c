/*
 * Registers the authentication configuration and the beans built from it in a generic application
 * context. Each bean gets a supplier that looks up the configuration or other beans only when that
 * bean is first created. It then registers the object post processor beans that the manager
 * builder needs.
 */
package org.springframework.security.config.annotation.authentication.configuration;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.security.config.annotation.ObjectPostProcessor;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.configuration.ObjectPostProcessorConfigurationInitializer;

public class AuthenticationConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {
	@Override
	public void initialize(GenericApplicationContext context) {
		// An empty name array means the configuration is not yet present. Otherwise nothing here
		// runs, so repeated calls add no duplicates.
		if (context.getBeanFactory().getBeanNamesForType(AuthenticationConfiguration.class).length == 0) {
			context.registerBean(AuthenticationConfiguration.class, () -> new AuthenticationConfiguration());
			context.registerBean("initializeUserDetailsBeanManagerConfigurer",
					InitializeUserDetailsBeanManagerConfigurer.class,
					() -> AuthenticationConfiguration.initializeUserDetailsBeanManagerConfigurer(context));
			context.registerBean("initializeAuthenticationProviderBeanManagerConfigurer",
					InitializeAuthenticationProviderBeanManagerConfigurer.class,
					() -> AuthenticationConfiguration.initializeAuthenticationProviderBeanManagerConfigurer(context));
			context.registerBean("authenticationManagerBuilder", AuthenticationManagerBuilder.class,
					() -> context.getBean(AuthenticationConfiguration.class).authenticationManagerBuilder(
							context.getBean(ObjectPostProcessor.class), context));
			context.registerBean("enableGlobalAuthenticationAutowiredConfigurer", GlobalAuthenticationConfigurerAdapter.class,
					() -> AuthenticationConfiguration.enableGlobalAuthenticationAutowiredConfigurer(context));
			// This call can come last because the builder's supplier looks up ObjectPostProcessor
			// only when the builder is created. Its own type check skips it if that configuration
			// is already registered.
			new ObjectPostProcessorConfigurationInitializer().initialize(context);
		}
	}
}
