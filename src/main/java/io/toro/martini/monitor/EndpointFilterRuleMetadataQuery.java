/*
 * Extends the filter metadata query with sets of endpoint names and endpoint types to watch. The
 * builder copies each set it receives, and the constructor copies again into unmodifiable sets. An
 * unset value becomes an empty set, so the getters never return null. Equality and hashing combine
 * the parent's result with the two sets.
 */
package io.toro.martini.monitor;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public final class EndpointFilterRuleMetadataQuery extends FilterRuleMetadataQuery {
    private final Set<String> watchedEndpointNames;
    private final Set<String> watchedEndpointTypes;

    /**
     * The parent constructor runs first with the same builder, so its fields are set before these
     * two. The copies keep later changes to the builder from reaching a built query.
     */
    private EndpointFilterRuleMetadataQuery(Builder builder) {
        super(builder);

        this.watchedEndpointNames = builder.watchedEndpointNames == null ? Collections.emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<>(builder.watchedEndpointNames));
        this.watchedEndpointTypes = builder.watchedEndpointTypes == null ? Collections.emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<>(builder.watchedEndpointTypes));
    }

    public Set<String> getWatchedEndpointNames() {
        return watchedEndpointNames;
    }

    public Set<String> getWatchedEndpointTypes() {
        return watchedEndpointTypes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        EndpointFilterRuleMetadataQuery that = (EndpointFilterRuleMetadataQuery) o;
        return Objects.equals(watchedEndpointNames, that.watchedEndpointNames)
                && Objects.equals(watchedEndpointTypes, that.watchedEndpointTypes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), watchedEndpointNames, watchedEndpointTypes);
    }

    public static class Builder extends FilterRuleMetadataQuery.Builder<Builder> {
        private Set<String> watchedEndpointNames;
        private Set<String> watchedEndpointTypes;

        /**
         * A null argument is ignored and keeps any set passed earlier. An empty set is stored and
         * ends up as an empty set after build, just as if the method were never called.
         */
        public Builder watchedEndpointNames(Set<String> watchedEndpointNames) {
            if (watchedEndpointNames == null) {
                return this;
            }

            this.watchedEndpointNames = new LinkedHashSet<>(watchedEndpointNames);
            return this;
        }

        public Builder watchedEndpointTypes(Set<String> watchedEndpointTypes) {
            if (watchedEndpointTypes == null) {
                return this;
            }

            this.watchedEndpointTypes = new LinkedHashSet<>(watchedEndpointTypes);
            return this;
        }

        @Override
        public EndpointFilterRuleMetadataQuery build() {
            return new EndpointFilterRuleMetadataQuery(this);
        }
    }
}
