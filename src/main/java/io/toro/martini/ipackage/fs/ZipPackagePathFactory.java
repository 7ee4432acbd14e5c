/*
 * DefaultPackagePathFactory variant that only swaps the builder, so every path built through
 * createBuilder is a ZipPackagePath.
 */
package io.toro.martini.ipackage.fs;

import java.nio.file.Path;

final class ZipPackagePathFactory extends DefaultPackagePathFactory {

    public ZipPackagePathFactory(Path packageHome) {
        super(packageHome);
    }

    @Override
    protected AbstractPackagePath.Builder createBuilder(String packageName, PackageFileSystem fileSystem, Path realPath) {
        return new ZipPackagePath.Builder(packageName, fileSystem, realPath);
    }
}
