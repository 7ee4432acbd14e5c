/*
 * Extends Commons Configuration's AbstractConfiguration and overrides only its protected storage
 * hooks plus the ToroProperties extras, so the base class's public getters, setters and key checks
 * all run over storage that stays empty.
 */
package io.toro.properties;

import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;

import org.apache.commons.configuration2.AbstractConfiguration;

/**
 * Holds nothing: every write, read and reload is dropped, and every lookup finds nothing.
 */
public class NoOpToroProperties extends AbstractConfiguration implements ToroProperties {

    /**
     * The base class's addProperty and setProperty end here, so written values are discarded and
     * later reads still find nothing.
     */
    @Override
    protected void addPropertyDirect(String key, Object value) {
        // Do nothing
    }

    @Override
    protected void clearPropertyDirect(String key) {
        // Do nothing
    }

    @Override
    protected Iterator<String> getKeysInternal() {
        return Collections.emptyIterator();
    }

    /**
     * Returning null here makes the base class treat every key as absent, so getters that take a
     * default return that default.
     */
    @Override
    protected Object getPropertyInternal(String key) {
        return null;
    }

    @Override
    protected boolean isEmptyInternal() {
        return true;
    }

    @Override
    protected boolean containsKeyInternal(String key) {
        return false;
    }

    @Override
    protected boolean containsValueInternal(Object value) {
        return false;
    }

    @Override
    public void read(Reader reader) {
        // Do nothing
    }

    @Override
    public void write(Writer writer) {
        // Do nothing
    }

    @Override
    public void reload() {
        // Do nothing
    }

    @Override
    public void setComment(String key, String comment) {
        // Do nothing
    }

    @Override
    public Optional<String> getComment(String key) {
        return Optional.empty();
    }
}
