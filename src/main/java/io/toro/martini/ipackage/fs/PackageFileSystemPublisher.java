/*
 * Package-private sink for PackageFileEvents; the null variant drops every event.
 */
package io.toro.martini.ipackage.fs;

interface PackageFileSystemPublisher {
    void publish(PackageFileEvent event);
}
