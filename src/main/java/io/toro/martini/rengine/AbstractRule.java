/*
 * Base for rules built from named inputs, optional metadata and a fixed priority; subclasses read
 * the inputs through getInputMap and decide how a fact is checked against them.
 */
package io.toro.martini.rengine;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public abstract class AbstractRule implements Rule{
    private final Map<String, RuleInput> inputMap;
    private final RuleMetadata ruleMetadata;
    private final int priority;

    public AbstractRule(Map<String, RuleInput> inputMap, RuleMetadata ruleMetadata, int priority) {
        // Stores a read-only view of the caller's map, so a null map fails here; metadata may
        // still be null.
        this.inputMap = Collections.unmodifiableMap(Objects.requireNonNull(inputMap, "inputMap is null"));
        this.ruleMetadata = ruleMetadata;
        this.priority = priority;
    }

    protected final Map<String, RuleInput> getInputMap() {
        return this.inputMap;
    }

    @Override
    public final int priority() {
        return this.priority;
    }

    @Override
    public RuleMetadata getRuleMetadata() {
        return this.ruleMetadata;
    }

}
