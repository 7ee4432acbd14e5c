/*
 * Wraps a container so that every service it hands out, through load or services, is an
 * InterceptedService running the given interceptors. Name and type pass straight through.
 */
package io.toro.martini.invoker;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

final class InterceptedServiceContainer implements ServiceContainer {

    private final ServiceContainer delegate;
    /**
     * The list is read on each load or services call, so changes to it affect services handed out
     * afterwards but not services already wrapped.
     */
    private final List<ServiceInterceptor> interceptors;

    InterceptedServiceContainer(ServiceContainer delegate, List<ServiceInterceptor> interceptors) {
        this.delegate = Objects.requireNonNull(delegate, "null delegate");
        this.interceptors = Objects.requireNonNull(interceptors);
    }

    @Override
    public String name() {
        return delegate.name();
    }

    @Override
    public String type() {
        return delegate.type();
    }

    @Override
    public Optional<Service> load(String name) {
        return delegate.load(name)
                .map(service -> {
                    // Copies the list into an array for each loaded service, which fixes that
                    // service's interceptor chain at this point.
                    ServiceInterceptor[] interceptorArray = interceptors.toArray(new ServiceInterceptor[0]);
                    return new InterceptedService(service, interceptorArray);
                });
    }

    @Override
    public Collection<Service> services() {
        // All services in one listing share this array, and each call builds a new list of
        // wrappers.
        ServiceInterceptor[] interceptorArray = interceptors.toArray(new ServiceInterceptor[0]);
        return delegate.services()
                .stream()
                .map(s -> new InterceptedService(s, interceptorArray))
                .collect(Collectors.toList());
    }
}
