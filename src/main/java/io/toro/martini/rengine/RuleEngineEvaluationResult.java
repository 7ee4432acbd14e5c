/*
 * Evaluation outcome that, when true, runs an executor through the stored rule with the stored
 * fact, and otherwise returns a supplied default. Only createTrue builds one, so every instance
 * holds a true result.
 */
package io.toro.martini.rengine;

import java.util.function.Supplier;

public final class RuleEngineEvaluationResult implements EvaluationResult {

    private final boolean evalResult;
    private final Rule rule;
    private final Fact fact;

    private RuleEngineEvaluationResult(boolean evalResult, Rule rule, Fact fact) {
        this.evalResult = evalResult;
        this.rule = rule;
        this.fact = fact;
    }

    public static RuleEngineEvaluationResult createTrue(Rule rule, Fact fact) {
        return new RuleEngineEvaluationResult(true, rule, fact);
    }

    @Override
    public boolean evaluationResults() {
        return this.evalResult;
    }

    @Override
    public <T> T execute(final RuleExecutor<T> ruleExecutor, final Supplier<T> defaultValue) throws Exception {
        if (evalResult) {
            try {
                // Goes through Rule.execute, so a rule that overrides it controls how the executor
                // is called.
                return rule.execute(this.fact, ruleExecutor);
            } catch (Exception e) {
                throw e;
            } catch (Throwable throwable) {
                // Errors and other non-Exception throwables are wrapped so the method keeps only
                // its checked Exception signature.
                throw new Exception(throwable);
            }
        } else {
            return defaultValue.get();
        }
    }

    @Override
    public <T> T executeUncheck(final RuleExecutor<T> ruleExecutor, final Supplier<T> defaultValue) {
        if (evalResult) {
            try {
                return rule.execute(this.fact, ruleExecutor);
            } catch (Exception e) {
                // Exceptions are wrapped in ExecutionException so callers need no throws clause;
                // Errors pass through unwrapped.
                throw new ExecutionException(e);
            }
        } else {
            return defaultValue.get();
        }
    }
}
