/*
 * Registers the object post processor configuration and an objectPostProcessor bean. When that
 * bean is first created, its supplier fetches the configuration and passes it the context's bean
 * factory.
 */
package org.springframework.security.config.annotation.configuration;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.security.config.annotation.ObjectPostProcessor;

public class ObjectPostProcessorConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {
	@Override
	public void initialize(GenericApplicationContext context) {
		// Registration is skipped when the configuration type already has a bean, so other
		// initializers can call this one any number of times.
		if (context.getBeanFactory().getBeanNamesForType(ObjectPostProcessorConfiguration.class).length == 0) {
			context.registerBean(ObjectPostProcessorConfiguration.class, () -> new ObjectPostProcessorConfiguration());
			context.registerBean("objectPostProcessor", ObjectPostProcessor.class,
					() -> context.getBean(ObjectPostProcessorConfiguration.class).objectPostProcessor(context.getBeanFactory()));
		}
	}
}
