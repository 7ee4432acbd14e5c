/*
 * Rule-engine rule that applies to throttling facts and charges each execution against a
 * rate-limit algorithm before handing off to MapRule's execution. The metadata given to the
 * constructor is a ThrottlingRuleMetadata, which getRuleMetadata casts back to that type.
 */
package io.toro.martini.throttling;

import io.toro.martini.rengine.Fact;
import io.toro.martini.rengine.MapRule;
import io.toro.martini.rengine.RuleExecutor;
import io.toro.martini.rengine.RuleInput;

import java.util.Map;

final class ThrottlingRule extends MapRule {

    private final RateLimitAlgorithm rateLimitAlgorithm;

    public ThrottlingRule(Map<String, RuleInput> filterMap,
                          ThrottlingRuleMetadata ruleMetadata,
                          int priority,
                          RateLimitAlgorithm rateLimitAlgorithm) {
        super(filterMap, ruleMetadata, priority);
        this.rateLimitAlgorithm = rateLimitAlgorithm;
    }

    @Override
    public boolean support(Class<? extends Fact> factClass) {
        // Matches ThrottlingFact and any of its subclasses.
        return ThrottlingFact.class.isAssignableFrom(factClass);
    }

    @Override
    public ThrottlingRuleMetadata getRuleMetadata() {
        return (ThrottlingRuleMetadata) super.getRuleMetadata();
    }

    /**
     * Delegates to the algorithm's resetLimit and is visible only within the package.
     */
    void reset() {
        rateLimitAlgorithm.resetLimit();
    }

    @Override
    public <T> T execute(Fact fact, RuleExecutor<T> executor) throws Exception {
        ThrottlingFact throttlingFact = (ThrottlingFact) fact;
        // Tokens are consumed first, so if consume throws, the executor never runs. A fact that is
        // not a ThrottlingFact fails the cast above.
        rateLimitAlgorithm.consume(throttlingFact.getTokenToConsume());
        return super.execute(fact, executor);
    }
}
