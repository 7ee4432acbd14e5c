package io.toro.martini.rengine;

import java.util.function.Supplier;

/**
 * The outcome of evaluating a fact: when it is true, the rule's executor can be run on the fact.
 */
public interface EvaluationResult {

    boolean evaluationResults();

    <T> T execute(RuleExecutor<T> ruleExecutor, Supplier<T> defaultValue) throws Exception;

    <T> T executeUncheck(RuleExecutor<T> ruleExecutor, Supplier<T> defaultValue);
}
