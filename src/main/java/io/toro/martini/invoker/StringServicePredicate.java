/*
 * Adapts a plain string predicate into a ServicePredicate. supports accepts every service, and
 * test passes only the service's name to the wrapped predicate, so matching depends on names
 * alone.
 */
package io.toro.martini.invoker;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * Utility class to quickly test the names of services.
 *
 */
public final class StringServicePredicate implements ServicePredicate {

    private final Predicate<String> query;

    public StringServicePredicate(final Predicate<String> query) {
        this.query = Objects.requireNonNull(query, "query is null");
    }

    @Override
    public boolean supports(Service s) {
        return true;
    }

    @Override
    public boolean test(Service s) {
        return query.test(s.name());
    }
}
