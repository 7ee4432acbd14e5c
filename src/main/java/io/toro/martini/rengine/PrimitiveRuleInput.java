/*
 * Marker type: RuleInput.evaluate fails a null value for these inputs before calling them.
 */
package io.toro.martini.rengine;

public interface PrimitiveRuleInput<T> extends RuleInput<T> {

}
