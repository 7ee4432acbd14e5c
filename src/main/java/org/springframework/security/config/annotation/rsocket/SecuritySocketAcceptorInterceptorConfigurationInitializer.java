/*
 * Registers the socket acceptor interceptor configuration and a securitySocketAcceptorInterceptor
 * bean built from it when first created.
 */
package org.springframework.security.config.annotation.rsocket;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.security.rsocket.core.PayloadSocketAcceptorInterceptor;
import org.springframework.security.rsocket.core.SecuritySocketAcceptorInterceptor;

public class SecuritySocketAcceptorInterceptorConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {
	@Override
	public void initialize(GenericApplicationContext context) {
		if (context.getBeanFactory().getBeanNamesForType(SecuritySocketAcceptorInterceptorConfiguration.class).length == 0) {
			context.registerBean(SecuritySocketAcceptorInterceptorConfiguration.class, () -> new SecuritySocketAcceptorInterceptorConfiguration());
			// Bean providers are passed instead of beans. The payload interceptor and the
			// RSocketSecurity bean, which the RSocket initializer registers, are therefore
			// resolved inside the configuration method rather than here. Obtaining the providers
			// does not fail when no such bean exists.
			context.registerBean("securitySocketAcceptorInterceptor", SecuritySocketAcceptorInterceptor.class,
					() -> context.getBean(SecuritySocketAcceptorInterceptorConfiguration.class).securitySocketAcceptorInterceptor(context.getBeanProvider(PayloadSocketAcceptorInterceptor.class), context.getBeanProvider(RSocketSecurity.class)));
		}
	}
}
