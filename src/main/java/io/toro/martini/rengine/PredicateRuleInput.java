/*
 * Adapts a Predicate into a rule input that supports the given class and its subtypes. Shared
 * always-true and always-false instances support every class and ignore the value.
 */
package io.toro.martini.rengine;

import java.util.Objects;
import java.util.function.Predicate;

public class PredicateRuleInput<T> implements RuleInput<T> {

    private static PredicateRuleInput TRUE = new PredicateRuleInput<>(t -> true, Object.class);
    private static PredicateRuleInput FALSE = new PredicateRuleInput<>(t -> false, Object.class);

    private final Predicate<T> predicate;
    private final Class<T> supportClass;

    public PredicateRuleInput(Predicate<T> predicate, Class<T> supportClass) {
        this.predicate = Objects.requireNonNull(predicate, "predicate is null");
        this.supportClass = Objects.requireNonNull(supportClass, "supportClass is null");
    }

    @Override
    public boolean supported(Class<?> inputClass) {
        // For example, with Number.class an Integer value is supported but a String is not.
        return this.supportClass.isAssignableFrom(inputClass);
    }

    @Override
    public boolean evaluate(T value) {
        return this.predicate.test(value);
    }

    /**
     * Returns one shared instance for every T, since its predicate never looks at the value.
     */
    public static <T> PredicateRuleInput<T> alwaysTrue() {
        return TRUE;
    }

    public static <T> PredicateRuleInput<T> alwaysFalse() {
        return FALSE;
    }
}
