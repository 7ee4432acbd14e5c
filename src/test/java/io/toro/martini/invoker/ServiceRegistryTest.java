/*
 * Tests service lookup and invocation across layered registries: a composite holding one map
 * registry under the "runnable" prefix, wrapped by an interceptor registry whose interceptor
 * records each callback.
 */
package io.toro.martini.invoker;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ServiceRegistryTest {

    /**
     * The orders container holds place and typed, whose int parameter makes it the only service
     * with a primitive parameter; billing holds charge.
     */
    private static CompositeServiceContainerRegistry registry() {
        InMemoryServiceContainer orders = new InMemoryServiceContainer("orders");
        orders.put("place", new InMemoryService("place"));
        InMemoryService typed = new InMemoryService("typed");
        typed.setParameters(List.of(Parameter.create(0, "count", int.class)));
        orders.put("typed", typed);
        InMemoryServiceContainer billing = new InMemoryServiceContainer("billing");
        billing.put("charge", new InMemoryService("charge"));
        MapServiceContainerRegistry map = new MapServiceContainerRegistry();
        map.put("orders", orders);
        map.put("billing", billing);
        CompositeServiceContainerRegistry composite = new CompositeServiceContainerRegistry();
        composite.register("runnable", map);
        return composite;
    }

    @Test
    void registryFindsAndInvokesServiceThroughInterceptors() {
        List<String> calls = new ArrayList<>();
        ServiceInterceptor recording = new ServiceInterceptor() {
            @Override
            public boolean preExecute(Map<String, Object> parameterMap) {
                calls.add("pre");
                return !parameterMap.containsKey("deny");
            }

            @Override
            public void postExecuteSuccess(Map<String, Object> parameterMap, Object result) {
                calls.add("success");
            }

            @Override
            public void afterCompletion(Map<String, Object> parameterMap) {
                calls.add("after");
            }
        };
        ServiceContainerRegistry intercepted =
                new InterceptedServiceContainerRegistry(registry(), List.of(recording));

        // "runnable:orders" picks the registry by its prefix, then the container by name.
        Service place = intercepted.container("runnable:orders").flatMap(c -> c.load("place")).orElseThrow();
        Map<String, Object> input = Map.of("id", 7);
        // The in-memory service returns its input map.
        assertThat(place.execute(input)).isEqualTo(input);
        assertThat(calls).containsExactly("pre", "success", "after");

        calls.clear();
        // When preExecute returns false, the service and the success callback are skipped and the
        // result is null, yet afterCompletion still runs.
        assertThat(place.execute(Map.of("deny", true))).isNull();
        assertThat(calls).containsExactly("pre", "after");

        // A bare name still finds its container, but an unknown prefix finds nothing.
        assertThat(intercepted.container("billing").flatMap(c -> c.load("charge"))).isPresent();
        assertThat(intercepted.container("other:orders")).isEmpty();
    }

    @Test
    void containersAreSortedFilteredAndFoundWithoutQuery() {
        CompositeServiceContainerRegistry registry = registry();
        // A null query lists every container, sorted by name.
        assertThat(registry.containers(null)).extracting(ServiceContainer::name).containsExactly("billing", "orders");
        // "runnable:ord" matches container names by prefix.
        assertThat(registry.containers("runnable:ord")).extracting(ServiceContainer::name).containsExactly("orders");

        // "*" takes all containers; the filter keeps only services with a primitive parameter,
        // drops containers left with none, and keeps only typed in orders.
        List<ServiceContainer> withInt = new ArrayList<>(
                registry.containers("*", null, s -> s.parameters().stream().anyMatch(Parameter::isPrimitive)));
        assertThat(withInt).extracting(ServiceContainer::name).containsExactly("orders");
        assertThat(withInt.get(0).services()).extracting(Service::name).containsExactly("typed");
    }

    @Test
    void emptyCompositeStillPrintsItsBrackets() {
        // Even with no registries, the brackets and newline are still printed.
        assertThat(new CompositeServiceContainerRegistry()).hasToString("ServiceContainerRegistry[\n]");
        assertThat(registry().toString()).startsWith("ServiceContainerRegistry[\n\trunnable=").endsWith("\n]");
    }
}
