/*
 * Routes each filter metadata object to the first translator in the list whose support accepts it.
 * support reports whether any translator does, and translate hands the whole job to that one
 * translator.
 */
package io.toro.martini.monitor;

import io.toro.martini.rengine.RuleInput;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class DelegatingFilterTranslator implements FilterRuleMetadataTranslator<FilterRuleMetadata> {
    private final List<FilterRuleMetadataTranslator> translators;

    public DelegatingFilterTranslator(List<FilterRuleMetadataTranslator> translators) {
        this.translators = translators;
    }

    @Override
    public boolean support(Object obj) {
        return getSupportedTranslator(obj).isPresent();
    }

    @Override
    public Map<String, RuleInput> translate(FilterRuleMetadata metadata) {
        // A null metadata goes to the first translator that accepts null, such as the endpoint
        // translator. When no translator accepts it, the message prints the class as null.
        return getSupportedTranslator(metadata)
                .orElseThrow(() -> new IllegalArgumentException(
                        "FilterRuleMetadata class [" + (metadata == null ? null : metadata.getClass())
                                + "] is not supported"))
                .translate(metadata);
    }

    private Optional<FilterRuleMetadataTranslator> getSupportedTranslator(Object obj) {
        for (FilterRuleMetadataTranslator t : translators) {
            if (t.support(obj)) {
                return Optional.of(t);
            }
        }

        return Optional.empty();
    }
}
