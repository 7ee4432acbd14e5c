/*
 * Single-method callback for reacting to a PackageFileEvent.
 */
package io.toro.martini.ipackage.fs;

public interface FileEventListener {
    void onEvent(PackageFileEvent event);
}
