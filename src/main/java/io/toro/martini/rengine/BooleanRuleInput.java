/*
 * Boolean check that accepts both the primitive and boxed class, unboxing before the primitive
 * evaluate runs.
 */
package io.toro.martini.rengine;

public interface BooleanRuleInput extends PrimitiveRuleInput<Boolean> {

    @Override
    default boolean supported(Class<?> inputClass) {
        return boolean.class == inputClass ||
                Boolean.class == inputClass;
    }

    boolean evaluate(boolean value);

    @Override
    default boolean evaluate(Boolean o) {
        // Unboxing a null would throw, so null must be filtered before this call, as
        // RuleInput.evaluate does.
        return evaluate(o.booleanValue());
    }
}
