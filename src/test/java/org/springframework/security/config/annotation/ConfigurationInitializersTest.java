/*
 * Checks the 008 initializers by running each one into a bare GenericApplicationContext,
 * refreshing it and looking up the beans it should have registered. The refreshed helper first
 * registers autowiring and a post-processor that gives ImportAware beans the annotations of
 * MethodSecurityEnabled. It then applies each initializer twice, in the order given, and
 * refreshes. Initializers whose beans work together are run in one context, and the RSocket test
 * registers an authentication manager and a message handler itself.
 */
package org.springframework.security.config.annotation;

import static org.assertj.core.api.Assertions.assertThat;

import org.aopalliance.intercept.MethodInterceptor;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.beans.factory.annotation.AutowiredAnnotationBeanPostProcessor;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.ImportAware;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.method.configuration.EnableReactiveMethodSecurity;
import org.springframework.security.authentication.ReactiveAuthenticationManager;

import org.springframework.messaging.rsocket.annotation.support.RSocketMessageHandler;

import reactor.core.publisher.Mono;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.security.access.annotation.Jsr250MethodSecurityMetadataSource;
import org.springframework.security.access.expression.method.DefaultMethodSecurityExpressionHandler;
import org.springframework.security.access.intercept.aopalliance.MethodSecurityMetadataSourceAdvisor;
import org.springframework.security.access.method.MethodSecurityMetadataSource;
import org.springframework.security.access.prepost.PrePostAdviceReactiveMethodInterceptor;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfigurationInitializer;
import org.springframework.security.config.annotation.configuration.ObjectPostProcessorConfigurationInitializer;
import org.springframework.security.config.annotation.method.configuration.GlobalMethodSecurityConfigurationInitializer;
import org.springframework.security.config.annotation.method.configuration.Jsr250MetadataSourceConfigurationInitializer;
import org.springframework.security.config.annotation.method.configuration.ReactiveMethodSecurityConfigurationInitializer;
import org.springframework.security.config.annotation.rsocket.RSocketSecurity;
import org.springframework.security.config.annotation.rsocket.RSocketSecurityConfigurationInitializer;
import org.springframework.security.config.annotation.rsocket.SecuritySocketAcceptorInterceptorConfigurationInitializer;
import org.springframework.security.config.annotation.web.configuration.OAuth2ClientConfiguration_OAuth2ClientWebMvcSecurityConfigurationInitializer;
import org.springframework.security.config.annotation.web.reactive.ReactiveOAuth2ClientImportSelector_OAuth2ClientWebFluxSecurityConfigurationInitializer;
import org.springframework.security.rsocket.core.SecuritySocketAcceptorInterceptor;

/**
 * Each 008 initializer registers its beans into a GenericApplicationContext that then refreshes
 * and hands them out; a second run adds nothing.
 */
class ConfigurationInitializersTest {

    /**
     * These annotations are what ImportAware beans receive as their importing class's metadata,
     * for example prePostEnabled = true.
     */
    @EnableGlobalMethodSecurity(prePostEnabled = true)
    @EnableReactiveMethodSecurity
    static class MethodSecurityEnabled {
    }

    @SafeVarargs
    private static GenericApplicationContext refreshed(ApplicationContextInitializer<GenericApplicationContext>... initializers) {
        GenericApplicationContext context = new GenericApplicationContext();
        // What Spring's @Import handling would otherwise supply: autowiring and the importing
        // class's metadata.
        context.registerBean(AutowiredAnnotationBeanPostProcessor.class);
        // Any ImportAware bean receives MethodSecurityEnabled's metadata before initialization, so
        // its settings come from these annotations.
        context.registerBean("importAware", BeanPostProcessor.class, () -> new BeanPostProcessor() {
            @Override
            public Object postProcessBeforeInitialization(Object bean, String beanName) {
                if (bean instanceof ImportAware) {
                    ((ImportAware) bean).setImportMetadata(AnnotationMetadata.introspect(MethodSecurityEnabled.class));
                }
                return bean;
            }
        });
        for (ApplicationContextInitializer<GenericApplicationContext> initializer : initializers) {
            // The second call on the same context is what the single-name check for
            // AuthenticationConfiguration relies on to show no duplicate was added.
            initializer.initialize(context);
            initializer.initialize(context);
        }
        // refresh creates the non-lazy singletons, so a bean that cannot be wired fails here
        // rather than at getBean.
        context.refresh();
        return context;
    }

