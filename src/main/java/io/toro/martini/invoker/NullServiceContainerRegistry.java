/*
 * Single shared registry that never finds anything: lookups return an empty Optional and queries
 * return an empty list for any arguments, null included.
 */
package io.toro.martini.invoker;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.function.Predicate;

public enum NullServiceContainerRegistry implements ServiceContainerRegistry {
    INSTANCE;

    @Override
    public Optional<ServiceContainer> container(String name) {
        return Optional.empty();
    }

    @Override
    public Collection<ServiceContainer> containers(String query, Predicate<Service> servicePredicate) {
        return Collections.emptyList();
    }
}
