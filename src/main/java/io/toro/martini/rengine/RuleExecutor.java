/*
 * Action run with a fact and rule metadata once a rule fires; NO_OP does nothing and returns null.
 */
package io.toro.martini.rengine;

@FunctionalInterface
public interface RuleExecutor<R> {

    RuleExecutor NO_OP = (f, m) -> null;
    R execute(Fact fact, RuleMetadata metadata) throws Exception;

    default <V> RuleExecutor<V> andThen(final RuleExecutor<? extends V> after) {
        return (fact, metadata) -> {
            // The first executor's result is dropped; only the second one's value is returned, and
            // a failure in the first stops the second.
            this.execute(fact, metadata);
            return after.execute(fact, metadata);
        };
    }
}
