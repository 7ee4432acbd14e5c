package io.toro.martini.ipackage.exception;

import io.toro.martini.ipackage.PackageDependency;
import io.toro.martini.ipackage.PackageDescriptor;

import java.util.Collections;

/**
 * Thrown when the metadata of one of a Martini Package's dependencies
 * doesn't match what is expected
 *
 */
public class MismatchedDependencyMetadataException extends UnsatisfiedPackageDependencyException {

    /**
     * Constructor
     *
     * @param dependentPackage
     *            package that has mismatched dependency
     * @param mismatchedDependency
     *            information about the mismatch of the underlying package
     *            dependency of the dependent package
     */
    public MismatchedDependencyMetadataException(PackageDescriptor dependentPackage,
                                                 PackageDependency mismatchedDependency, String reason) {
        // The one mismatch becomes a one-element set, so getUnsatisfiedDependencies() returns
        // exactly it, and no transitive dependencies are reported.
        super(dependentPackage, Collections.singleton(mismatchedDependency), reason);
    }

}
