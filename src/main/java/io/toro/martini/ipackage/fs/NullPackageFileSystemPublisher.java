/*
 * Publisher that discards every event, shared as one enum constant.
 */
package io.toro.martini.ipackage.fs;

public enum NullPackageFileSystemPublisher implements PackageFileSystemPublisher {
    INSTANCE;

    @Override
    public void publish(PackageFileEvent event) {

    }
}
