/*
 * Evaluation outcome holding metadata rather than a rule: when true it calls the executor directly
 * with the stored fact and metadata, otherwise returns the supplied default. Only createTrue
 * builds one, so results are always true.
 */
package io.toro.martini.rengine;

import java.util.function.Supplier;

public final class SimpleEvaluationResult implements EvaluationResult {

    private final boolean evalResult;
    private final RuleMetadata ruleMetadata;
    private final Fact fact;

    private SimpleEvaluationResult(boolean evalResult, RuleMetadata ruleMetadata, Fact fact) {
        this.evalResult = evalResult;
        this.ruleMetadata = ruleMetadata;
        this.fact = fact;
    }

    public static SimpleEvaluationResult createTrue(RuleMetadata ruleMetadata, Fact fact) {
        return new SimpleEvaluationResult(true, ruleMetadata, fact);
    }

    @Override
    public boolean evaluationResults() {
        return this.evalResult;
    }

    @Override
    public <T> T execute(final RuleExecutor<T> ruleExecutor, final Supplier<T> defaultValue) throws Exception {
        if (evalResult) {
            try {
                // No Rule is involved, so a rule's own execute is not consulted.
                return ruleExecutor.execute(this.fact, this.ruleMetadata);
            } catch (Exception e) {
                throw e;
            } catch (Throwable throwable) {
                // Errors and other throwables become a checked Exception; Exceptions are rethrown
                // unchanged.
                throw new Exception(throwable);
            }
        } else {
            // The supplier is called only for a false result.
            return defaultValue.get();
        }
    }

    @Override
    public <T> T executeUncheck(final RuleExecutor<T> ruleExecutor, final Supplier<T> defaultValue) {

        if (evalResult) {
            try {
                return ruleExecutor.execute(this.fact, this.ruleMetadata);
            } catch (Exception e) {
                // Only Exceptions are wrapped; Errors propagate as they are.
                throw new ExecutionException(e);
            }
        } else {
            return defaultValue.get();
        }
    }
}
