/*
 * Double check that accepts the double and Double classes and forwards the unboxed value.
 */
package io.toro.martini.rengine;

public interface DoubleRuleInput extends PrimitiveRuleInput<Double> {

    @Override
    default boolean supported(Class<?> inputClass) {
        return double.class == inputClass ||
                Double.class == inputClass;
    }

    boolean evaluate(double value);

    @Override
    default boolean evaluate(Double o) {
        // Null would throw on unboxing; RuleInput.evaluate filters null first for primitive
        // inputs.
        return evaluate(o.doubleValue());
    }
}
