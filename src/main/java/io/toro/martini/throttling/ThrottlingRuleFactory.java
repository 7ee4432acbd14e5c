/*
 * Builds a ThrottlingRule from its metadata by translating the metadata's filter settings into a
 * map of rule inputs and asking the RateLimitProvider for a rate-limit algorithm. apply is the
 * entry point; it hands those pieces, with the metadata's priority, to createThrottlingRule, which
 * does nothing but call the constructor.
 */
package io.toro.martini.throttling;

import com.google.common.annotations.VisibleForTesting;

import io.toro.martini.monitor.FilterRuleMetadata;
import io.toro.martini.monitor.FilterRuleMetadataTranslator;
import io.toro.martini.rengine.RuleFactory;
import io.toro.martini.rengine.RuleInput;

import java.util.Map;
import java.util.Objects;

final class ThrottlingRuleFactory implements RuleFactory<ThrottlingRuleMetadata, ThrottlingRule> {

  private final FilterRuleMetadataTranslator<FilterRuleMetadata> filterRuleMetadataTranslator;
  private final RateLimitProvider rateLimitProvider;

  /**
   * Both collaborators are required; a null argument fails at construction with a
   * NullPointerException naming the parameter, so apply never has to check them.
   */
  ThrottlingRuleFactory(FilterRuleMetadataTranslator<FilterRuleMetadata> filterRuleMetadataTranslator,
                        RateLimitProvider rateLimitProvider) {
    this.filterRuleMetadataTranslator = Objects.requireNonNull(filterRuleMetadataTranslator,
        "filterRuleMetadataTranslator is null");
    this.rateLimitProvider = Objects.requireNonNull(rateLimitProvider, "rateLimitProvider is null");
  }

  @Override
  public ThrottlingRule apply(ThrottlingRuleMetadata throttlingRuleMetadata) {
    Map<String, RuleInput> filterMap = filterRuleMetadataTranslator.translate(throttlingRuleMetadata.getFilterRuleMetadata());
    RateLimitAlgorithm rateLimitAlgorithm = rateLimitProvider.create(throttlingRuleMetadata);
    // A null algorithm from the provider is replaced by ALWAYS_TRUE, so the built rule never
    // receives a null algorithm.
    if (rateLimitAlgorithm == null) {
      rateLimitAlgorithm = RateLimitAlgorithm.ALWAYS_TRUE;
    }
    return createThrottlingRule(filterMap, throttlingRuleMetadata, throttlingRuleMetadata.getPriority(), rateLimitAlgorithm);
  }

  /**
   * Kept apart from apply and package-visible so the construction step can be exercised or
   * overridden on its own in tests.
   */
  @VisibleForTesting
  ThrottlingRule createThrottlingRule(Map<String, RuleInput> filterMap,
                                      ThrottlingRuleMetadata ruleMetadata,
                                      int priority,
                                      RateLimitAlgorithm rateLimitAlgorithm) {
    return new ThrottlingRule(filterMap, ruleMetadata, priority, rateLimitAlgorithm);
  }
}
