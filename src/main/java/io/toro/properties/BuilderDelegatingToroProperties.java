/*
 * Wraps a commons-configuration builder so that property access goes to whatever configuration the
 * builder currently produces, supplied to the superclass as a lambda. Listener registration is
 * mirrored on both the builder and the superclass. As a result, the builder's own events and those
 * of the delegated configuration reach the same listener.
 */
package io.toro.properties;

import org.apache.commons.configuration2.builder.ConfigurationBuilder;
import org.apache.commons.configuration2.event.Event;
import org.apache.commons.configuration2.event.EventListener;
import org.apache.commons.configuration2.event.EventType;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuilderDelegatingToroProperties extends SupplierBasedDelegatingToroProperties {
    private static final Logger logger = LoggerFactory.getLogger(BuilderDelegatingToroProperties.class);
    private final ConfigurationBuilder<? extends ToroProperties> propertiesBuilder;

    public BuilderDelegatingToroProperties(ConfigurationBuilder<? extends ToroProperties> propertiesBuilder,
                                           ToroProperties configuration) {
        super(
                () -> {
                    // On a ConfigurationException the warning is logged and the configuration
                    // given to the constructor is returned, so the fallback is that fixed object,
                    // not the last one built successfully.
                    try {
                        return propertiesBuilder.getConfiguration();
                    } catch (ConfigurationException e) {
                        logger.warn("Failed to reload configuration, old configuration will be used", e);
                        return configuration;
                    }
                }
        );
        this.propertiesBuilder = propertiesBuilder;
    }

    @Override
    public <T extends Event> void addEventListener(EventType<T> eventType, EventListener<? super T> listener) {
        // Also registered with the builder so that events the builder fires reach the listener.
        propertiesBuilder.addEventListener(eventType, listener);
        super.addEventListener(eventType, listener);
    }

    @Override
    public <T extends Event> boolean removeEventListener(EventType<T> eventType, EventListener<? super T> listener) {
        propertiesBuilder.removeEventListener(eventType, listener);
        // Removal is attempted on both sides, but only the superclass result is returned; the
        // builder's outcome is ignored.
        return super.removeEventListener(eventType, listener);
    }
}
