/*
 * Rule that passes a fact only when every named input accepts the fact's value under the same key.
 * Each entry looks its key up in the fact, skips a null input, and hands the value and input to
 * RuleInput.evaluate; the first rejection ends the loop with false. The static evaluate runs the
 * same loop over a map passed in directly, without building a rule.
 */
package io.toro.martini.rengine;

import java.util.Iterator;
import java.util.Map;

public class MapRule extends AbstractRule{

    public MapRule(Map<String, RuleInput> inputMap, RuleMetadata ruleMetadata, int priority) {
        super(inputMap, ruleMetadata, priority);
    }

    @Override
    public boolean support(Class<? extends Fact> factClass) {
        // True for any non-null class passed, because the parameter type is already bounded by
        // Fact.
        return Fact.class.isAssignableFrom(factClass);
    }

    @Override
    public boolean evaluate(Fact mapFact) {

        final Iterator<Map.Entry<String, RuleInput>> ruleInputMapIterator = getInputMap().entrySet().iterator();
        while (ruleInputMapIterator.hasNext()) {
            final Map.Entry<String, RuleInput> entry = ruleInputMapIterator.next();
            // A key missing from the fact yields whatever the fact's get returns, and that value
            // still goes through the input's check.
            final Object inputValue = mapFact.get(entry.getKey());
            final RuleInput ruleInput = entry.getValue();
            // A null input means that key is not checked at all.
            if (ruleInput != null) {
                if (!RuleInput.evaluate(inputValue, ruleInput)) {
                    return false;
                }
            }
        }
        // Reached only when no input rejected, so an empty input map accepts every fact.
        return true;
    }

    public static boolean evaluate(Map<String, RuleInput> inputMap, Fact mapFact){

        final Iterator<Map.Entry<String, RuleInput>> ruleInputMapIterator = inputMap.entrySet().iterator();
        while (ruleInputMapIterator.hasNext()) {
            final Map.Entry<String, RuleInput> entry = ruleInputMapIterator.next();
            final Object inputValue = mapFact.get(entry.getKey());
            final RuleInput ruleInput = entry.getValue();
            if (ruleInput != null) {
                if (!RuleInput.evaluate(inputValue, ruleInput)) {
                    return false;
                }
            }
        }
        return true;
    }

}
