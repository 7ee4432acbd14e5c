/*
 * Pairs a package descriptor with the state the depended-on package must reach before the
 * dependent package may start. Both constructors go through the two-argument one, which rejects a
 * null descriptor, turns a null state into LOADED and refuses any state other than LOADED or
 * STARTED. Instances are immutable. Equality and hashing cover both fields, so the same package
 * required as LOADED and as STARTED counts as two distinct dependencies.
 */
package io.toro.martini.ipackage;

import java.util.Objects;

public final class PackageDependency {
    private final PackageDescriptor packageDescriptor;
    private final PackageState requiredStateOnStart;

    public PackageDependency(final PackageDescriptor packageDescriptor) {
        // Passing null selects the LOADED default in the other constructor.
        this(packageDescriptor, null);
    }

    public PackageDependency(final PackageDescriptor packageDescriptor, final PackageState requiredStateOnStart) {
        // valid values are LOADED state (e.g. loaded or started) or STARTED state (e.g. started)
        this.packageDescriptor = Objects.requireNonNull(packageDescriptor, "packageDescriptor is null");
        // default required state on start is LOADED
        PackageState state = requiredStateOnStart != null ? requiredStateOnStart: PackageState.LOADED;
        // Example: STARTING or START_FAILED fails here with IllegalArgumentException, even though
        // both are among the loaded states.
        if(!state.equals(PackageState.LOADED) && !state.equals(PackageState.STARTED)) {
            throw new IllegalArgumentException("Required state on start ["+state+"] for ["+packageDescriptor.getName()+"] is not allowed. Only allowed states are [LOADED, STARTED]");
        }
        this.requiredStateOnStart = state;
    }

    public PackageDescriptor getPackageDescriptor() {
        return packageDescriptor;
    }

    public PackageState getRequiredStateOnStart() {
        return requiredStateOnStart;
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageDescriptor, requiredStateOnStart);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PackageDependency that = (PackageDependency) obj;
        return Objects.equals(packageDescriptor, that.getPackageDescriptor()) &&
                Objects.equals(requiredStateOnStart, that.getRequiredStateOnStart());
    }

    @Override
    public String toString() {
        // packageDescriptor is never null after construction, so the explicit toString call cannot
        // throw.
        return "PackageDependency [packageDescriptor="+packageDescriptor.toString()+
                ", requiredStateOnStart="+requiredStateOnStart + ']';
    }
}
