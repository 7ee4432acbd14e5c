/*
 * Resolves every package to paths under one shared home directory, whatever the package name. It
 * builds DefaultPackagePath objects carrying the normalized relative path, an event publisher and
 * attributes from a pluggable provider. Subclasses change the kind of path produced by overriding
 * createBuilder.
 */
package io.toro.martini.ipackage.fs;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Objects;

class SinglePathPackagePathFactory extends AbstractPackagePathFactory {

    private final Path homeDirectory;
    private AttributeProvider attributeProvider;
    /**
     * Stays null until eventPublisher is called, and is handed to builders as is.
     */
    private PackageFileSystemPublisher eventPublisher;

    SinglePathPackagePathFactory(Path homeDirectory) {
        super(Objects.requireNonNull(homeDirectory, "null homeDirectory").getFileSystem());
        this.homeDirectory = homeDirectory;
        // The default provider attaches no attributes to any path.
        this.attributeProvider = (packageName, realPath, relativePath) -> Collections.emptySet();
    }

    @Override
    protected Path getBaseFolder(String packageName) {
        return homeDirectory;
    }

    /**
     * A null argument keeps the current provider; returns this for chaining.
     */
    SinglePathPackagePathFactory attributeProvider(AttributeProvider attributeProvider) {
        if (attributeProvider != null) {
            this.attributeProvider = attributeProvider;
        }
        return this;
    }

    /**
     * Attributes are computed afresh on each resolve from the package name, real path and
     * normalized relative path.
     */
    @Override
    protected PackagePath resolvePath(String packageName, PackageFileSystem fileSystem, Path realPath, Path normalizedRelativePath) {
        AbstractPackagePath.Builder builder = createBuilder(packageName, fileSystem, realPath);
        builder.relativePath(normalizedRelativePath.toString());
        builder.eventPublisher(eventPublisher);
        builder.attributes(attributeProvider.getAttribute(packageName, realPath, normalizedRelativePath));
        return builder.build();
    }

    SinglePathPackagePathFactory eventPublisher(PackageFileSystemPublisher eventPublisher) {
        this.eventPublisher = eventPublisher;
        return this;
    }

    protected AbstractPackagePath.Builder createBuilder(String packageName, PackageFileSystem fileSystem, Path realPath) {
        return new DefaultPackagePath.Builder(packageName, fileSystem, realPath);
    }
}
