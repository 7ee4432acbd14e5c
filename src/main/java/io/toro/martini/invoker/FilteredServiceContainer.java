/*
 * Wraps a container so that services() lists only the services a predicate accepts; all other
 * calls are left to DelegatingServiceContainer.
 */
package io.toro.martini.invoker;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class FilteredServiceContainer extends DelegatingServiceContainer {

    private final Predicate<Service> servicePredicate;

    FilteredServiceContainer(ServiceContainer delegate, Predicate<Service> servicePredicate) {
        super(delegate);
        this.servicePredicate = Objects.requireNonNull(servicePredicate, "null servicePredicate");
    }

    @Override
    public Collection<Service> services() {
        Collection<Service> services = super.services();
        // An empty collection is returned as is, with no stream built.
        if (services.isEmpty()) {
            return services;
        }
        // Filtering keeps the delegate's order and builds a new list on each call.
        return services.stream()
                .filter(servicePredicate)
                .collect(Collectors.toList());
    }

    @Override
    public String toString() {
        return "Filtered[" + delegate + "]";
    }
}
