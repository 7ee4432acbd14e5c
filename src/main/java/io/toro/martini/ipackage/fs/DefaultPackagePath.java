/*
 * The plain concrete package path, adding nothing to AbstractPackagePath; since its constructor is
 * private, it is only made through its Builder.
 */
package io.toro.martini.ipackage.fs;

import java.nio.file.Path;

final class DefaultPackagePath extends AbstractPackagePath<DefaultPackagePath> {

    private DefaultPackagePath(Builder builder) {
        super(builder);
    }

    static class Builder extends AbstractPackagePath.Builder<Builder, DefaultPackagePath> {

        public Builder(String packageName, PackageFileSystem packageFileSystem, Path realPath) {
            super(packageName, packageFileSystem, realPath);
        }

        @Override
        public DefaultPackagePath build() {
            // Each call makes a new path from the builder's current settings.
            return new DefaultPackagePath(this);
        }

    }

}
