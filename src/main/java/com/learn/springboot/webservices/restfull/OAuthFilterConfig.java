package com.learn.springboot.webservices.restfull;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

import com.ericsson.neptune.security.filter.OAuthAuthenticationFilter;

/**
 * Puts the Neptune OAuth SSO filter in front of every request when the provider login URL is set
 * (the filter's init fails without it). Its init parameters are the settings of the same names.
 */
@Configuration
@ConditionalOnProperty("neptune_sso_oauth2_provider_login_url")
public class OAuthFilterConfig {

    private static final String[] SETTINGS = {"neptune_sso_oauth2_client_id", "neptune_sso_oauth2_client_secret",
            "neptune_sso_oauth2_response_type", "component_name", "neptune_sso_oauth2_provider_login_url",
            "neptune_sso_oauth2_provider_logout_url", "neptune_sso_oauth2_provider_refreshtoken_url",
            "neptune_sso_oauth2_provider_validatetoken_url", "neptune_sso_token_endpoint_url", "neptune_sso_webservice_url"};

    @Bean
    public FilterRegistrationBean<OAuthAuthenticationFilter> oAuthAuthenticationFilter(Environment environment) {
        FilterRegistrationBean<OAuthAuthenticationFilter> registration = new FilterRegistrationBean<>(new OAuthAuthenticationFilter());
        for (String name : SETTINGS) {
            String value = environment.getProperty(name);
            if (value != null) {
                registration.addInitParameter(name, value);
            }
        }
        registration.addUrlPatterns("/*");
        return registration;
    }
}
