/*
 * Predicate that also reports whether it applies to a given service.
 */
package io.toro.martini.invoker;

import java.util.function.Predicate;

public interface ServicePredicate extends Predicate<Service> {

    boolean supports(Service service);

    @Override
    boolean test(Service service);
}
