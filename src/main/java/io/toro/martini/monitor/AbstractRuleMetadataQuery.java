/*
 * Builds a rule-metadata query as an unmodifiable map from field keys to criteria. A subclass
 * builder gathers sets of accepted ids, names, descriptions and invoke services, an enabled flag,
 * a priority range and a nested filter query. Its build passes the builder plus any extra entries
 * to the protected constructor. The typed getters read back from that map, so getQueryMap and the
 * getters report the same values, and two queries of the same class are equal when their maps are.
 */
package io.toro.martini.monitor;

import io.toro.martini.rengine.RuleMetadataQuery;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class AbstractRuleMetadataQuery implements RuleMetadataQuery {
    /**
     * These keys name the base entries of the query map; an extra entry that reuses one of them
     * replaces the base value.
     */
    public static String KEY_ID = "id";
    public static String KEY_NAME = "name";
    public static String KEY_DESCRIPTION = "description";
    public static String KEY_INVOKE_SERVICE = "invokeService";
    public static String KEY_PRIORITY = "priority";
    public static String KEY_ENABLED = "enabled";
    public static String KEY_FILTER_RULE_METADATA = "filterRuleMetadata";

    private final Map<String, Object> queryMap;

    /**
     * Every base key is always present and holds null when its builder field was never set. Extra
     * entries are added last, so on a key clash they win; for example, an extra "priority" entry
     * overrides builder.priority. The map is wrapped once filled, so callers cannot modify it.
     */
    protected AbstractRuleMetadataQuery(Builder builder, Map<String, Object> otherQueryMap) {
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put(KEY_ID, builder.id);
        queryMap.put(KEY_NAME, builder.name);
        queryMap.put(KEY_DESCRIPTION, builder.description);
        queryMap.put(KEY_INVOKE_SERVICE, builder.invokeService);
        queryMap.put(KEY_PRIORITY, builder.priority);
        queryMap.put(KEY_ENABLED, builder.enabled);
        queryMap.put(KEY_FILTER_RULE_METADATA, builder.filterRuleMetadata);
        queryMap.putAll(otherQueryMap);
        this.queryMap = Collections.unmodifiableMap(queryMap);
    }

    @Override
    public Map<String, Object> getQueryMap() {
        return queryMap;
    }

    /**
     * The raw Set.class lookup is narrowed to Set<Long> without a check, so the element type
     * depends on what was stored under the key.
     */
    public Set<Long> getId() {
        return get(KEY_ID, Set.class, null);
    }

    public Set<String> getName() {
        return get(KEY_NAME, Set.class, null);
    }

    public Set<String> getDescription() {
        return get(KEY_DESCRIPTION, Set.class, null);
    }

    public Set<String> getInvokeService() {
        return get(KEY_INVOKE_SERVICE, Set.class, null);
    }

    public Range<Integer> getPriority() {
        return get(KEY_PRIORITY, Range.class, null);
    }

    public Boolean getEnabled() {
        // null means the query leaves the enabled state open, because the builder field stays null
        // unless enabled() or disabled() is called.
        return get(KEY_ENABLED, Boolean.class, null);
    }

    public FilterRuleMetadataQuery getFilterRuleMetadata() {
        return get(KEY_FILTER_RULE_METADATA, FilterRuleMetadataQuery.class, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass rather than using instanceof keeps queries of different subclasses
        // unequal even when their maps match.
        if (o == null || getClass() != o.getClass())
            return false;
        AbstractRuleMetadataQuery that = (AbstractRuleMetadataQuery) o;
        return Objects.equals(queryMap, that.queryMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(queryMap);
    }

    @SuppressWarnings("unchecked")
    public static abstract class Builder<T extends Builder<T>> {
        private Set<Long> id;
        private Set<String> name;
        private Set<String> description;
        private Set<String> invokeService;
        private Boolean enabled;
        private Range<Integer> priority;
        private FilterRuleMetadataQuery filterRuleMetadata;

        /**
         * A null argument leaves any earlier value in place. Otherwise the set is copied in
         * insertion order, so later changes to the caller's set do not reach the builder. name,
         * description and invokeService behave the same way.
         */
        public T id(Set<Long> id) {
            if (id == null) {
                return self();
            }

            this.id = new LinkedHashSet<>(id);
            return self();
        }

        public T name(Set<String> name) {
            if (name == null) {
                return self();
            }

            this.name = new LinkedHashSet<>(name);
            return self();
        }

        public T description(Set<String> description) {
            if (description == null) {
                return self();
            }

            this.description = new LinkedHashSet<>(description);
            return self();
        }

        public T invokeService(Set<String> invokeService) {
            if (invokeService == null) {
                return self();
            }

            this.invokeService = new LinkedHashSet<>(invokeService);
            return self();
        }

        public T enabled() {
            this.enabled = true;
            return self();
        }

        public T disabled() {
            this.enabled = false;
            return self();
        }

        /**
         * Unlike the set setters, passing null here clears an earlier range.
         */
        public T priority(Range<Integer> priority) {
            this.priority = priority;
            return self();
        }

        public T filterRuleMetadata(FilterRuleMetadataQuery filterRuleMetadata) {
            this.filterRuleMetadata = filterRuleMetadata;
            return self();
        }

        public abstract T self();

        public abstract AbstractRuleMetadataQuery build();
    }
}
