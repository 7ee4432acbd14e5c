package io.toro.martini.invoker;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * container() needs the exact namespace key. containers() matches every namespace that contains
 * the query as a substring; a null query matches every namespace.
 */
public class MapServiceContainerRegistry extends FilteredServiceContainerRegistry {

    private final Map<String, ServiceContainer> containerMap = new HashMap<>();

    public void put(String namespace, ServiceContainer container) {
        // A put under an existing namespace replaces that container.
        this.containerMap.put(namespace, container);
    }

    @Override
    public Optional<ServiceContainer> container(String name) {
        return Optional.ofNullable(this.containerMap.get(name));
    }

    @Override
    Stream<ServiceContainer> stream(String substring) {
        return containerMap.entrySet()
                .stream()
                .filter(e -> substring == null || e.getKey().contains(substring))
                .map(Map.Entry::getValue);
    }
}
