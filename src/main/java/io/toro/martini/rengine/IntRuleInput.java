/*
 * Integer check that accepts the int and Integer classes and forwards the unboxed value.
 */
package io.toro.martini.rengine;

public interface IntRuleInput extends PrimitiveRuleInput<Integer> {

    @Override
    default boolean supported(Class<?> inputClass) {
        return int.class == inputClass ||
                Integer.class == inputClass;
    }

    boolean evaluate(int value);

    @Override
    default boolean evaluate(Integer o) {
        // Null would throw on unboxing; RuleInput.evaluate filters null first for primitive
        // inputs.
        return evaluate(o.intValue());
    }
}
