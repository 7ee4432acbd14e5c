package io.toro.martini.rengine;

import java.io.Serializable;
import java.util.Comparator;

public interface Rule
        extends Serializable, Comparable<Rule> {

    /**
     * Ascending priority, the same order as compareTo.
     */
    Comparator<Rule> PRIORITY_COMPARATOR = Comparator.comparingInt(t -> t.priority());

    /**
     * Indicate whether this rule supports evaluating the given fact type or not.
     *
     * @param factClass the fact type
     * @return true if this rule supports evaluating the given fact type, false otherwise.
     */
    boolean support(Class<? extends Fact> factClass);

    /**
     * Evaluate a fact with this rule.
     *
     * @param fact the fact to evaluate
     * @return true if this rule evaluates to true, false otherwise
     */
    boolean evaluate(Fact fact);

    RuleMetadata getRuleMetadata();

    /**
     * Execute when the rule is triggered.
     *
     *
     * @param fact the fact will pass into executor function
     * @param executor the executor function
     * @param <T> the return of the executor function
     * @return the element of type T
     * @throws Exception
     */
   default <T> T execute(final Fact fact, final RuleExecutor<T> executor) throws Exception {
       // Passes the fact and this rule's metadata to the executor; its exceptions propagate
       // unchanged.
       return executor.execute(fact, this.getRuleMetadata());
   }

    /**
     * Return the priority of the current rule.
     *
     * @return the priority of this rule
     */
    default int priority() {
        // Highest int, so rules without an explicit priority sort last in ascending order.
        return Integer.MAX_VALUE;
    }

    /**
     * Compare rule priority with the specified rule for order.
     *
     * @param o the rule to be compared
     * @return a negative integer, zero, or a positive integer as this rule priority
     *         is less than, equal to, or greater than the specified rule priority.
     */
    @Override
    default int compareTo(final Rule o) {
        // Integer.compare avoids the overflow a subtraction would hit, e.g. MAX_VALUE minus a
        // negative priority.
        return Integer.compare(this.priority(), o.priority());
    }

    /**
     * Both constants support every fact type and have null metadata, so executors run with them
     * receive null metadata.
     */
    Rule ALWAYS_TRUE = new Rule() {
        @Override
        public boolean support(Class<? extends Fact> factClass) {
            return true;
        }

        @Override
        public boolean evaluate(final Fact factsMap) {
            return true;
        }

        @Override
        public RuleMetadata getRuleMetadata() {
            return null;
        }

    };

    Rule ALWAYS_FALSE = new Rule() {
        @Override
        public boolean support(Class<? extends Fact> factClass) {
            return true;
        }

        @Override
        public boolean evaluate(final Fact factsMap) {
            return false;
        }

        @Override
        public RuleMetadata getRuleMetadata() {
            return null;
        }
    };

}
