/*
 * Registers the servlet OAuth2 client configuration as a bean during context initialization,
 * creating it through a constructor lambda.
 */
package org.springframework.security.config.annotation.web.configuration;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;

public class OAuth2ClientConfiguration_OAuth2ClientWebMvcSecurityConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {
    @Override
    public void initialize(GenericApplicationContext context) {
        // Registration happens only when no bean of this type is defined yet, so an existing
        // definition is kept and no duplicate is added.
        if(context.getBeanFactory().getBeanNamesForType(OAuth2ClientConfiguration.OAuth2ClientWebMvcSecurityConfiguration.class).length == 0) {
            context.registerBean(OAuth2ClientConfiguration.OAuth2ClientWebMvcSecurityConfiguration.class,
                    () -> new OAuth2ClientConfiguration.OAuth2ClientWebMvcSecurityConfiguration());
        }
    }
}
