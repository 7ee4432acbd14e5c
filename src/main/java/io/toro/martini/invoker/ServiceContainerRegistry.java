/*
 * Finds a container by exact name, or many containers by query with an optional service predicate.
 * The one-argument query passes a null predicate.
 */
package io.toro.martini.invoker;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;

public interface ServiceContainerRegistry {

    Optional<ServiceContainer> container(String name);

    default Collection<ServiceContainer> containers(String query) {
        return containers(query, null);
    }

    Collection<ServiceContainer> containers(String query, Predicate<Service> servicePredicate);
}
