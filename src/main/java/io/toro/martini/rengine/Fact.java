/*
 * Named values that rules read by key; iterating a fact walks the entries of its map.
 */
package io.toro.martini.rengine;

import java.util.Iterator;
import java.util.Map;

public interface Fact
        extends Iterable<Map.Entry<String, Object>> {

    @Override
    default Iterator<Map.Entry<String, Object>> iterator() {
        // Iteration order is whatever the backing map's entry set gives.
        return getFacts().entrySet().iterator();
    }

    Map<String, Object> getFacts();

    default Object get(final String key) {
        return getFacts().get(key);
    }

}
