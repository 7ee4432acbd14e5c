/*
 * Character check that accepts the char and Character classes and unboxes to the primitive
 * evaluate.
 */
package io.toro.martini.rengine;

public interface CharRuleInput extends PrimitiveRuleInput<Character> {

    @Override
    default boolean supported(Class<?> inputClass) {
        return char.class == inputClass ||
                Character.class == inputClass;
    }

    boolean evaluate(char value);

    @Override
    default boolean evaluate(Character o) {
        // A null argument would throw on unboxing; RuleInput.evaluate rejects null first for
        // primitive inputs.
        return evaluate(o.charValue());
    }
}
