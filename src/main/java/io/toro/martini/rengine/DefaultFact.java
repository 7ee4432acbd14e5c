/*
 * Fact backed by a read-only view of a map of named values; the no-argument form holds no values.
 */
package io.toro.martini.rengine;

import java.util.Collections;
import java.util.Map;

public class DefaultFact implements Fact{

    private final Map<String, Object> facts;
    public DefaultFact() {
        this.facts = Collections.emptyMap();
    }

    public DefaultFact(final Map<String, Object> facts) {
        // A null map throws here rather than at the first lookup.
        this.facts = Collections.unmodifiableMap(facts);
    }

    @Override
    public Map<String, Object> getFacts() {
        return facts;
    }

    @Override
    public Object get(final String key) {
        return getFacts().get(key);
    }

}
