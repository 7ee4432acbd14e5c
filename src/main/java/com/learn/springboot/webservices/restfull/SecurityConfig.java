package com.learn.springboot.webservices.restfull;

import org.apache.tomcat.util.http.LegacyCookieProcessor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.clave.authentication.ClaveAuthenticationProvider;
import org.springframework.security.clave.userdetails.ClaveUserDetailsService;
import org.springframework.security.clave.web.ClaveAuthenticationFilter;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;

import es.rendanex.common.security.util.ConstantsSecurity;

/**
 * The program's security chain: requests reach the controllers without a login and JSON writes
 * under /api/** need no CSRF token, nor do Clave's SAMLResponse posts. The Clave sign-in filter follows the anonymous filter; with
 * clave.urlClave empty it lets every request through. Its sp.* and security.cookie.* settings
 * are read from sp.properties.
 */
@Configuration
public class SecurityConfig {

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http,
            @Value("${clave.urlClave:}") String urlClave,
            @Value("${clave.nombreCookie:CLAVE_SSO}") String nombreCookie,
            @Value("${clave.dominios:localhost}") String dominios,
            @Value("${clave.caducidad:3600}") int caducidad,
            @Value("${clave.userRoleAttribute:ROLE_CLAVE}") String userRoleAttribute) throws Exception {
        ConstantsSecurity.createInstance(new String[] {"classpath:sp"});
        ClaveUserDetailsService userDetailsService = new ClaveUserDetailsService();
        userDetailsService.setUserRoleAttribute(userRoleAttribute);
        ClaveAuthenticationProvider provider = new ClaveAuthenticationProvider();
        provider.setUserDetailsService(userDetailsService);
        ClaveAuthenticationFilter clave = new ClaveAuthenticationFilter();
        clave.setAuthenticationManager(new ProviderManager(provider));
        clave.setUrlClave(urlClave);
        clave.setNombreCookie(nombreCookie);
        clave.setDominios(dominios);
        clave.setCaducidad(caducidad);

        http.authorizeRequests().anyRequest().permitAll()
                .and().csrf().ignoringAntMatchers("/api/**")
                // Clave posts its signed SAMLResponse from its own site
                .ignoringRequestMatchers(request -> request.getParameter("SAMLResponse") != null)
                // The Clave filter saves the request it redirects to after a login itself; replaying
                // that request's parameters would post its SAMLResponse again
                .and().requestCache().disable()
                .addFilterAfter(clave, AnonymousAuthenticationFilter.class);
        return http.build();
    }

    /**
     * The Clave filter adds its cookie for each domain of clave.dominios with a leading dot (the
     * domain and its subdomains); Tomcat's legacy cookie processor takes that domain, the RFC 6265
     * one refuses it.
     */
    @Bean
    public WebServerFactoryCustomizer<TomcatServletWebServerFactory> claveCookieDomains() {
        return factory -> factory.addContextCustomizers(context -> context.setCookieProcessor(new LegacyCookieProcessor()));
    }
}
