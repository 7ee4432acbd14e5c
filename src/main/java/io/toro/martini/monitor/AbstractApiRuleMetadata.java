/*
 * Holds the immutable fields shared by API monitoring rules and creates them through a self-typed
 * builder that subclasses extend. A subclass builder collects values, and its build method passes
 * the builder to the protected constructor, which checks the name and copies every field. The
 * Builder copy constructor reads all fields back out of an existing instance, so a rule can be
 * rebuilt with a few values changed. Equality and hashing cover all seven fields.
 */
package io.toro.martini.monitor;

import io.toro.martini.rengine.RuleMetadata;

import java.util.Objects;

public abstract class AbstractApiRuleMetadata implements RuleMetadata {
    private final long id;
    private final String name;
    private final String description;
    private final boolean enabled;
    private final int priority;
    private final String invokeService;
    private final FilterRuleMetadata filterRuleMetadata;

    /**
     * Rejects a null, empty or whitespace-only name; for example "  " trims to length 0. The
     * message mentions only null. Other fields are copied as given, so description, invokeService
     * and filterRuleMetadata may be null.
     */
    protected AbstractApiRuleMetadata(Builder builder) {
        if (builder.name == null || builder.name.trim().length() == 0) {
            throw new IllegalArgumentException("name should not be null");
        }

        this.name = builder.name;
        this.description = builder.description;
        this.filterRuleMetadata = builder.filterRuleMetadata;
        this.priority = builder.priority;
        this.invokeService = builder.invokeService;
        this.enabled = builder.enabled;
        this.id = builder.id;
    }

    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getPriority() {
        return priority;
    }

    public String getInvokeService() {
        return invokeService;
    }

    public FilterRuleMetadata getFilterRuleMetadata() {
        return filterRuleMetadata;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof AbstractApiRuleMetadata))
            return false;
        AbstractApiRuleMetadata that = (AbstractApiRuleMetadata) o;
        // name is compared directly because the constructor guarantees it is non-null, while the
        // nullable fields go through Objects.equals. With the instanceof test, instances of
        // different subclasses compare equal when all seven fields match.
        return id == that.id && enabled == that.enabled && priority == that.priority && name.equals(that.name)
                && Objects.equals(description, that.description) && Objects.equals(invokeService, that.invokeService)
                && Objects.equals(filterRuleMetadata, that.filterRuleMetadata);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, description, enabled, priority, invokeService, filterRuleMetadata);
    }

    /**
     * T is the concrete subclass builder. Each setter returns it through an unchecked cast, so
     * chained calls keep access to subclass setters, and the annotation covers those casts.
     */
    @SuppressWarnings("unchecked")
    public static abstract class Builder<T extends Builder<T>> {
        private long id;
        private final String name;
        private String description;
        private boolean enabled;
        private int priority;
        private String invokeService;
        private FilterRuleMetadata filterRuleMetadata;

        /**
         * Seeds every field, including the final name, from an existing rule, so only the changed
         * values need setting before build.
         */
        public Builder(AbstractApiRuleMetadata ruleMetadata) {
            this.name = ruleMetadata.name;
            this.id = ruleMetadata.id;
            this.description = ruleMetadata.description;
            this.enabled = ruleMetadata.enabled;
            this.priority = ruleMetadata.priority;
            this.invokeService = ruleMetadata.invokeService;
            this.filterRuleMetadata = ruleMetadata.filterRuleMetadata;
        }

        /**
         * Unset fields keep Java defaults: id 0, priority 0, disabled, and null description,
         * invokeService and filterRuleMetadata. The name is checked only when build reaches the
         * outer constructor.
         */
        public Builder(String name) {
            this.name = name;
        }

        public T id(long id) {
            this.id = id;
            return (T) this;
        }

        public T priority(int priority) {
            this.priority = priority;
            return (T) this;
        }

        public T enable() {
            this.enabled = true;
            return (T) this;
        }

        public T disable() {
            this.enabled = false;
            return (T) this;
        }

        public T description(String description) {
            this.description = description;
            return (T) this;
        }

        public T filterRuleMetadata(FilterRuleMetadata filterRuleMetadata) {
            this.filterRuleMetadata = filterRuleMetadata;
            return (T) this;
        }

        public T invokeService(String invokeService) {
            this.invokeService = invokeService;
            return (T) this;
        }

        public abstract AbstractApiRuleMetadata build();
    }
}
