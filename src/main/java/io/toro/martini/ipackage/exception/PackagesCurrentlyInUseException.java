package io.toro.martini.ipackage.exception;

import io.toro.martini.ipackage.PackageDescriptor;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Thrown when Martini Packages are still in use, directly or indirectly
 *
 */
public class PackagesCurrentlyInUseException extends PackageRuntimeException {

    private final Set<PackageDescriptor> inUsePackages;
    private final Set<PackageDescriptor> indirectInUsePackages;

    /**
     * Constructor that takes the in use packages and the message
     *
     * @param inUsePackages          packages currently in use
     * @param indirectInUsePackages: the packages that are indirectly still in
     *                               use
     * @param message:               the message why the package is currently in
     *                               use
     */
    public PackagesCurrentlyInUseException(Set<PackageDescriptor> inUsePackages,
                                           Set<PackageDescriptor> indirectInUsePackages, String message) {
        // Both sets must be non-null: buildMessage and the copies below dereference them.
        super(buildMessage(inUsePackages, indirectInUsePackages, message));
        // LinkedHashSet copies keep the caller's iteration order for the message and getters, and
        // are unaffected by later changes to the caller's sets.
        this.inUsePackages = new LinkedHashSet<>(inUsePackages);
        this.indirectInUsePackages = new LinkedHashSet<>(indirectInUsePackages);
    }

    /**
     * Getter that returns all the packages that are currently in use
     *
     * @return Unmodifiable set of in use packages
     */
    public Set<PackageDescriptor> getInUsePackages() {
        return Collections.unmodifiableSet(inUsePackages);
    }

    /**
     * Getter of indirect in use packages
     *
     * @return The packages that are indirectly still in use
     */
    public Set<PackageDescriptor> getIndirectInUsePackages() {
        return Collections.unmodifiableSet(indirectInUsePackages);
    }

    private static String buildMessage(Set<PackageDescriptor> inUsePackages,
                                       Set<PackageDescriptor> indirectInUsePackages, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append(message);

        sb.append("\nThe following Martini Packages are still in use: ");
        appendDescriptors(inUsePackages, sb);

        // The indirect section is left out when empty, while the direct list is always printed,
        // even as "[]".
        if (indirectInUsePackages.isEmpty()) {
            return sb.toString();
        }

        sb.append("\nAnd also these Martini Packages that are indirectly still in use: ");
        appendDescriptors(indirectInUsePackages, sb);
        return sb.toString();
    }

    /**
     * Each entry is appended through its toString(); two entries give "[a, b]", none gives "[]".
     */
    private static void appendDescriptors(Set<PackageDescriptor> inUsePackages, StringBuilder sb) {
        sb.append("[");
        Iterator<PackageDescriptor> iterator = inUsePackages.iterator();
        while (iterator.hasNext()) {
            PackageDescriptor node = iterator.next();
            sb.append(node);
            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
    }

}
