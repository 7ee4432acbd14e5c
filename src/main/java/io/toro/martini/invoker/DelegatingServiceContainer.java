package io.toro.martini.invoker;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

/**
 * Forwards every call to the wrapped container. Subclasses override single methods, as
 * FilteredServiceContainer does with services, and reach the original through the protected delegate.
 */
public abstract class DelegatingServiceContainer implements ServiceContainer {

    protected final ServiceContainer delegate;

    protected DelegatingServiceContainer(ServiceContainer delegate) {
        this.delegate = Objects.requireNonNull(delegate, "null delegate");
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
        return delegate.load(name);
    }

    @Override
    public Collection<Service> services() {
        return delegate.services();
    }
}
