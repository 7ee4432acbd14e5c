package io.toro.martini.ipackage.exception;

import io.toro.martini.ipackage.PackageDependency;
import io.toro.martini.ipackage.PackageDescriptor;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Reports a dependent package whose direct, and optionally transitive, dependencies are not
 * satisfied; getMessage() is built on each call from the stored fields.
 */
public class UnsatisfiedPackageDependencyException extends PackageRuntimeException {

    private final String reason;
    private final Set<PackageDependency> unsatisfiedDependencies;
    private final Set<PackageDependency> unsatisfiedTransitiveDependencies;
    private final PackageDescriptor dependentPackage;

    /**
     * Constructor
     *
     * @param dependentPackage
     *            the package which requires the missing dependency
     * @param unsatisfiedDependencies
     *            the required dependencies that were not satisfied
     * @param reason
     *            the reason why the dependencies are not satisfied
     */
    public UnsatisfiedPackageDependencyException(PackageDescriptor dependentPackage,
                                                 Set<PackageDependency> unsatisfiedDependencies, String reason) {
        // No transitive dependencies are given; the null becomes an empty set.
        this(dependentPackage, unsatisfiedDependencies, null, reason);
    }

    /**
     * Constructor
     *
     * @param dependingPackage
     *            the package which requires the missing dependency
     * @param unsatisfiedDependencies
     *            the required dependencies that were not satisfied
     * @param unsatisfiedTransitiveDependencies
     *            some packages had unsatisfied dependencies that were actually
     *            transitive dependencies of the failed
     *            {@code dependingPackage}
     * @param reason
     *            the reason why the dependencies are not satisfied
     */
    public UnsatisfiedPackageDependencyException(PackageDescriptor dependingPackage,
                                                 Set<PackageDependency> unsatisfiedDependencies,
                                                 Set<PackageDependency> unsatisfiedTransitiveDependencies, String reason) {
        // Only the dependent package is mandatory. Null dependency sets become empty sets, and
        // given ones are copied in their iteration order.
        this.dependentPackage = Objects.requireNonNull(dependingPackage, "dependentPackage is null");
        this.unsatisfiedDependencies = unsatisfiedDependencies == null ? Collections.emptySet()
                : new LinkedHashSet<>(unsatisfiedDependencies);
        this.unsatisfiedTransitiveDependencies = unsatisfiedTransitiveDependencies == null ? Collections.emptySet()
                : new LinkedHashSet<>(unsatisfiedTransitiveDependencies);
        // May be null; getMessage() then ends with "Reason: null".
        this.reason = reason;
    }

    /**
     * Getter of the missing dependency
     *
     * @return the missing dependencies
     */
    public final Set<PackageDependency> getUnsatisfiedDependencies() {
        return Collections.unmodifiableSet(unsatisfiedDependencies);
    }

    /**
     * Never null: empty when none were given.
     */
    public final Set<PackageDependency> getUnsatisfiedTransitiveDependencies() {
        return Collections.unmodifiableSet(unsatisfiedTransitiveDependencies);
    }

    /**
     * Getter of the inverse/dependent package. Inverse because it's the package
     * that depends on the missing {@link #getUnsatisfiedDependencies()}
     *
     * @return The dependent package
     */
    public final PackageDescriptor getDependentPackage() {
        return dependentPackage;
    }

    @Override
    public String getMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append("Martini Package [");
        sb.append(dependentPackage.getName());
        sb.append("] ");
        sb.append("has the following unsatisfied dependencies: ");
        appendDependencies(sb, unsatisfiedDependencies);

        // The direct list is printed even when empty, leaving nothing after the colon; the
        // transitive section appears only when non-empty.
        if (!unsatisfiedTransitiveDependencies.isEmpty()) {
            sb.append("\nAnd transitive dependencies: ");
            appendDependencies(sb, unsatisfiedTransitiveDependencies);
        }

        sb.append("\nReason: ");
        sb.append(reason);
        return sb.toString();
    }

    /**
     * The parameter shadows the field of the same name, so the passed set is what gets printed.
     * Each dependency's descriptor is read directly and must be non-null. Example entry:
     * "[marketplaceId: m, name: n, version: 1, requiredState: S]", with entries joined by ", ".
     */
    private void appendDependencies(StringBuilder sb, Set<PackageDependency> unsatisfiedDependencies) {
        Iterator<PackageDependency> depsIterator = unsatisfiedDependencies.iterator();
        while (depsIterator.hasNext()) {
            PackageDependency expected = depsIterator.next();
            sb.append("[");
            sb.append("marketplaceId: ");
            sb.append(expected.getPackageDescriptor().getMarketPlaceId());
            sb.append(", ");
            sb.append("name: ");
            sb.append(expected.getPackageDescriptor().getName());
            sb.append(", ");
            sb.append("version: ");
            sb.append(expected.getPackageDescriptor().getVersion());
            sb.append(", ");
            sb.append("requiredState: ");
            sb.append(expected.getRequiredStateOnStart());
            sb.append("]");
            if (depsIterator.hasNext()) {
                sb.append(", ");
            }
        }
    }

}
