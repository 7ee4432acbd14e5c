/*
 * Wrapper that settles null values itself and passes every other value to the wrapped input;
 * acceptNull and rejectNull are the only ways to build one.
 */
package io.toro.martini.rengine;

public class NullEvaluator<T> implements RuleInput<T> {

    private final boolean acceptNull;
    private final RuleInput<T> ruleInput;

    private NullEvaluator(boolean acceptNull, RuleInput<T> ruleInput) {
        this.acceptNull = acceptNull;
        this.ruleInput = ruleInput;
    }

    @Override
    public boolean supported(Class<?> inputClass) {
        // Class support is delegated unchanged, so wrapping does not widen which classes pass.
        return ruleInput.supported(inputClass);
    }

    @Override
    public boolean evaluate(T value) {
        // Null never reaches the wrapped input: it passes with acceptNull and fails otherwise.
        if (value == null) {
            return acceptNull;
        } else {
            return ruleInput.evaluate(value);
        }
    }

    /**
     * Wrapping a primitive input this way does not let null through RuleInput.evaluate, because
     * the wrapper is not a PrimitiveRuleInput and null then stops here with true.
     */
    public static <T> RuleInput<T> acceptNull(RuleInput<T> input) {
        return new NullEvaluator<>(true, input);
    }

    public static <T> RuleInput<T> rejectNull(RuleInput<T> input) {
        return new NullEvaluator<>(false, input);
    }

}
