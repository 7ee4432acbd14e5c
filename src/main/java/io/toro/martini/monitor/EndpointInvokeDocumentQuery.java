/*
 * Holds an immutable query over endpoint invocations, adding endpoint-name and endpoint-type term
 * sets to what InvokeDocumentQuery carries. Callers fill a Builder, using either whole-set setters
 * or single-term adders, and then call build(), which passes the builder to the constructor. The
 * constructor copies each builder set into a new insertion-ordered set and wraps it read-only, so
 * later builder changes do not reach a built query. A set that was never given becomes an empty
 * set instead of null.
 */
package io.toro.martini.monitor;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class EndpointInvokeDocumentQuery extends InvokeDocumentQuery {
    private final Set<Term> endpointName;
    private final Set<Term> endpointType;

    public EndpointInvokeDocumentQuery(Builder builder) {
        super(builder);
        // Copying before wrapping keeps the query separate from the builder's set, which the
        // builder can keep adding to after build().
        this.endpointName = builder.endpointName == null
                                ? Collections.emptySet()
                                : Collections.unmodifiableSet(new LinkedHashSet<>
                                                                      (builder.endpointName));
        this.endpointType = builder.endpointType == null
                                ? Collections.emptySet()
                                : Collections.unmodifiableSet(new LinkedHashSet<>
                                                                      (builder.endpointType));
    }

    public Set<Term> getEndpointName() {
        return endpointName;
    }

    public Set<Term> getEndpointType() {
        return endpointType;
    }

    public static class Builder extends InvokeDocumentQuery.Builder<Builder> {
        private Set<Term> endpointName;
        private Set<Term> endpointType;

        public Builder endpointName(Set<Term> endpointNameParam) {
            if (endpointNameParam == null) {
                return this;
            }

            // Replaces any terms gathered so far, including those added one by one; a null
            // argument leaves them as they are.
            this.endpointName = new LinkedHashSet<>(endpointNameParam);
            return this;
        }

        public Builder endpointName(Term endpointNameParam) {
            if (endpointNameParam == null) {
                return this;
            }

            if (this.endpointName == null) {
                this.endpointName = new LinkedHashSet<>();
            }

            this.endpointName.add(endpointNameParam);
            return this;
        }

        public Builder endpointType(Set<Term> endpointTypeParam) {
            if (endpointTypeParam == null) {
                return this;
            }

            this.endpointType = new LinkedHashSet<>(endpointTypeParam);
            return this;
        }

        public Builder endpointType(Term endpointTypeParam) {
            if (endpointTypeParam == null) {
                return this;
            }

            if (this.endpointType == null) {
                this.endpointType = new LinkedHashSet<>();
            }

            this.endpointType.add(endpointTypeParam);
            return this;
        }

        @Override
        public EndpointInvokeDocumentQuery build() {
            return new EndpointInvokeDocumentQuery(this);
        }
    }
}
