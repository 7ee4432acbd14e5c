/*
 * Extends a service descriptor with the non-null location of the file defining the service.
 * Equality and hashing are inherited, so the location is ignored when comparing two file
 * descriptors.
 */
package io.toro.martini.ipackage;

import io.toro.martini.ipackage.fs.PackagePath;

import java.util.Objects;

public final class ServiceFileDescriptor extends ServiceDescriptor {

    private final PackagePath location;

    ServiceFileDescriptor(String type, String namespace, PackagePath serviceLocation) {
        super(type, namespace);
        this.location = Objects.requireNonNull(serviceLocation, "ServiceLocation is null");
    }

    /**
     * @return the location of the service file.
     */
    public PackagePath getLocation() {
        return this.location;
    }
}
