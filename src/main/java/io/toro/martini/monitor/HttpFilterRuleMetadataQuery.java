/*
 * Extends FilterRuleMetadataQuery with a set of watched URL patterns, built through a Builder
 * whose build() passes itself to the private constructor. The constructor copies the patterns into
 * an insertion-ordered set and wraps it read-only, and turns a missing set into an empty one.
 */
package io.toro.martini.monitor;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The HTTP-specific implementation of {@link FilterRuleMetadataQuery}.
 *
 */
public final class HttpFilterRuleMetadataQuery extends FilterRuleMetadataQuery {
    private final Set<String> watchedUrlPatterns;

    private HttpFilterRuleMetadataQuery(HttpFilterRuleMetadataQuery.Builder builder) {
        super(builder);
        this.watchedUrlPatterns = builder.watchedUrlPatterns == null
                ? Collections.emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<>
                        (builder.watchedUrlPatterns));
    }

    public Set<String> getWatchedUrlPatterns() {
        return watchedUrlPatterns;
    }

    /**
     * Equality needs the same concrete class, equal base-query state through super.equals, and
     * equal pattern sets; hashCode combines the same parts so equal queries hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        HttpFilterRuleMetadataQuery that = (HttpFilterRuleMetadataQuery) o;
        return Objects.equals(watchedUrlPatterns, that.watchedUrlPatterns);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), watchedUrlPatterns);
    }

    public static class Builder extends FilterRuleMetadataQuery.Builder<Builder> {
        private Set<String> watchedUrlPatterns;

        public Builder watchedUrlPatterns(Set<String> watchedUrlPatterns) {
            // Null keeps any patterns set earlier; otherwise the given set replaces them.
            if (watchedUrlPatterns == null) {
                return this;
            }

            this.watchedUrlPatterns = new LinkedHashSet<>(watchedUrlPatterns);
            return this;
        }

        @Override
        public HttpFilterRuleMetadataQuery build() {
            return new HttpFilterRuleMetadataQuery(this);
        }
    }
}
