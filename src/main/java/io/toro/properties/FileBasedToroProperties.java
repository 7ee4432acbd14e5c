/*
 * Properties-file configuration that also serves as ToroProperties. Its constructor fixes the
 * conversion handler, comma list splitting, single-line output and a reader that keeps the first
 * value of a repeated key. setComment and read are bracketed by before and after events of the
 * custom types, so listeners can observe both sides of the change. read replaces the contents
 * instead of merging them. reload rereads the file recorded in path through a temporary copy.
 */
package io.toro.properties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.PropertiesConfigurationLayout;
import org.apache.commons.configuration2.convert.DefaultListDelimiterHandler;
import org.apache.commons.configuration2.convert.ListDelimiterHandler;

public class FileBasedToroProperties extends PropertiesConfiguration implements ToroProperties {

    private Path path;

    public FileBasedToroProperties() {
        setConversionHandler(new ToroConversionHandler());
        // Getters for missing keys return null or the given default instead of throwing.
        setThrowExceptionOnMissing(false);
        // A value such as "a,b" is split into the two elements a and b.
        setListDelimiterHandler(new DefaultListDelimiterHandler(','));

        PropertiesConfigurationLayout layout = new PropertiesConfigurationLayout();
        // Multi-valued properties are written as one line joined by the delimiter instead of one
        // line per value.
        layout.setForceSingleLine(true);

        setLayout(layout);
        setIOFactory(new IOFactory() {
            @Override
            public PropertiesReader createPropertiesReader(Reader in) {
                return new SingleLinePropertiesReader(in);
            }

            @Override
            public PropertiesWriter createPropertiesWriter(Writer out, ListDelimiterHandler handler) {
                // Ignores the handler argument and uses this configuration's current one, so a
                // later setListDelimiterHandler also affects writing.
                return new PropertiesWriter(out, getListDelimiterHandler());
            }
        });
    }

    public FileBasedToroProperties(Path path) {
        this();
        this.path = path;
    }

    /**
     * Set by FileBasedToroPropertiesBuilder after it obtains the instance; while it is null,
     * reload does nothing.
     */
    void path(Path path) {
        this.path = path;
    }

    @Override
    public void setComment(String key, String comment) {
        // The event is fired with true before the change and false after, the same order read
        // uses.
        fireEvent(ConfigurationEvents.SET_COMMENT, key, comment, true);
        getLayout().setComment(key, comment);
        fireEvent(ConfigurationEvents.SET_COMMENT, key, comment, false);
    }

    @Override
    public Optional<String> getComment(String key) {
        // Empty when the layout holds no comment for the key.
        return Optional.ofNullable(getLayout().getCanonicalComment(key, false));
    }

    @Override
    public void write(Writer out) {
        try {
            // Throwable is caught, so errors as well as exceptions come out as an unchecked
            // PropertiesException.
            super.write(out);
        } catch (Throwable e) {
            throw new PropertiesException("Failed to write properties", e);
        }
    }

    @Override
    public void read(Reader in) {
        try {

            fireEvent(ConfigurationEvents.READ, null, null, true);
            // Clearing first means keys absent from the new input disappear instead of surviving
            // from the previous load.
            clear();
            super.read(in);
            fireEvent(ConfigurationEvents.READ, null, null, false);

        } catch (Throwable e) {
            throw new PropertiesException("Failed to read properties", e);
        }
    }

    @Override
    public void reload() {
        // With no path or no file on disk, reload silently keeps the current values.
        if (path == null || Files.notExists(path)) {
            return;
        }

        // Read from a temporary copy so the original file is not held open while parsing
        Path copy = null;
        try {
            // The original file name becomes the temp file's suffix.
            copy = Files.createTempFile("copy", path.getFileName().toString());
            Files.copy(
                    path,
                    copy,
                    StandardCopyOption.REPLACE_EXISTING
            );
            try (BufferedReader bufferedReader = Files.newBufferedReader(copy)) {
                read(bufferedReader);
            }
        } catch (IOException e) {
            throw new PropertiesException("Failed to reload properties", e);
        } finally {
            // Runs even if copying failed; copy is still null when createTempFile itself failed,
            // which deleteSilently accepts.
            deleteSilently(copy);
        }
    }

    /**
     * Swallows deletion failures so they never replace the outcome of the reload.
     */
    private void deleteSilently(Path path) {
        try {
            if (path != null) {
                Files.deleteIfExists(path);
            }
        } catch (IOException e) {
            // Do nothing
        }
    }


}
