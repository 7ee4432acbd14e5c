package io.toro.properties;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileBased;
import org.apache.commons.configuration2.io.FileHandler;
import org.apache.commons.configuration2.io.FileHandlerListener;

/**
 * When extended listeners are attached, this handler creates a missing target file itself and
 * reports creating and created events around that step.
 */
public final class ExtendedFileHandler extends FileHandler {
    private final List<ExtendedFileHandlerListener> extendedListeners = new CopyOnWriteArrayList<>();

    /**
     * Creates an empty instance of {@code FileHandler}.
     */
    public ExtendedFileHandler() {
    }

    /**
     * Creates a new instance of {@code FileHandler} and sets the associated
     * {@code FileBased} object. If the passed in object is <strong>null</strong>,
     * an exception is thrown.
     *
     * @param fileBased the {@code FileBased} object (must not be
     *                  <strong>null</strong>)
     * @throws IllegalArgumentException if the {@code FileBased} object is
     *                                  <strong>null</strong>.
     */
    public ExtendedFileHandler(FileBased fileBased) {
        super(fileBased);
    }

    /**
     * Creates a new instance of {@code FileHandler} and initializes it with the
     * data from the specified {@code FileBased} object and the data from the
     * given {@code FileHandler}. Note that the {@code FileBased} object is also
     * set at the newly created {@code FileHandler}, but the transient properties
     * are taken from the old {@code FileHandler}.
     *
     * @param fileBased      the {@code FileBased} object (must not be
     *                       <strong>null</strong>)
     * @param c              the {@code FileHandler} to clone
     * @throws IllegalArgumentException if the {@code FileBased} object is
     *                                  <strong>null</strong>.
     */
    public ExtendedFileHandler(FileBased fileBased, FileHandler c) {
        super(fileBased, c);
        // Re-adding through addFileHandlerListener registers each one with the base handler as
        // well as in extendedListeners.
        if (c instanceof ExtendedFileHandler) {
            for (ExtendedFileHandlerListener listener : ((ExtendedFileHandler) c).extendedListeners) {
                addFileHandlerListener(listener);
            }
        }

    }

    @Override
    public void save(URL url) throws ConfigurationException {
        try {
            // With no extended listeners, the file is left for super.save and no events fire.
            if (!extendedListeners.isEmpty()) {
                File file = new File(url.toURI());
                // Events fire only when the file did not exist; saving over an existing file
                // produces neither.
                if (!file.exists()) {
                    fireCreatingEvent();
                    // A bare file name has no parent, so directory creation is skipped.
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    // The file is created empty here so that created fires before super.save
                    // writes the content.
                    file.createNewFile();
                    fireCreatedEvent();
                }
            }

        } catch (URISyntaxException e) {
            // Both failures surface as ConfigurationException, the only checked type save may
            // throw.
            throw new ConfigurationException("URL '" + url + "' cannot be converted to URI", e);
        } catch (IOException e) {
            throw new ConfigurationException("Could not create properties file: " + url, e);
        }
        super.save(url);
    }

    @Override
    public void addFileHandlerListener(FileHandlerListener l) {
        super.addFileHandlerListener(l);
        // Extended listeners also go into the copy-on-write list, so firing events can run while
        // listeners are added or removed.
        if (l instanceof ExtendedFileHandlerListener) {
            extendedListeners.add((ExtendedFileHandlerListener) l);
        }
    }

    @Override
    public void removeFileHandlerListener(FileHandlerListener l) {
        super.removeFileHandlerListener(l);
        if (l instanceof ExtendedFileHandlerListener) {
            extendedListeners.remove(l);
        }
    }

    private void fireCreatingEvent() {
        for (ExtendedFileHandlerListener l : extendedListeners) {
            l.creating(this);
        }
    }

    private void fireCreatedEvent() {
        for (ExtendedFileHandlerListener l : extendedListeners) {
            l.created(this);
        }
    }
}
