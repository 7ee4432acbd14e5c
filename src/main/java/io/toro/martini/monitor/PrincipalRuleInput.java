/*
 * Rule input for Principal values; supported accepts Principal itself and any class implementing
 * it.
 */
package io.toro.martini.monitor;

import io.toro.martini.rengine.RuleInput;

import java.security.Principal;

public interface PrincipalRuleInput extends RuleInput<Principal> {

    @Override
    default boolean supported(Class<?> inputClass) {
        return Principal.class.isAssignableFrom(inputClass);
    }

}
