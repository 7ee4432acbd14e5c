/*
 * Combines several filter translators into one. It supports an object only if every member
 * supports it, and it translates by merging each member's output into one map. With an empty list,
 * support returns true and translate returns an empty map.
 */
package io.toro.martini.monitor;

import io.toro.martini.rengine.RuleInput;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CompositeFilterRuleMetadataTranslator implements FilterRuleMetadataTranslator<FilterRuleMetadata> {
    private final List<FilterRuleMetadataTranslator> filterRuleMetadataTranslators;

    public CompositeFilterRuleMetadataTranslator(List<FilterRuleMetadataTranslator> filterRuleMetadataTranslators) {
        this.filterRuleMetadataTranslators = filterRuleMetadataTranslators;
    }

    @Override
    public boolean support(Object obj) {
        for (FilterRuleMetadataTranslator filterRuleMetadataTranslator : filterRuleMetadataTranslators) {
            if (!filterRuleMetadataTranslator.support(obj)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public Map<String, RuleInput> translate(FilterRuleMetadata metadata) {
        Map<String, RuleInput> ruleInputMap = new HashMap<>();
        for (FilterRuleMetadataTranslator filterRuleMetadataTranslator : filterRuleMetadataTranslators) {
            // Members run in list order, so when two produce the same key, the later member's
            // RuleInput wins.
            ruleInputMap.putAll(filterRuleMetadataTranslator.translate(metadata));
        }
        return ruleInputMap;
    }
}
