/*
 * Exercises the rule engine. A MapRule checks each named fact against its RuleInput, and a true
 * result can then run an executor with the fact and the rule's metadata. The tests also check how
 * NullEvaluator wrappers settle a null value before the wrapped input judges it. Last, they check
 * how execute and executeUncheck pass on an exception thrown by an executor.
 */
package io.toro.martini.rengine;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RuleEngineTest {

    /**
     * RuleMetadata is a functional interface here; its single method supplies the rule name that
     * the executors read.
     */
    private static final RuleMetadata METADATA = () -> "big-orders";

    private static Map<String, Object> facts(Object amount, Object customer) {
        Map<String, Object> facts = new HashMap<>();
        facts.put("amount", amount);
        facts.put("customer", customer);
        return facts;
    }

    @Test
    void mapRuleEvaluatesFactsAndRunsItsExecutor() throws Exception {
        Map<String, RuleInput> inputs = new LinkedHashMap<>();
        // The LinkedHashMap keeps the inputs in insertion order, and each key names the fact its
        // input checks.
        inputs.put("amount", (IntRuleInput) value -> value > 100);
        inputs.put("customer", new PredicateRuleInput<>(name -> name.startsWith("A"), String.class));
        MapRule rule = new MapRule(inputs, METADATA, 1);

        assertThat(rule.evaluate(new DefaultFact(facts(150, "Anna")))).isTrue();
        assertThat(rule.evaluate(new DefaultFact(facts(50, "Anna")))).isFalse();
        assertThat(rule.evaluate(new DefaultFact(facts(150, "Boris")))).isFalse();
        // A String "150" under an int input makes the rule false instead of throwing, and a null
        // amount does the same.
        assertThat(rule.evaluate(new DefaultFact(facts("150", "Anna")))).isFalse();
        assertThat(rule.evaluate(new DefaultFact(facts(null, "Anna")))).isFalse();

        DefaultFact fact = new DefaultFact(facts(150, "Anna"));
        // On a true result, execute passes the fact and the metadata to the executor. Joining the
        // rule name with the customer fact gives the expected text.
        assertThat(RuleEngineEvaluationResult.createTrue(rule, fact).execute((f, m) -> m.getName() + ":" + f.get("customer"), () -> "none"))
                .isEqualTo("big-orders:Anna");
    }

    @Test
    void nullEvaluatorDecidesNullItself() {
        RuleInput<Integer> positive = (IntRuleInput) value -> value > 0;
        // acceptNull turns a null value into true and rejectNull turns it into false, whatever the
        // wrapped input would answer. A non-null value is still judged by the input, so -5 fails
        // even under acceptNull.
        assertThat(RuleInput.evaluate(null, NullEvaluator.acceptNull(positive))).isTrue();
        assertThat(RuleInput.evaluate(null, NullEvaluator.rejectNull(positive))).isFalse();
        assertThat(RuleInput.evaluate(5, NullEvaluator.rejectNull(positive))).isTrue();
        assertThat(RuleInput.evaluate(-5, NullEvaluator.acceptNull(positive))).isFalse();
    }

    @Test
    void executorFailuresAreRethrownOrWrapped() {
        EvaluationResult result = SimpleEvaluationResult.createTrue(METADATA, new DefaultFact());
        RuleExecutor<String> failing = (fact, metadata) -> {
            throw new IOException("disk");
        };
        // execute lets the executor's IOException through unchanged. executeUncheck wraps it in
        // ExecutionException with the IOException as cause, and returns a non-failing executor's
        // value as is.
        assertThatThrownBy(() -> result.execute(failing, () -> "none")).isInstanceOf(IOException.class);
        assertThatThrownBy(() -> result.executeUncheck(failing, () -> "none"))
                .isInstanceOf(ExecutionException.class).hasCauseInstanceOf(IOException.class);
        assertThat(result.executeUncheck((fact, metadata) -> metadata.getName(), () -> "none")).isEqualTo("big-orders");
    }
}
