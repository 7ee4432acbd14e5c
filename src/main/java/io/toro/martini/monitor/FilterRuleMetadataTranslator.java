package io.toro.martini.monitor;

import io.toro.martini.rengine.RuleInput;

import java.util.Map;

/**
 * This translator translates a {@link FilterRuleMetadata} to its corresponding
 * rule inputs to be used in the rule engine for rule evaluation.
 *
 */
public interface FilterRuleMetadataTranslator<T extends FilterRuleMetadata> {
    /**
     * <p>
     * Translates the provided {@link FilterRuleMetadata} to its corresponding rule
     * inputs to be used in the rule engine for rule evaluation.
     * </p>
     *
     * <p>
     * This method must never return a null map; an empty map indicates
     * non-existent inputs.
     * </p>
     */
    Map<String, RuleInput> translate(T filterRuleMetadata);

    /**
     * Determines if this translator is able to support the provided instance
     * of {@link FilterRuleMetadata}.
     */
    boolean support(Object filterRuleMetadata);
}
