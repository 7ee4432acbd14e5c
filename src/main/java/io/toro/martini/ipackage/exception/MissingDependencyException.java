package io.toro.martini.ipackage.exception;

import io.toro.martini.ipackage.PackageDescriptor;

import java.util.Objects;

/**
 * Thrown when a Martini Package is missing one of its dependencies
 *
 */
public class MissingDependencyException extends PackageRuntimeException {

    private final String reason;
    private final PackageDescriptor missingDependency;
    private final PackageDescriptor dependentPackage;

    /**
     * Constructor
     *
     * @param dependingPackage
     *            the package which requires the missing dependency
     * @param missingDependency
     *            the package which was the missing dependency
     */
    public MissingDependencyException(PackageDescriptor dependingPackage, PackageDescriptor missingDependency) {
        // Both descriptors are required because getMessage() dereferences them; a null fails here
        // with NullPointerException instead of later while formatting.
        this.dependentPackage = Objects.requireNonNull(dependingPackage, "dependentPackage is null");
        this.missingDependency = Objects.requireNonNull(missingDependency, "missingDependency is null");
        // The reason is always this fixed text built from the dependent's name; no constructor
        // takes a custom reason.
        this.reason = "Martini Package [" + dependingPackage.getName() + "] is missing one of its dependencies";
    }

    /**
     * Getter of the missing dependency
     *
     * @return A descriptor of the missing dependency
     */
    public final PackageDescriptor getMissingDependency() {
        return missingDependency;
    }

    /**
     * Getter of the inverse/dependent package. Inverse because it's the package
     * that depends on the missing {@link #getMissingDependency()}
     *
     * @return The dependent package
     */
    public final PackageDescriptor getDependentPackage() {
        return dependentPackage;
    }

    @Override
    public String getMessage() {
        // Example: dependent "a" missing "b" gives "Martini Package [a] has the following missing
        // dependency: [marketplaceId: m, name: b, version: v]" then "Reason: Martini Package [a]
        // is missing one of its dependencies".
        StringBuilder sb = new StringBuilder();
        sb.append("Martini Package [");
        sb.append(dependentPackage.getName());
        sb.append("] ");
        sb.append("has the following missing dependency: ");
        sb.append("[");
        sb.append("marketplaceId: ");
        sb.append(missingDependency.getMarketPlaceId());
        sb.append(", ");
        sb.append("name: ");
        sb.append(missingDependency.getName());
        sb.append(", ");
        sb.append("version: ");
        sb.append(missingDependency.getVersion());
        sb.append("]");
        sb.append("\nReason: ");
        sb.append(reason);
        return sb.toString();
    }

}
