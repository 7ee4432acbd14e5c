/*
 * Equality check: a value passes when it equals the held object.
 */
package io.toro.martini.rengine;

public final class ObjectRuleInput implements RuleInput<Object> {

    private final Object object;

    public ObjectRuleInput(Object object) {
        this.object = object;
    }

    @Override
    public boolean evaluate(Object value) {
        // The held object's equals decides, so a subclass with its own equality sets the rule.
        return object.equals(value);
    }

    @Override
    public boolean supported(Class<?> inputClass) {
        return true;
    }
}
