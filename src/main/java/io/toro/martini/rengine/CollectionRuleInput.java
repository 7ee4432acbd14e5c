/*
 * Membership check: a value passes when the held collection contains it, whatever its class.
 */
package io.toro.martini.rengine;

import java.util.Collection;
import java.util.Objects;

public class CollectionRuleInput implements RuleInput<Object> {

    private final Collection<? extends Object> collections;

    public CollectionRuleInput(Collection<? extends Object> collections) {
        this.collections = Objects.requireNonNull(collections, "collections is null");
    }

    @Override
    public boolean evaluate(Object value) {
       // Null handling and equality follow the collection's own contains, so a set and a list of
       // the same items can differ in speed but not in result.
       return collections.contains(value);
    }

    @Override
    public boolean supported(Class<?> inputClass) {
        return true;
    }
}
