/*
 * Combines service predicates so that the first registered predicate that supports a service alone
 * decides its test, while supports is true if any predicate supports the service.
 */
package io.toro.martini.invoker;

import java.util.ArrayList;
import java.util.List;

public final class CompositeServicePredicate implements ServicePredicate {

    private final List<ServicePredicate> predicates = new ArrayList<>();

    public void register(ServicePredicate predicate) {
        this.predicates.add(predicate);
    }

    @Override
    public boolean supports(Service service) {
        return this.predicates.stream().anyMatch(predicate -> predicate.supports(service));
    }

    @Override
    public boolean test(Service service) {
        for (ServicePredicate predicate : this.predicates) {
            if (predicate.supports(service)) {
                // Later predicates are not consulted, even when this one rejects the service.
                return predicate.test(service);
            }

        }
        // A service that no predicate supports fails the test.
        return false;
    }
}
