/*
 * Creates PackagePath objects for a package; the two-argument form resolves the package root by
 * passing an empty relative path.
 */
package io.toro.martini.ipackage.fs;

public interface PackagePathFactory {
    default PackagePath resolvePath(String packageName, PackageFileSystem fileSystem) {
        return resolvePath(packageName, fileSystem, "");
    }

    PackagePath resolvePath(String packageName, PackageFileSystem fileSystem, String relativePath, String... more);
}
