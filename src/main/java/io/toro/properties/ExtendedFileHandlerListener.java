/*
 * Extends FileHandlerListener with two callbacks fired before and after a missing file is created.
 */
package io.toro.properties;

import org.apache.commons.configuration2.io.FileHandler;
import org.apache.commons.configuration2.io.FileHandlerListener;

public interface ExtendedFileHandlerListener extends FileHandlerListener {
    void creating(FileHandler handler);

    void created(FileHandler handler);
}
