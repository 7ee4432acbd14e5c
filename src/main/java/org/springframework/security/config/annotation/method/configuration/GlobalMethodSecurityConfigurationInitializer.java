/*
 * Registers the global method security configuration and three beans it produces: a method
 * interceptor, a metadata source and pre-invocation advice. Each is supplied from the
 * configuration bean when it is first created.
 */
package org.springframework.security.config.annotation.method.configuration;

import org.aopalliance.intercept.MethodInterceptor;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.security.access.method.MethodSecurityMetadataSource;
import org.springframework.security.access.prepost.PreInvocationAuthorizationAdvice;

public class GlobalMethodSecurityConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {
	@Override
	public void initialize(GenericApplicationContext context) {
		// Nothing is registered when a bean of the configuration type already exists, so a
		// repeated call leaves the context unchanged.
		if (context.getBeanFactory().getBeanNamesForType(GlobalMethodSecurityConfiguration.class).length == 0) {
			context.registerBean(GlobalMethodSecurityConfiguration.class, () -> new GlobalMethodSecurityConfiguration());
			// The interceptor needs the metadata source registered just below. That works because
			// the supplier looks the source up by type only when the interceptor is created, and
			// by then that definition is in place.
			context.registerBean("methodSecurityInterceptor", MethodInterceptor.class,
					() -> context.getBean(GlobalMethodSecurityConfiguration.class)
							.methodSecurityInterceptor(context.getBean(MethodSecurityMetadataSource.class)));
			context.registerBean("methodSecurityMetadataSource", MethodSecurityMetadataSource.class,
					() -> context.getBean(GlobalMethodSecurityConfiguration.class).methodSecurityMetadataSource());
			context.registerBean("preInvocationAuthorizationAdvice", PreInvocationAuthorizationAdvice.class,
					() -> context.getBean(GlobalMethodSecurityConfiguration.class).preInvocationAuthorizationAdvice());
		}
	}
}
