/*
 * Wraps one ToroProperties and turns each method into one call on that instance with the same
 * arguments. This covers the Commons Configuration writes, typed getters, interpolation, locking
 * and listeners, as well as comments, read, write and reload. Beyond the delegate reference it
 * keeps no state, so every value, conversion, default, exception and event comes from the
 * delegate. The views and handles it returns, such as subsets, key iterators, the interpolator and
 * the synchronizer, are the delegate's own and are not wrapped.
 */
package io.toro.properties;

import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.ConfigurationDecoder;
import org.apache.commons.configuration2.ImmutableConfiguration;
import org.apache.commons.configuration2.event.Event;
import org.apache.commons.configuration2.event.EventListener;
import org.apache.commons.configuration2.event.EventType;
import org.apache.commons.configuration2.interpol.ConfigurationInterpolator;
import org.apache.commons.configuration2.interpol.Lookup;
import org.apache.commons.configuration2.sync.LockMode;
import org.apache.commons.configuration2.sync.Synchronizer;

/**
 * Forwards every call to one fixed instance. Subclasses override single methods, as
 * ReadOnlyToroProperties does with the writes, and reach the original through getDelegate.
 */
public class DelegatingToroProperties implements ToroProperties {
  /**
   * Set once in the constructor and never reassigned; all property data, locks and listeners live
   * in this instance, and every other holder of it sees each change made here.
   */
  private final ToroProperties delegate;

  public DelegatingToroProperties(ToroProperties delegate) {
    // Failing here with a NullPointerException that names the delegate keeps a null from surfacing
    // later, on the first forwarded call.
    this.delegate = Objects.requireNonNull(delegate, "null delegate");
  }

  /**
   * Returns the wrapped instance itself, so calls made on it skip any method a subclass overrides;
   * because the method is public, any caller can do the same.
   */
  public ToroProperties getDelegate() {
    return delegate;
  }

  /**
   * The returned Configuration is the delegate's own subset and is not wrapped here, so a subclass
   * override of the write methods does not cover writes made through it.
   */
  @Override
  public Configuration subset(String prefix) {
    return delegate.subset(prefix);
  }

  /**
   * The four write methods, from this one through clear, change the delegate directly; a subclass
   * blocks or alters writes by overriding them, and the changes reach everyone holding the
   * delegate.
   */
  @Override
  public void addProperty(String key, Object value) {
    delegate.addProperty(key, value);
  }

  @Override
  public void setProperty(String key, Object value) {
    delegate.setProperty(key, value);
  }

  @Override
  public void clearProperty(String key) {
    delegate.clearProperty(key);
  }

  @Override
  public void clear() {
    delegate.clear();
  }

  /**
   * Getting, setting and installing the interpolator all act on the delegate, so replacing it
   * changes how variables resolve in every later string lookup on the delegate, whether made here
   * or elsewhere.
   */
  @Override
  public ConfigurationInterpolator getInterpolator() {
    return delegate.getInterpolator();
  }

  @Override
  public void setInterpolator(ConfigurationInterpolator ci) {
    delegate.setInterpolator(ci);
  }

  @Override
  public void installInterpolator(Map<String, ? extends Lookup> prefixLookups,
      Collection<? extends Lookup> defLookups) {
    delegate.installInterpolator(prefixLookups, defLookups);
  }

  @Override
  public boolean isEmpty() {
    return delegate.isEmpty();
  }

  @Override
  public int size() {
    return delegate.size();
  }

  @Override
  public boolean containsKey(String key) {
    return delegate.containsKey(key);
  }

  @Override
  public Object getProperty(String key) {
    return delegate.getProperty(key);
  }

  @Override
  public Iterator<String> getKeys(String prefix) {
    return delegate.getKeys(prefix);
  }

  @Override
  public Iterator<String> getKeys() {
    return delegate.getKeys();
  }

  @Override
  public Properties getProperties(String key) {
    return delegate.getProperties(key);
  }

  /**
   * Each type has up to three getter forms: no default, primitive default and boxed default. Only
   * the boxed form can take null as its default, and missing-key and conversion behaviour belong
   * entirely to the delegate.
   */
  @Override
  public boolean getBoolean(String key) {
    return delegate.getBoolean(key);
  }

  @Override
  public boolean getBoolean(String key, boolean defaultValue) {
    return delegate.getBoolean(key, defaultValue);
  }

  @Override
  public Boolean getBoolean(String key, Boolean defaultValue) {
    return delegate.getBoolean(key, defaultValue);
  }

  @Override
  public byte getByte(String key) {
    return delegate.getByte(key);
  }

  @Override
  public byte getByte(String key, byte defaultValue) {
    return delegate.getByte(key, defaultValue);
  }

  @Override
  public Byte getByte(String key, Byte defaultValue) {
    return delegate.getByte(key, defaultValue);
  }

  @Override
  public double getDouble(String key) {
    return delegate.getDouble(key);
  }

  @Override
  public double getDouble(String key, double defaultValue) {
    return delegate.getDouble(key, defaultValue);
  }

  @Override
  public Double getDouble(String key, Double defaultValue) {
    return delegate.getDouble(key, defaultValue);
  }

  @Override
  public float getFloat(String key) {
    return delegate.getFloat(key);
  }

  @Override
  public float getFloat(String key, float defaultValue) {
    return delegate.getFloat(key, defaultValue);
  }

  @Override
  public Float getFloat(String key, Float defaultValue) {
    return delegate.getFloat(key, defaultValue);
  }

  @Override
  public int getInt(String key) {
    return delegate.getInt(key);
  }

