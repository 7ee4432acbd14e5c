/*
 * Supplies one fixed ServiceContainer for every lookup: the constructor rejects null, and get
 * ignores the package id and always returns a present Optional holding that container.
 */
package io.toro.martini.invoker;

import java.util.Objects;
import java.util.Optional;

/**
 * Resolves every name to the same ServiceContainer.
 *
 */
public final class StaticServiceContainerResolver implements ServiceContainerResolver {

    private final ServiceContainer container;

    public StaticServiceContainerResolver(final ServiceContainer container) {
        this.container = Objects.requireNonNull(container, "null container");
    }

    @Override
    public Optional<ServiceContainer> get(final String packageId) {
        return Optional.of(container);
    }
}
