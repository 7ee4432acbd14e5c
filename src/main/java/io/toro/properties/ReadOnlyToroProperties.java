/*
 * Read-only wrapper around a ToroProperties: every method that would change values, comments,
 * interpolation, synchronization or contents throws AccessDeniedException, while reads go to the
 * delegate. Listener registration is silently dropped, so listeners never receive events through
 * this wrapper.
 */
package io.toro.properties;

import java.io.Reader;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.SubsetConfiguration;
import org.apache.commons.configuration2.event.Event;
import org.apache.commons.configuration2.event.EventListener;
import org.apache.commons.configuration2.event.EventType;
import org.apache.commons.configuration2.interpol.ConfigurationInterpolator;
import org.apache.commons.configuration2.interpol.Lookup;
import org.apache.commons.configuration2.sync.Synchronizer;

public final class ReadOnlyToroProperties extends DelegatingToroProperties {


    /**
     * Package-private; FileBasedToroPropertiesBuilder.build creates it when readOnly was chosen.
     */
    ReadOnlyToroProperties(ToroProperties delegate) {
        super(delegate);
    }

    private static void throwException() {
        throw new AccessDeniedException("Access to modify properties is denied");
    }

    @Override
    public void addProperty(String key, Object value) {
        throwException();
    }

    @Override
    public void setProperty(String key, Object value) {
        throwException();
    }

    @Override
    public void clear() {
        throwException();
    }

    @Override
    public void clearProperty(String key) {
        throwException();
    }

    @Override
    public void setInterpolator(ConfigurationInterpolator ci) {
        throwException();
    }

    @Override
    public void setSynchronizer(Synchronizer sync) {
        throwException();
    }

    @Override
    public void installInterpolator(Map<String, ? extends Lookup> prefixLookups, Collection<? extends Lookup> defLookups) {
        throwException();
    }

    /**
     * The subset reads and writes through this wrapper, so its writes are rejected too.
     */
    @Override
    public Configuration subset(String prefix) {
        // With "." as the separator, subset("db") covers keys such as db.url under the name url.
        return new SubsetConfiguration(this, prefix, ".");
    }

    @Override
    public void setComment(String key, String comment) {
        throwException();
    }

    @Override
    public void read(Reader reader) {
        throwException();
    }

    @Override
    public void reload() {
        // Rejected as well, so a file-backed delegate cannot be refreshed through this wrapper.
        throwException();
    }

    @Override
    public <T extends Event> void addEventListener(EventType<T> eventType, EventListener<? super T> listener) {
        // Do nothing
    }

    @Override
    public <T extends Event> boolean removeEventListener(EventType<T> eventType, EventListener<? super T> listener) {
        // Always false, because nothing is ever registered.
        return false;
    }
}
