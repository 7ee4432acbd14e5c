/*
 * Registers the reactive OAuth2 client configuration as a bean during context initialization,
 * creating it through a constructor lambda.
 */
package org.springframework.security.config.annotation.web.reactive;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;

public class ReactiveOAuth2ClientImportSelector_OAuth2ClientWebFluxSecurityConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {
    @Override
    public void initialize(GenericApplicationContext context) {
        // An empty array of bean names means nothing of this type is defined yet; otherwise the
        // existing definition is left alone and no second one is added.
        if(context.getBeanFactory().getBeanNamesForType(ReactiveOAuth2ClientImportSelector.OAuth2ClientWebFluxSecurityConfiguration.class).length == 0) {
            context.registerBean(ReactiveOAuth2ClientImportSelector.OAuth2ClientWebFluxSecurityConfiguration.class,
                    () -> new ReactiveOAuth2ClientImportSelector.OAuth2ClientWebFluxSecurityConfiguration());
        }
    }
}
