/*
 * Creates a MonitorRule from its metadata by passing the metadata's filter part through the
 * injected translator, which yields the rule inputs keyed by string.
 */
package io.toro.martini.monitor;

import io.toro.martini.rengine.RuleFactory;
import io.toro.martini.rengine.RuleInput;

import java.util.Map;

/**
 * An implementation of {@link RuleFactory}
 */
final class MonitorRuleFactory implements RuleFactory<MonitorRuleMetadata, MonitorRule> {

    private final FilterRuleMetadataTranslator<FilterRuleMetadata> translator;

    public MonitorRuleFactory(final FilterRuleMetadataTranslator<FilterRuleMetadata> translator) {
        this.translator = translator;
    }

    @Override
    public MonitorRule apply(final MonitorRuleMetadata monitorRuleMetadata) {
        final Map<String, RuleInput> ruleInputMap = translator.translate(monitorRuleMetadata.getFilterRuleMetadata());

        // The rule also keeps the full metadata and takes its priority from it.
        return new MonitorRule(ruleInputMap, monitorRuleMetadata, monitorRuleMetadata.getPriority());
    }
}
