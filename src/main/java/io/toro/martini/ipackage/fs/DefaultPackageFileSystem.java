/*
 * A public PackageFileSystem rooted at one package home directory that forwards every call to a
 * DelegatingPackageFileSystem. The delegate is built with a DefaultPackagePathFactory for that
 * home and the home's own java file system. Extra path factories can be added or removed by key,
 * and the delegate decides how they take part in resolving and walking.
 */
package io.toro.martini.ipackage.fs;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Path;
import java.util.stream.Stream;

public final class DefaultPackageFileSystem implements PackageFileSystem {

    private final DelegatingPackageFileSystem delegatingPackageFileSystem;

    public DefaultPackageFileSystem(Path packageHome) {
        // The factory is created without a publisher or an attribute provider of its own.
        DefaultPackagePathFactory factory = new DefaultPackagePathFactory(packageHome);
        this.delegatingPackageFileSystem = new DelegatingPackageFileSystem(factory, packageHome.getFileSystem());
    }

    public void addPathFactory(String key, PackagePathFactory factory) {
        // A factory registered here is handed straight to the delegate, which decides how later
        // resolve and walk calls use it.
        delegatingPackageFileSystem.addPathFactory(key, factory);
    }

    public void removePathFactory(String key) {
        delegatingPackageFileSystem.removePathFactory(key);
    }

    @Override
    public PackagePath resolvePath(String packageName, String relativePath, String... more) {
        return delegatingPackageFileSystem.resolvePath(packageName, relativePath, more);
    }

    @Override
    public PackagePath resolvePath(String packageName, Path relativePath) {
        return delegatingPackageFileSystem.resolvePath(packageName, relativePath);
    }

    @Override
    public PackagePath resolvePath(String packageName) {
        return delegatingPackageFileSystem.resolvePath(packageName);
    }

    @Override
    public Stream<PackagePath> walk(PackagePath packagePath, int maxDepth, FileVisitOption... options)
            throws IOException {
        return delegatingPackageFileSystem.walk(packagePath, maxDepth, options);
    }

    @Override
    public Stream<PackagePath> walk(PackagePath packagePath, FileVisitOption... options) throws IOException {
        return delegatingPackageFileSystem.walk(packagePath, options);
    }

}
