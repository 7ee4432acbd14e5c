/*
 * Fluent builder over ReloadingFileBasedConfigurationBuilder for a single properties file.
 * readOnly, autoSave and autoReload only record choices, so they must be called before build.
 * build turns those choices into file parameters and obtains the configuration, then records the
 * file path on it. It then lets the reload strategy wrap the result, adds a save listener when
 * auto-save is on, and finally wraps everything read-only if asked.
 */
package io.toro.properties;

import io.toro.properties.reload.ReloadStrategy;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.configuration2.builder.ReloadingFileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.FileBasedBuilderParameters;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileHandler;
import org.apache.commons.configuration2.sync.ReadWriteSynchronizer;

public final class FileBasedToroPropertiesBuilder<T extends FileBasedToroProperties> extends ReloadingFileBasedConfigurationBuilder<T> {

    private final Path file;
    private boolean readOnly = false;
    private ReloadStrategy reloadStrategy;

    /**
     * Creates a new instance of {@code FileBasedToroPropertiesBuilder} for the given properties file and
     * sets the class of the produced configuration object.
     *
     * @param file the properties file (must not be <b>null</b>)
     * @param clazz the class of the result configuration
     * @throws IllegalArgumentException if the file is <b>null</b>
     */
    FileBasedToroPropertiesBuilder(Path file, Class<? extends T> clazz) {
        // allowFailOnInit is true, so a file that cannot be loaded yet gives an empty
        // configuration instead of a failure.
        super(clazz, null, true);
        if (file == null) {
            throw new IllegalArgumentException("file is null");
        }
        this.file = file;
    }

    public FileBasedToroPropertiesBuilder<T> readOnly() {
        this.readOnly = true;
        return this;
    }

    public FileBasedToroPropertiesBuilder<T> autoSave() {
        this.setAutoSave(true);
        return this;
    }

    public FileBasedToroPropertiesBuilder<T> autoReload(ReloadStrategy strategy) {
        this.reloadStrategy = strategy;
        return this;
    }

    public boolean isAutoReload() {
        // A strategy set to null through autoReload turns auto-reload back off.
        return reloadStrategy != null;
    }

    public ToroProperties build() {

        FileBasedBuilderParameters parameters = new Parameters().fileBased().setFile(file.toFile());
        if (!readOnly) {
            // Only writable configurations get a ReadWriteSynchronizer; read-only ones keep the
            // builder's default.
            parameters.setSynchronizer(new ReadWriteSynchronizer());
        }
        if (isAutoReload()) {
            // A refresh delay of zero lets the reloading detector check the file on every check
            // instead of throttling checks.
            parameters.setReloadingRefreshDelay(0L);
        }
        addParameters(parameters.getParameters());

        try {
            FileBasedToroProperties fileBasedProperties = getConfiguration();
            // Gives the instance its file so its own reload knows what to reread.
            fileBasedProperties.path(file);

            ToroProperties integrateProperties = fileBasedProperties;
            if (isAutoReload()) {
                // The strategy may return a wrapper; that wrapper, not the raw file properties, is
                // what the rest of build returns.
                integrateProperties = reloadStrategy.register(this, integrateProperties, getReloadingController());
            }

            if (isAutoSave()) {
                getFileHandler().addFileHandlerListener(new ReinitializingFileHandlerListener());
            }

            // Read-only wrapping comes last, so it also covers any reload wrapper.
            return readOnly ? new ReadOnlyToroProperties(integrateProperties) : integrateProperties;

        } catch (ConfigurationException e) {
            throw new PropertiesException(e);
        }
    }

    /**
     * After a save that created the file, reinitializes the builder's file handler once via
     * initFileHandler, then stays idle until the next created event.
     */
    private class ReinitializingFileHandlerListener extends ExtendedFileHandlerListenerAdapter {

        // A file missing at build time is created by the first save, which a plain FileHandler
        // does not report through created().
        private boolean created = Files.notExists(file);
        /**
         * Reset to false by every created event, so the save after each creation reinitializes
         * again.
         */
        private boolean initialized = false;

        @Override
        public void saved(FileHandler handler) {
            if (created && !initialized) {
                try {
                    initFileHandler(handler);
                    initialized = true;
                } catch (ConfigurationException e) {
                    // A failed reinitialization is rethrown unchecked out of the save callback.
                    throw new RuntimeException("Failed to reinitialize properties file handler", e);
                }
            }
        }

        @Override
        public void created(FileHandler handler) {
            created = true;
            initialized = false;
        }
    }
}
