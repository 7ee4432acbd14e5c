/*
 * Single-value check paired with a class filter that decides which values it may see.
 */
package io.toro.martini.rengine;

public interface RuleInput<T> {

    boolean supported(Class<?> inputClass);

    boolean evaluate(T value);

    /**
     * Fails a null value for primitive inputs and any value of an unsupported class; other nulls
     * reach the input's own evaluate, as with NullEvaluator.
     */
    static boolean evaluate(Object inputValue, RuleInput ruleInput) {
        if (ruleInput instanceof PrimitiveRuleInput) {
            if (inputValue == null) {
                return false;
            }
        }
        if (inputValue != null && !ruleInput.supported(inputValue.getClass())) {
            return false;
        }

        return ruleInput.evaluate(inputValue);
    }
}
