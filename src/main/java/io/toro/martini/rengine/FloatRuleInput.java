/*
 * Float check that accepts the float and Float classes and forwards the unboxed value.
 */
package io.toro.martini.rengine;

public interface FloatRuleInput extends PrimitiveRuleInput<Float> {

    @Override
    default boolean supported(Class<?> inputClass) {
        return float.class == inputClass ||
                Float.class == inputClass;
    }

    boolean evaluate(float value);

    @Override
    default boolean evaluate(Float o) {
        // Null would throw on unboxing; RuleInput.evaluate filters null first for primitive
        // inputs.
        return evaluate(o.floatValue());
    }
}
