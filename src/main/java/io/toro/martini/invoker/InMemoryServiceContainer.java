/*
 * Keeps services in a hash map keyed by service name, under a container name and type that are
 * fixed at construction.
 */
package io.toro.martini.invoker;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class InMemoryServiceContainer implements ServiceContainer {
    private final String name;
    private final String type;
    private final Map<String, Service> serviceMap;

    public InMemoryServiceContainer(String name) {
        // A container built from a name alone gets the type "runnable".
        this("runnable", name);
    }

    public InMemoryServiceContainer(String type, String name) {
        this.name = name;
        this.type = type;
        this.serviceMap = new HashMap<>();
    }

    public void put(String serviceName, Service service) {
        // A second put with the same name replaces the earlier service. The key does not have to
        // equal service.name().
        serviceMap.put(serviceName, service);
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String type() {
        return type;
    }

    @Override
    public Optional<Service> load(String name) {
        // An unknown name gives an empty Optional rather than null.
        return Optional.ofNullable(serviceMap.get(name));
    }

    @Override
    public Collection<Service> services() {
        // Returns the map's live values view in hash order, so services added later with put also
        // appear in it.
        return serviceMap.values();
    }
}
