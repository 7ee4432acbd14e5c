/*
 * Long check that accepts the long and Long classes and forwards the unboxed value.
 */
package io.toro.martini.rengine;

public interface LongRuleInput extends PrimitiveRuleInput<Long> {

    @Override
    default boolean supported(Class<?> inputClass) {
        return long.class == inputClass ||
                Long.class == inputClass;
    }

    boolean evaluate(long value);

    @Override
    default boolean evaluate(Long o) {
        // Null would throw on unboxing; RuleInput.evaluate filters null first for primitive
        // inputs.
        return evaluate(o.longValue());
    }
}