    @Test
    void authenticationAndObjectPostProcessor() throws Exception {
        // try-with-resources closes each context after its checks.
        try (GenericApplicationContext context = refreshed(new AuthenticationConfigurationInitializer())) {
            assertThat(context.getBean(ObjectPostProcessor.class)).isNotNull();
            assertThat(context.getBean(AuthenticationManagerBuilder.class)).isNotNull();
            // With nothing configured for authentication, the configuration returns a null
            // manager.
            assertThat(context.getBean(AuthenticationConfiguration.class).getAuthenticationManager()).isNull();
            assertThat(context.getBeanNamesForType(AuthenticationConfiguration.class)).hasSize(1);
        }
        try (GenericApplicationContext context = refreshed(new ObjectPostProcessorConfigurationInitializer())) {
            // The object post-processor returns the object it is given, so "x" comes back equal.
            assertThat(context.getBean(ObjectPostProcessor.class).postProcess("x")).isEqualTo("x");
        }
    }

    @Test
    void methodSecurity() {
        // Global method security is refreshed together with the object post-processor and
        // authentication initializers, in that order.
        try (GenericApplicationContext context = refreshed(new ObjectPostProcessorConfigurationInitializer(),
                new AuthenticationConfigurationInitializer(), new GlobalMethodSecurityConfigurationInitializer())) {
            // The method security interceptor is looked up by its bean name, not by type.
            assertThat(context.getBean("methodSecurityInterceptor")).isInstanceOf(MethodInterceptor.class);
            assertThat(context.getBean(MethodSecurityMetadataSource.class)).isNotNull();
        }
        try (GenericApplicationContext context = refreshed(new Jsr250MetadataSourceConfigurationInitializer())) {
            assertThat(context.getBean(Jsr250MethodSecurityMetadataSource.class)).isNotNull();
        }
        // Reactive method security is refreshed on its own and yields the expression handler, the
        // advisor and the reactive pre/post interceptor.
        try (GenericApplicationContext context = refreshed(new ReactiveMethodSecurityConfigurationInitializer())) {
            assertThat(context.getBean(DefaultMethodSecurityExpressionHandler.class)).isNotNull();
            assertThat(context.getBean(MethodSecurityMetadataSourceAdvisor.class)).isNotNull();
            assertThat(context.getBean(PrePostAdviceReactiveMethodInterceptor.class)).isNotNull();
        }
    }

    @Test
    void rsocketAndOAuth2Client() {
        try (GenericApplicationContext context = refreshed(
                c -> c.registerBean(ReactiveAuthenticationManager.class, () -> authentication -> Mono.empty()),
                c -> c.registerBean(RSocketMessageHandler.class),
                new RSocketSecurityConfigurationInitializer(), new SecuritySocketAcceptorInterceptorConfigurationInitializer())) {
            assertThat(context.getBean(RSocketSecurity.class)).isNotNull();
            assertThat(context.getBean(SecuritySocketAcceptorInterceptor.class)).isNotNull();
        }
        try (GenericApplicationContext context = refreshed(new OAuth2ClientConfiguration_OAuth2ClientWebMvcSecurityConfigurationInitializer(),
                new ReactiveOAuth2ClientImportSelector_OAuth2ClientWebFluxSecurityConfigurationInitializer())) {
            // The OAuth2 client configurations are found by bean definition names that contain
            // their class names, not by type.
            assertThat(context.getBeanDefinitionNames()).anyMatch(name -> name.contains("OAuth2ClientWebMvcSecurityConfiguration"))
                    .anyMatch(name -> name.contains("OAuth2ClientWebFluxSecurityConfiguration"));
        }
    }
}
