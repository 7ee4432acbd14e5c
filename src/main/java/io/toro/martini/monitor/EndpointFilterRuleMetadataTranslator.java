/*
 * Turns endpoint filter metadata into rule inputs keyed by field name: an invokeKind of
 * "endpoint", plus the watched endpoint names and types when those sets are non-empty.
 */
package io.toro.martini.monitor;

import io.toro.martini.rengine.CollectionRuleInput;
import io.toro.martini.rengine.NullEvaluator;
import io.toro.martini.rengine.ObjectRuleInput;
import io.toro.martini.rengine.RuleInput;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class EndpointFilterRuleMetadataTranslator
        implements FilterRuleMetadataTranslator<EndpointFilterRuleMetadata> {
    /**
     * Accepts null and the exact EndpointFilterRuleMetadata class only; a subclass instance is
     * rejected because the classes are compared with ==.
     */
    @Override
    public boolean support(Object obj) {
        if (obj == null)
            return true;
        else
            return EndpointFilterRuleMetadata.class == obj.getClass();
    }

    @Override
    public Map<String, RuleInput> translate(EndpointFilterRuleMetadata metadata) {
        Map<String, RuleInput> rulesMap = new HashMap<>();
        if (metadata == null)
            return rulesMap;

        Set<String> endpointNames = metadata.getWatchedEndpointNames();
        Set<String> endpointTypes = metadata.getWatchedEndpointTypes();

        rulesMap.put("invokeKind", new ObjectRuleInput("endpoint"));
        // An empty set adds no entry at all. For example, names {"a"} and no types produce only
        // invokeKind and endpointName.
        if (!endpointNames.isEmpty()) {
            rulesMap.put("endpointName", NullEvaluator.acceptNull(new CollectionRuleInput(endpointNames)));
        }
        if (!endpointTypes.isEmpty()) {
            rulesMap.put("endpointType", NullEvaluator.acceptNull(new CollectionRuleInput(endpointTypes)));
        }
        return rulesMap;
    }
}
