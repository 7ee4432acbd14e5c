/*
 * Routes container lookups to child registries keyed by a type string, kept in registration order.
 * A name or query containing ':' is parsed by ServiceDescriptor; its type picks one registry and
 * its namespace is passed on as the container name or query. A plain name, or a null or '*' type,
 * fans out over every child registry. Single lookups return the first hit, and multi lookups
 * concatenate every registry's results.
 */
package io.toro.martini.invoker;

import io.toro.martini.ipackage.ServiceDescriptor;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositeServiceContainerRegistry implements ServiceContainerRegistry {
    private static final Logger logger = LoggerFactory.getLogger(CompositeServiceContainerRegistry.class);
    private static final String STAR = "*";

    /**
     * Insertion order decides which registry wins a wildcard single lookup and the order of
     * wildcard query results.
     */
    private final Map<String, ServiceContainerRegistry> registries = new LinkedHashMap<>();


    public void register(String type, ServiceContainerRegistry registry) {
        if (type == null || type.isEmpty()) {
            throw new IllegalArgumentException("empty type");
        }
        if (registry == null) {
            throw new IllegalArgumentException("null registry");
        }
        // A registry registered under itself would make a wildcard lookup call back into this
        // registry without end.
        if (registry == this) {
            throw new IllegalArgumentException("Can't register self");
        }
        // Registering a type again replaces the earlier registry but keeps the type's original
        // position in the order, and logs a warning first.
        ServiceContainerRegistry existing = registries.get(type);
        if (existing != null) {
            logger.warn("The registry '{}' will replace the existing '{}' - '{}'", registry, type, existing);
        }
        registries.put(type, registry);
    }

    public Optional<ServiceContainer> container(String type, String name) {
        // Null or empty names return empty before any child registry is asked.
        if (name == null || name.isEmpty()) {
            return Optional.empty();
        }
        // A null or wildcard type searches every registered registry
        if (type == null || STAR.equals(type)) {
            // findFirst on the ordered values keeps encounter order even on a parallel stream, so
            // the earliest registered registry with a match wins.
            return registries.values()
                    .parallelStream()
                    .map(r -> r.container(name))
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .findFirst();
        }
        // An unknown type gives an empty result; it does not fall back to the wildcard search.
        ServiceContainerRegistry registry = registries.get(type);
        if (registry == null) {
            return Optional.empty();
        }
        return registry.container(name);
    }

    @Override
    public Optional<ServiceContainer> container(String name) {
        // With a ':', the descriptor's type and namespace become the registry key and container
        // name; without one, every registry is searched by the plain name.
        if (name.contains(":")) {
            ServiceDescriptor sd = ServiceDescriptor.from(name);
            return container(sd.getType(), sd.getNamespace());
        }
        return container(STAR, name);
    }

    public Collection<ServiceContainer> containers(String type, String name) {
        // Passes a null predicate, so no service filter is requested from the child registries.
        return containers(type, name, null);
    }

    public Collection<ServiceContainer> containers(
            String type,
            String name,
            Predicate<Service> servicePredicate) {
        // A null or wildcard type searches every registered registry
        if (type == null || STAR.equals(type)) {
            // Results keep registration order across registries and are not deduplicated, so a
            // container returned by two registries appears twice.
            return registries.values()
                    .parallelStream()
                    .flatMap(r -> r.containers(name, servicePredicate).stream())
                    .collect(Collectors.toList());
        }
        ServiceContainerRegistry registry = registries.get(type);
        if (registry == null) {
            return Collections.emptyList();
        }
        return registry.containers(name, servicePredicate);
    }

    @Override
    public Collection<ServiceContainer> containers(String query, Predicate<Service> servicePredicate) {
        // Unlike container(String), this accepts a null query and sends it to every registry as a
        // null query.
        if (query != null && query.contains(":")) {
            ServiceDescriptor sd = ServiceDescriptor.from(query);
            return containers(sd.getType(), sd.getNamespace(), servicePredicate);
        }
        return containers(STAR, query, servicePredicate);
    }

    @Override
    public String toString() {
        // With one entry t mapped to R the text is "ServiceContainerRegistry[\n\tt=R\n]"; with no
        // entries it is "ServiceContainerRegistry[\n]".
        StringBuilder sb = new StringBuilder();
        sb.append("ServiceContainerRegistry[");
        for (Map.Entry<String, ServiceContainerRegistry> entry : registries.entrySet()) {
            sb.append("\n\t").append(entry.getKey()).append("=").append(entry.getValue()).append(",");
        }
        if (!registries.isEmpty()) {
            // Removes the comma left after the last entry.
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.append("\n]").toString();
    }
}
