/*
 * PackagePath variant whose toPath passes any path with at least one name through
 * PathUtils.removeTrailingSlash, leaving a nameless path untouched. The private constructor means
 * instances come only from its Builder.
 */
package io.toro.martini.ipackage.fs;

import java.nio.file.Path;

final class ZipPackagePath extends AbstractPackagePath<ZipPackagePath> {

    private ZipPackagePath(ZipPackagePath.Builder builder) {
        super(builder);
    }

    static class Builder extends AbstractPackagePath.Builder<ZipPackagePath.Builder, ZipPackagePath> {

        public Builder(String packageName, PackageFileSystem packageFileSystem, Path realPath) {
            super(packageName, packageFileSystem, realPath);
        }

        @Override
        public ZipPackagePath build() {
            return new ZipPackagePath(this);
        }
    }

    @Override
    public Path toPath() {
        Path path = super.toPath();
        if (path.getNameCount() != 0) {
            return PathUtils.removeTrailingSlash(path);
        }
        return path;
    }
}
