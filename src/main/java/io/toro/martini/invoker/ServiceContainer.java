/*
 * Named, typed group of services that can be loaded by name. Containers sort by name, and
 * FilteredServiceContainerRegistry relies on that ordering.
 */
package io.toro.martini.invoker;

import java.util.Collection;
import java.util.Optional;

public interface ServiceContainer extends Comparable<ServiceContainer> {

    String name();

    String type();

    Optional<Service> load(String name);

    Collection<Service> services();

    @Override
    default int compareTo(ServiceContainer that) {
        return this.name().compareTo(that.name());
    }
}
