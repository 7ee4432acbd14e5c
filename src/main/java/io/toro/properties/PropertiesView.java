/*
 * java.util.Properties facade over a ToroProperties, for code that expects Properties. Lookups,
 * updates, key listings, loading and storing are handed to the wrapped object, and the XML
 * variants are rejected. Only the overridden methods delegate; inherited Hashtable methods such as
 * get and put work on the facade's own table, not the wrapped properties.
 */
package io.toro.properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public final class PropertiesView extends Properties {

    private final ToroProperties toroProperties;

    public PropertiesView(ToroProperties toroProperties) {
        this.toroProperties = toroProperties;
    }

    @Override
    public synchronized Object setProperty(String key, String value) {
        // The previous value is read before the update and returned as the raw stored object,
        // which may not be a String.
        final Object prev = toroProperties.getProperty(key);
        toroProperties.setProperty(key, value);
        return prev;
    }

    @Override
    public String getProperty(String key) {
        return toroProperties.getString(key);
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        return toroProperties.getString(key, defaultValue);
    }

    @Override
    public Enumeration<?> propertyNames() {
        List<String> keys = new ArrayList<>();
        // Copies the keys at call time, so later changes are not reflected in the enumeration.
        toroProperties.getKeys().forEachRemaining(keys::add);
        return Collections.enumeration(keys);
    }

    @Override
    public Set<String> stringPropertyNames() {
        Set<String> keys = new HashSet<>();
        toroProperties.getKeys().forEachRemaining(keys::add);
        return keys;
    }

    @Override
    public void list(PrintWriter out) {
        out.println("-- listing properties --");
        toroProperties.getKeys().forEachRemaining(key -> {
            // A missing value lists as empty.
            String val = toroProperties.getString(key, "");
            if (val.length() > 40) {
                // Values longer than 40 characters become their first 37 plus "...", so a
                // 50-character value lists as exactly 40.
                val = val.substring(0, 37) + "...";
            }
            out.println(key + "=" + val);
        });
    }

    @Override
    public void list(PrintStream out) {
        // Flushed but not closed, so the caller's stream stays open.
        PrintWriter writer = new PrintWriter(out);
        list(writer);
        writer.flush();
    }

    @Override
    public synchronized void load(InputStream inStream) throws IOException {
        // Decodes with the platform default charset, unlike Properties.load, which reads ISO
        // 8859-1; closing the reader also closes inStream.
        try (InputStreamReader reader = new InputStreamReader(inStream)) {
            toroProperties.read(reader);
        }
    }

    @Override
    public void save(OutputStream out, String comments)  {
        // The try-with-resources closes the caller's stream; an IOException is rethrown unchecked.
        try (OutputStreamWriter writer = new OutputStreamWriter(out)) {
            store(writer, comments);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void store(Writer writer, String comments) throws IOException {
        if (comments != null) {
            StringBuilder builder = new StringBuilder();
            // Each line of comments is prefixed with "#", splitting on the platform separator;
            // with separator "\n", "a\nb" becomes the lines "#a" and "#b". No date line is added.
            String[] lines = comments.split(System.lineSeparator());
            for (String line : lines) {
                builder.append("#").append(line).append(System.lineSeparator());
            }

            writer.write(builder.toString());
        }
        toroProperties.write(writer);
    }

    @Override
    public void store(OutputStream out, String comments) throws IOException {
        // Flushed, not closed: the caller's stream stays open, as Properties.store leaves it.
        OutputStreamWriter writer = new OutputStreamWriter(out);
        store(writer, comments);
        writer.flush();
    }

    @Override
    public synchronized void loadFromXML(InputStream in) {
        throw new UnsupportedOperationException("TORO properties cannot yet be loaded from XML");
    }

    @Override
    public void storeToXML(OutputStream os, String comment) throws IOException {
        throw new UnsupportedOperationException("TORO properties cannot yet be stored to XML");
    }

    @Override
    public void storeToXML(OutputStream os, String comment, String encoding) throws IOException {
        throw new UnsupportedOperationException("TORO properties cannot yet be stored to XML");
    }

    @Override
    public synchronized Enumeration<Object> keys() {
        // The unchecked cast holds because the enumeration only yields String keys and callers
        // only read from it.
        return (Enumeration<Object>) propertyNames();
    }
}
