/*
 * Looks up one container by namespace, returning empty when none exists.
 */
package io.toro.martini.invoker;

import java.util.Optional;

public interface ServiceContainerResolver {
    Optional<ServiceContainer> get(String namespace);
}
