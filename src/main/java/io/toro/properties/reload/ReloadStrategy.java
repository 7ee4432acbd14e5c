/*
 * Contract for attaching a reload mechanism: given a builder, properties and controller, return
 * the ToroProperties callers should use.
 */
package io.toro.properties.reload;

import io.toro.properties.ToroProperties;

import org.apache.commons.configuration2.builder.ConfigurationBuilder;
import org.apache.commons.configuration2.reloading.ReloadingController;

public interface ReloadStrategy {
  ToroProperties register(ConfigurationBuilder<? extends ToroProperties> builder,
                          ToroProperties properties, ReloadingController controller);
}
