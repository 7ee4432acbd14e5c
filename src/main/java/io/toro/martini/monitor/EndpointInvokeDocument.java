/*
 * Describes one endpoint invocation, adding an endpoint name and type to the fields InvokeDocument
 * holds. The builder takes both strings along with the package and service names, or copies them
 * from an existing document for rebuilding. build passes the builder to the private constructor,
 * which validates the values before storing them. Equality and hashing add the two strings to the
 * parent's result.
 */
package io.toro.martini.monitor;

import java.util.Objects;

public final class EndpointInvokeDocument extends InvokeDocument {
    private final String endpointName;
    private final String endpointType;

    /**
     * The parent constructor runs first with the same builder, so its checks apply before these.
     * Both strings must be non-null and non-empty; whitespace such as " " passes because the
     * length is taken without trimming.
     */
    private EndpointInvokeDocument(Builder builder) {
        super(builder);

        if (builder.endpointName == null || builder.endpointName.length() <= 0) {
            throw new IllegalArgumentException("Endpoint name is null or empty");
        }

        if (builder.endpointType == null || builder.endpointType.length() <= 0) {
            throw new IllegalArgumentException("Endpoint Type is null or empty");
        }

        this.endpointName = builder.endpointName;
        this.endpointType = builder.endpointType;
    }

    public String getEndpointName() {
        return endpointName;
    }

    public String getEndpointType() {
        return endpointType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof EndpointInvokeDocument))
            return false;
        if (!super.equals(o))
            return false;
        EndpointInvokeDocument that = (EndpointInvokeDocument) o;
        // The strings are compared directly because the constructor rejected null for both fields.
        return endpointName.equals(that.endpointName) && endpointType.equals(that.endpointType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), endpointName, endpointType);
    }

    public static class Builder extends InvokeDocument.Builder<Builder> {
        private String endpointName;
        private String endpointType;

        public Builder(String packageName, String serviceName, String endpointName, String endpointType) {
            super(packageName, serviceName);
            this.endpointName = endpointName;
            this.endpointType = endpointType;
        }

        public Builder(EndpointInvokeDocument document) {
            super(document);
            this.endpointName = document.endpointName;
            this.endpointType = document.endpointType;
        }

        public String getEndpointName() {
            return endpointName;
        }

        public String getEndpointType() {
            return endpointType;
        }

        @Override
        public EndpointInvokeDocument build() {
            return new EndpointInvokeDocument(this);
        }
    }
}
