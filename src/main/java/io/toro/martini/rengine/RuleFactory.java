/*
 * Function whose argument is named as a rule query.
 */
package io.toro.martini.rengine;

public interface RuleFactory<T1, T2>  extends java.util.function.Function<T1, T2> {

    @Override
    T2 apply(T1 ruleQuery);

}
