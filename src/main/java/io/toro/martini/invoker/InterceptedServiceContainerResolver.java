/*
 * Decorates a container resolver so that any container it finds is wrapped in an
 * InterceptedServiceContainer with the shared interceptor list. An empty result passes through
 * unwrapped.
 */
package io.toro.martini.invoker;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

final class InterceptedServiceContainerResolver implements ServiceContainerResolver {

    private final ServiceContainerResolver delegate;
    private final List<ServiceInterceptor> interceptors;

    InterceptedServiceContainerResolver(ServiceContainerResolver delegate, List<ServiceInterceptor> interceptors) {
        this.delegate = Objects.requireNonNull(delegate, "null delegate");
        this.interceptors = Objects.requireNonNull(interceptors, "null interceptors");
    }

    @Override
    public Optional<ServiceContainer> get(String name) {
        return delegate.get(name)
                .map(container -> new InterceptedServiceContainer(container, this.interceptors));
    }
}