  @Override
  public int getInt(String key, int defaultValue) {
    return delegate.getInt(key, defaultValue);
  }

  /**
   * The boxed int form is named getInteger, not getInt, so it is a separate method rather than an
   * overload.
   */
  @Override
  public Integer getInteger(String key, Integer defaultValue) {
    return delegate.getInteger(key, defaultValue);
  }

  @Override
  public long getLong(String key) {
    return delegate.getLong(key);
  }

  @Override
  public long getLong(String key, long defaultValue) {
    return delegate.getLong(key, defaultValue);
  }

  @Override
  public Long getLong(String key, Long defaultValue) {
    return delegate.getLong(key, defaultValue);
  }

  @Override
  public short getShort(String key) {
    return delegate.getShort(key);
  }

  @Override
  public short getShort(String key, short defaultValue) {
    return delegate.getShort(key, defaultValue);
  }

  @Override
  public Short getShort(String key, Short defaultValue) {
    return delegate.getShort(key, defaultValue);
  }

  @Override
  public BigDecimal getBigDecimal(String key) {
    return delegate.getBigDecimal(key);
  }

  @Override
  public BigDecimal getBigDecimal(String key, BigDecimal defaultValue) {
    return delegate.getBigDecimal(key, defaultValue);
  }

  @Override
  public BigInteger getBigInteger(String key) {
    return delegate.getBigInteger(key);
  }

  @Override
  public BigInteger getBigInteger(String key, BigInteger defaultValue) {
    return delegate.getBigInteger(key, defaultValue);
  }

  @Override
  public String getString(String key) {
    return delegate.getString(key);
  }

  @Override
  public String getString(String key, String defaultValue) {
    return delegate.getString(key, defaultValue);
  }

  @Override
  public String getEncodedString(String key, ConfigurationDecoder decoder) {
    return delegate.getEncodedString(key, decoder);
  }

  @Override
  public String getEncodedString(String key) {
    return delegate.getEncodedString(key);
  }

  @Override
  public String[] getStringArray(String key) {
    return delegate.getStringArray(key);
  }

  @Override
  public List<Object> getList(String key) {
    return delegate.getList(key);
  }

  @Override
  public List<Object> getList(String key, List<?> defaultValue) {
    return delegate.getList(key, defaultValue);
  }

  @Override
  public <T> T get(Class<T> cls, String key) {
    return delegate.get(cls, key);
  }

  @Override
  public <T> T get(Class<T> cls, String key, T defaultValue) {
    return delegate.get(cls, key, defaultValue);
  }

  @Override
  public Object getArray(Class<?> cls, String key) {
    return delegate.getArray(cls, key);
  }

  /**
   * A supertype declares this method, so it must be implemented; marking it Deprecated here keeps
   * it flagged for callers of this class too.
   */
  @Override
  @Deprecated
  public Object getArray(Class<?> cls, String key, Object defaultValue) {
    return delegate.getArray(cls, key, defaultValue);
  }

  @Override
  public <T> List<T> getList(Class<T> cls, String key) {
    return delegate.getList(cls, key);
  }

  @Override
  public <T> List<T> getList(Class<T> cls, String key, List<T> defaultValue) {
    return delegate.getList(cls, key, defaultValue);
  }

  /**
   * The caller's target collection is handed to the delegate as is, so this call may change it.
   */
  @Override
  public <T> Collection<T> getCollection(Class<T> cls, String key, Collection<T> target) {
    return delegate.getCollection(cls, key, target);
  }

  @Override
  public <T> Collection<T> getCollection(Class<T> cls, String key, Collection<T> target,
      Collection<T> defaultValue) {
    return delegate.getCollection(cls, key, target, defaultValue);
  }

  @Override
  public ImmutableConfiguration immutableSubset(String prefix) {
    return delegate.immutableSubset(prefix);
  }

  /**
   * Locking goes entirely through the delegate's synchronizer, and lock and unlock must be paired
   * with the same LockMode. The wrapper adds no locking, so a subclass method that makes several
   * delegate calls is not atomic unless it locks around them.
   */
  @Override
  public Synchronizer getSynchronizer() {
    return delegate.getSynchronizer();
  }

  @Override
  public void setSynchronizer(Synchronizer sync) {
    delegate.setSynchronizer(sync);
  }

  @Override
  public void lock(LockMode mode) {
    delegate.lock(mode);
  }

  @Override
  public void unlock(LockMode mode) {
    delegate.unlock(mode);
  }

  /**
   * The delegate stores and reads comments, and getComment returns the delegate's Optional
   * unchanged.
   */
  @Override
  public void setComment(String key, String comment) {
    delegate.setComment(key, comment);
  }

  @Override
  public Optional<String> getComment(String key) {
    return delegate.getComment(key);
  }

  /**
   * Reading, writing and reload act on the delegate's own data and source; the Reader and Writer
   * are handed over as is and are not closed here.
   */
  @Override
  public void read(Reader inputStream) {
    delegate.read(inputStream);
  }

  @Override
  public void write(Writer outputStream) {
    delegate.write(outputStream);
  }

  @Override
  public void reload() {
    delegate.reload();
  }

  /**
   * Listeners are registered on the delegate, so they also hear changes made through getDelegate
   * or through any other holder of it; removal reports whether the delegate found the listener.
   */
  @Override
  public <T extends Event> void addEventListener(EventType<T> eventType, EventListener<? super T> listener) {
    delegate.addEventListener(eventType, listener);
  }

  @Override
  public <T extends Event> boolean removeEventListener(EventType<T> eventType,
      EventListener<? super T> listener) {
    return delegate.removeEventListener(eventType, listener);
  }
}
