/*
 * Registers the reactive method security configuration and four beans it produces, wired to each
 * other through lookups by type. The expression handler feeds the delegating metadata source. That
 * source, seen as an AbstractMethodSecurityMetadataSource, feeds both the advisor and the reactive
 * pre/post interceptor. Every supplier resolves its dependencies only at creation, so the
 * registration order below need not follow that chain.
 */
package org.springframework.security.config.annotation.method.configuration;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.security.access.expression.method.DefaultMethodSecurityExpressionHandler;
import org.springframework.security.access.expression.method.MethodSecurityExpressionHandler;
import org.springframework.security.access.intercept.aopalliance.MethodSecurityMetadataSourceAdvisor;
import org.springframework.security.access.method.AbstractMethodSecurityMetadataSource;
import org.springframework.security.access.method.DelegatingMethodSecurityMetadataSource;
import org.springframework.security.access.prepost.PrePostAdviceReactiveMethodInterceptor;

public class ReactiveMethodSecurityConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {
	@Override
	public void initialize(GenericApplicationContext context) {
		if (context.getBeanFactory().getBeanNamesForType(ReactiveMethodSecurityConfiguration.class).length == 0) {
			context.registerBean(ReactiveMethodSecurityConfiguration.class, () -> new ReactiveMethodSecurityConfiguration());
			// MethodSecurityExpressionHandler is requested by interface, and the
			// DefaultMethodSecurityExpressionHandler registered below satisfies it. A second bean
			// of that type would make the lookup ambiguous.
			context.registerBean("methodMetadataSource", DelegatingMethodSecurityMetadataSource.class,
					() -> context.getBean(ReactiveMethodSecurityConfiguration.class).methodMetadataSource(context.getBean(MethodSecurityExpressionHandler.class)));
			// The metadata source this advisor receives is the
			// DelegatingMethodSecurityMetadataSource above, found through its abstract supertype.
			context.registerBean("methodSecurityInterceptor", MethodSecurityMetadataSourceAdvisor.class,
					() -> context.getBean(ReactiveMethodSecurityConfiguration.class).methodSecurityInterceptor(context.getBean(AbstractMethodSecurityMetadataSource.class)));
			context.registerBean("methodSecurityExpressionHandler", DefaultMethodSecurityExpressionHandler.class,
					() -> context.getBean(ReactiveMethodSecurityConfiguration.class).methodSecurityExpressionHandler());
			context.registerBean("securityMethodInterceptor", PrePostAdviceReactiveMethodInterceptor.class,
					() -> context.getBean(ReactiveMethodSecurityConfiguration.class).securityMethodInterceptor(context.getBean(AbstractMethodSecurityMetadataSource.class), context.getBean(MethodSecurityExpressionHandler.class)));
		}
	}
}
