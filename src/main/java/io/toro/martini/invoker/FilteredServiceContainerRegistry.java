/*
 * Base registry that turns a subclass's raw stream of matching containers into a name-sorted set
 * without duplicates. With a predicate, each container is wrapped in a service filter and
 * containers left with no services are dropped.
 */
package io.toro.martini.invoker;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

abstract class FilteredServiceContainerRegistry implements ServiceContainerRegistry {

    @Override
    public Collection<ServiceContainer> containers(String query) {
        return containers(query, null);
    }

    @Override
    public Collection<ServiceContainer> containers(String query, Predicate<Service> servicePredicate) {
        // Sorting uses ServiceContainer.compareTo, so containers come out ordered by name, and the
        // LinkedHashSet keeps that order.
        Stream<ServiceContainer> stream = stream(query).sorted();
        if (servicePredicate == null) {
            return stream.collect(Collectors.toCollection(LinkedHashSet::new));
        }
        // Each filtered container's services are evaluated here to test for emptiness, and again
        // whenever a caller reads them.
        return stream.map(c -> decorate(c, servicePredicate))
                .filter(c -> !c.services().isEmpty())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Package-private hook that a subclass can override to supply another wrapper.
     */
    ServiceContainer decorate(ServiceContainer original, Predicate<Service> servicePredicate) {
        return new FilteredServiceContainer(original, servicePredicate);
    }

    abstract Stream<ServiceContainer> stream(String query);
}
