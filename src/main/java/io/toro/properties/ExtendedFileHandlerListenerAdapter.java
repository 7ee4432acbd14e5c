/*
 * No-op base for ExtendedFileHandlerListener, so a subclass overrides only the callbacks it needs;
 * the inherited FileHandlerListener callbacks are empty too.
 */
package io.toro.properties;

import org.apache.commons.configuration2.io.FileHandler;
import org.apache.commons.configuration2.io.FileHandlerListenerAdapter;

public class ExtendedFileHandlerListenerAdapter extends FileHandlerListenerAdapter implements ExtendedFileHandlerListener {
    @Override
    public void creating(FileHandler handler) {
        // Do nothing
    }

    @Override
    public void created(FileHandler handler) {
        // Do nothing
    }
}
