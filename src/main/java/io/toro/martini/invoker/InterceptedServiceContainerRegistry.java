/*
 * Decorates a registry so that every container it returns, whether from a single lookup or a
 * query, is wrapped in an InterceptedServiceContainer with the same interceptor list. As a result,
 * each service loaded from those containers runs through the interceptors.
 */
package io.toro.martini.invoker;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class InterceptedServiceContainerRegistry implements ServiceContainerRegistry {

    private final ServiceContainerRegistry delegate;
    /**
     * Every wrapper shares this list by reference, so it is read when services are loaded, not
     * when containers are returned.
     */
    private final List<ServiceInterceptor> interceptors;

    public InterceptedServiceContainerRegistry(ServiceContainerRegistry delegate, List<ServiceInterceptor> interceptors) {
        this.delegate = Objects.requireNonNull(delegate, "null delegate");
        this.interceptors = Objects.requireNonNull(interceptors, "null interceptors");
    }

    @Override
    public Optional<ServiceContainer> container(String name) {
        return delegate.container(name)
                .map(container -> new InterceptedServiceContainer(container, this.interceptors));
    }

    @Override
    public Collection<ServiceContainer> containers(String query, Predicate<Service> servicePredicate) {
        // Results are collected into a new list in the delegate's order.
        return delegate.containers(query, servicePredicate)
                .stream()
                .map(container -> new InterceptedServiceContainer(container, this.interceptors))
                .collect(Collectors.toList());
    }
}
