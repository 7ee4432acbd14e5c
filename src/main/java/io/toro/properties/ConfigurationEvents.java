/*
 * Defines two custom event types under ConfigurationEvent.ANY, so listeners registered for ANY
 * also receive comment changes and reads.
 */
package io.toro.properties;

import org.apache.commons.configuration2.event.ConfigurationEvent;
import org.apache.commons.configuration2.event.EventType;

public interface ConfigurationEvents {

    EventType<ConfigurationEvent> SET_COMMENT = new EventType<>(ConfigurationEvent.ANY, "SET_COMMENT");

    EventType<ConfigurationEvent> READ = new EventType<>(ConfigurationEvent.ANY, "READ");
}
