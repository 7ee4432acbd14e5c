package io.toro.martini.ipackage;

import java.util.Objects;

/**
 * Descriptor for a Martini Service
 */
public class ServiceDescriptor {
    private final String namespace;
    private final String type;

    /**
     * Both parts must be non-empty; their content is not checked, so either may hold a colon.
     */
    public ServiceDescriptor(String type, String namespace) {
        if(namespace == null || namespace.length() <= 0) {
            throw new IllegalArgumentException("namespace is empty");
        }
        if(type == null || type.length() <= 0) {
            throw new IllegalArgumentException("type is empty");
        }
        this.namespace = namespace;
        this.type = type;
    }

    /**
     * @return the namespace of this descriptor
     */
    public String getNamespace() {
        return namespace;
    }

    public String getType() {
        return type;
    }

    /**
     * Creates a {@code ServiceDescriptor} given a configuration property
     * service definition
     * @param text as a colon-separated string defining the service type and the service namespace
     * @return a new ServiceDescriptor with the type and namespace defined in the text
     */
    public static ServiceDescriptor from(String text) {
        // Splits at the first colon: "a:b:c" gives type "a" and namespace "b:c". A leading or
        // trailing colon leaves an empty part, which the constructor rejects.
        if(text == null || !text.contains(":")) {
            throw new IllegalArgumentException("Expecting a string in the form of 'type:namespace'");
        }
        int i = text.indexOf(":");
        String type = text.substring(0, i);
        String namespace = text.substring(i+1);
        return new ServiceDescriptor(type, namespace);
    }

    /**
     * Gives the "type:namespace" form that from() parses, so from(d.id()) equals d when the type
     * has no colon.
     */
    public String id() {
        return type + ":" + namespace;
    }

    /**
     * getClass() is compared, so a ServiceFileDescriptor never equals a plain ServiceDescriptor
     * with the same type and namespace.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ServiceDescriptor that = (ServiceDescriptor) o;
        return Objects.equals(namespace, that.namespace) &&
                Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, type);
    }
}
