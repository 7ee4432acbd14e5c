/*
 * Turns a package name and relative path parts into a PackagePath: the parts are normalized as a
 * relative path, rooted under the folder getBaseFolder gives for the package, and both the real
 * and normalized paths go to the subclass's resolvePath. Subclasses decide only the base folder
 * and how the final path object is built.
 */
package io.toro.martini.ipackage.fs;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Objects;

abstract class AbstractPackagePathFactory implements PackagePathFactory {

    private final FileSystem javaFileSystem;

    protected AbstractPackagePathFactory() {
        this(FileSystems.getDefault());
    }

    protected AbstractPackagePathFactory(FileSystem fileSystem) {
        this.javaFileSystem = Objects.requireNonNull(fileSystem, "fileSystem is null");
    }

    protected abstract Path getBaseFolder(String packageName);

    protected abstract PackagePath resolvePath(String packageName, PackageFileSystem packageFileSystem, Path realPath,
                                               Path normalizedRelativePath);

    @Override
    public final PackagePath resolvePath(String packageName, PackageFileSystem packageFileSystem, String relativePath,
                                         String... more) {
        Path normalizedPath = PathUtils.normalizeAsRelativePath(javaFileSystem.getPath(relativePath, more));
        Path realPath = getBaseFolder(packageName);
        // An empty normalized path stands for the package root and leaves realPath as the base
        // folder; otherwise each name element is resolved in turn, e.g. "a/b" gives base/a/b.
        if (!normalizedPath.toString().isEmpty()) {
            for (Path morePath : normalizedPath) {
                // Resolving by string rather than by Path avoids a ProviderMismatchException when
                // the base folder lives on a different file system than the one used for
                // normalizing.
                realPath = realPath.resolve(morePath.toString());
            }
        }
        return resolvePath(packageName, packageFileSystem, realPath, normalizedPath);
    }

}
