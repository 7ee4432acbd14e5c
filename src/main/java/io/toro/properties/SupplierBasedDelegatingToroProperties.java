/*
 * Presents a Supplier of ToroProperties as a ToroProperties itself, so callers can hold one fixed
 * object while the instance behind it is chosen anew on every call. Each method calls get() on the
 * supplier once, forwards its arguments unchanged and returns the result as is. Nothing is cached,
 * and no state is kept besides the supplier. Because resolution happens per call, a sequence such
 * as containsKey then getProperty, or lock then unlock, reaches one instance only while the
 * supplier keeps returning it. ToroPropertiesChain unwraps this class through getDelegate, calling
 * get() to reach the instance current at that moment.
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
import java.util.Optional;
import java.util.Properties;
import java.util.function.Supplier;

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

public class SupplierBasedDelegatingToroProperties implements ToroProperties {
  /**
   * The only state, resolved with get() at the start of every forwarded call; a result of get() is
   * never stored between calls.
   */
  private final Supplier<ToroProperties> delegate;
  
  /**
   * The supplier is stored without a null check, so a null supplier is accepted here and each
   * forwarded call then throws NullPointerException.
   */
  public SupplierBasedDelegatingToroProperties(Supplier<ToroProperties> delegate) {
    this.delegate = delegate;
  }

  /**
   * Returns the supplier, not a resolved instance; callers such as ToroPropertiesChain.getDelegate
   * must call get() themselves to reach the current ToroProperties.
   */
  public Supplier<ToroProperties> getDelegate() {
    return delegate;
  }

  /**
   * The returned subset is produced by the instance resolved at this call and holds no reference
   * to this wrapper, so it does not follow the supplier if it later returns another instance.
   */
  @Override
  public Configuration subset(String prefix) {
    return delegate.get().subset(prefix);
  }

  /**
   * Mutations land in whichever instance get() returns now; if the supplier hands out a fresh
   * instance per call, a value added here is not seen by the next read.
   */
  @Override
  public void addProperty(String key, Object value) {
    delegate.get().addProperty(key, value);
  }

  @Override
  public void setProperty(String key, Object value) {
    delegate.get().setProperty(key, value);
  }

  @Override
  public void clearProperty(String key) {
    delegate.get().clearProperty(key);
  }

  @Override
  public void clear() {
    delegate.get().clear();
  }

  @Override
  public ConfigurationInterpolator getInterpolator() {
    return delegate.get().getInterpolator();
  }

  /**
   * The interpolator is installed on the instance resolved at this call only, not on instances the
   * supplier returns later.
   */
  @Override
  public void setInterpolator(ConfigurationInterpolator ci) {
    delegate.get().setInterpolator(ci);
  }

  @Override
  public void installInterpolator(Map<String, ? extends Lookup> prefixLookups,
      Collection<? extends Lookup> defLookups) {
    delegate.get().installInterpolator(prefixLookups, defLookups);
  }

  @Override
  public boolean isEmpty() {
    return delegate.get().isEmpty();
  }

  @Override
  public int size() {
    return delegate.get().size();
  }

  /**
   * A containsKey check followed by getProperty resolves the supplier twice, so the two answers
   * come from the same data only while get() keeps returning the same instance.
   */
  @Override
  public boolean containsKey(String key) {
    return delegate.get().containsKey(key);
  }

  @Override
  public Object getProperty(String key) {
    return delegate.get().getProperty(key);
  }

  /**
   * The iterator walks the keys of the instance resolved here; later supplier changes do not
   * affect an iteration already in progress.
   */
  @Override
  public Iterator<String> getKeys(String prefix) {
    return delegate.get().getKeys(prefix);
  }

  @Override
  public Iterator<String> getKeys() {
    return delegate.get().getKeys();
  }

  @Override
  public Properties getProperties(String key) {
    return delegate.get().getProperties(key);
  }

  /**
   * Missing-key and conversion behaviour, for this and every typed getter below, is whatever the
   * resolved instance does; this class adds no defaults or error handling.
   */
  @Override
  public boolean getBoolean(String key) {
    return delegate.get().getBoolean(key);
  }

  @Override
  public boolean getBoolean(String key, boolean defaultValue) {
    return delegate.get().getBoolean(key, defaultValue);
  }

  @Override
  public Boolean getBoolean(String key, Boolean defaultValue) {
    return delegate.get().getBoolean(key, defaultValue);
  }

  @Override
  public byte getByte(String key) {
    return delegate.get().getByte(key);
  }

  @Override
  public byte getByte(String key, byte defaultValue) {
    return delegate.get().getByte(key, defaultValue);
  }

  @Override
  public Byte getByte(String key, Byte defaultValue) {
    return delegate.get().getByte(key, defaultValue);
  }

  @Override
  public double getDouble(String key) {
    return delegate.get().getDouble(key);
  }

  @Override
  public double getDouble(String key, double defaultValue) {
    return delegate.get().getDouble(key, defaultValue);
  }

  @Override
  public Double getDouble(String key, Double defaultValue) {
    return delegate.get().getDouble(key, defaultValue);
  }

  @Override
  public float getFloat(String key) {
    return delegate.get().getFloat(key);
  }

  @Override
  public float getFloat(String key, float defaultValue) {
    return delegate.get().getFloat(key, defaultValue);
  }

  @Override
  public Float getFloat(String key, Float defaultValue) {
    return delegate.get().getFloat(key, defaultValue);
  }

  @Override
  public int getInt(String key) {
    return delegate.get().getInt(key);
  }

  @Override
  public int getInt(String key, int defaultValue) {
    return delegate.get().getInt(key, defaultValue);
  }

  @Override
  public Integer getInteger(String key, Integer defaultValue) {
    return delegate.get().getInteger(key, defaultValue);
  }

  @Override
  public long getLong(String key) {
    return delegate.get().getLong(key);
  }

  @Override
  public long getLong(String key, long defaultValue) {
    return delegate.get().getLong(key, defaultValue);
  }

  @Override
  public Long getLong(String key, Long defaultValue) {
    return delegate.get().getLong(key, defaultValue);
  }

  @Override
  public short getShort(String key) {
    return delegate.get().getShort(key);
  }

  @Override
  public short getShort(String key, short defaultValue) {
    return delegate.get().getShort(key, defaultValue);
  }

  @Override
  public Short getShort(String key, Short defaultValue) {
    return delegate.get().getShort(key, defaultValue);
  }

  @Override
  public BigDecimal getBigDecimal(String key) {
    return delegate.get().getBigDecimal(key);
  }

  @Override
  public BigDecimal getBigDecimal(String key, BigDecimal defaultValue) {
    return delegate.get().getBigDecimal(key, defaultValue);
  }

  @Override
  public BigInteger getBigInteger(String key) {
    return delegate.get().getBigInteger(key);
  }

  @Override
  public BigInteger getBigInteger(String key, BigInteger defaultValue) {
    return delegate.get().getBigInteger(key, defaultValue);
  }

  @Override
  public String getString(String key) {
    return delegate.get().getString(key);
  }

  @Override
  public String getString(String key, String defaultValue) {
    return delegate.get().getString(key, defaultValue);
  }

  @Override
  public String getEncodedString(String key, ConfigurationDecoder decoder) {
    return delegate.get().getEncodedString(key, decoder);
  }

  @Override
  public String getEncodedString(String key) {
    return delegate.get().getEncodedString(key);
  }

  @Override
  public String[] getStringArray(String key) {
    return delegate.get().getStringArray(key);
  }

  @Override
  public List<Object> getList(String key) {
    return delegate.get().getList(key);
  }

  @Override
  public List<Object> getList(String key, List<?> defaultValue) {
    return delegate.get().getList(key, defaultValue);
  }

  @Override
  public <T> T get(Class<T> cls, String key) {
    return delegate.get().get(cls, key);
  }

  @Override
  public <T> T get(Class<T> cls, String key, T defaultValue) {
    return delegate.get().get(cls, key, defaultValue);
  }

  @Override
  public Object getArray(Class<?> cls, String key) {
    return delegate.get().getArray(cls, key);
  }

  /**
   * Deprecated in the overridden interface; still forwarded unchanged so callers of the old
   * signature keep working.
   */
  @Override
  @Deprecated
  public Object getArray(Class<?> cls, String key, Object defaultValue) {
    return delegate.get().getArray(cls, key, defaultValue);
  }

  @Override
  public <T> List<T> getList(Class<T> cls, String key) {
    return delegate.get().getList(cls, key);
  }

  @Override
  public <T> List<T> getList(Class<T> cls, String key, List<T> defaultValue) {
    return delegate.get().getList(cls, key, defaultValue);
  }

  /**
   * The caller's target collection is passed through, so the resolved instance fills it directly.
   */
  @Override
  public <T> Collection<T> getCollection(Class<T> cls, String key, Collection<T> target) {
    return delegate.get().getCollection(cls, key, target);
  }

  @Override
  public <T> Collection<T> getCollection(Class<T> cls, String key, Collection<T> target,
      Collection<T> defaultValue) {
    return delegate.get().getCollection(cls, key, target, defaultValue);
  }

  @Override
  public ImmutableConfiguration immutableSubset(String prefix) {
    return delegate.get().immutableSubset(prefix);
  }

  @Override
  public Synchronizer getSynchronizer() {
    return delegate.get().getSynchronizer();
  }

  /**
   * Like the interpolator, the synchronizer is set only on the instance resolved at this moment.
   */
  @Override
  public void setSynchronizer(Synchronizer sync) {
    delegate.get().setSynchronizer(sync);
  }

  /**
   * lock and unlock each call get() separately, so a lock taken here is released by unlock only if
   * the supplier still returns the same instance then.
   */
  @Override
  public void lock(LockMode mode) {
    delegate.get().lock(mode);
  }

  @Override
  public void unlock(LockMode mode) {
    delegate.get().unlock(mode);
  }

  @Override
  public void setComment(String key, String comment) {
    delegate.get().setComment(key, comment);
  }

  @Override
  public Optional<String> getComment(String key) {
    return delegate.get().getComment(key);
  }

  /**
   * Reading fills the instance resolved now; its content is visible through later calls only if
   * get() keeps returning that instance.
   */
  @Override
  public void read(Reader inputStream) {
    delegate.get().read(inputStream);
  }

  @Override
  public void write(Writer outputStream) {
    delegate.get().write(outputStream);
  }

  /**
   * Reload is applied to the current instance only.
   */
  @Override
  public void reload() {
    delegate.get().reload();
  }

  /**
   * Listeners are registered on the instance resolved at this call; events from a different
   * instance returned later are not delivered to them.
   */
  @Override
  public <T extends Event> void addEventListener(EventType<T> eventType, EventListener<? super T> listener) {
    delegate.get().addEventListener(eventType, listener);
  }

  /**
   * The result reflects only the currently resolved instance, so it can be false for a listener
   * that was added while the supplier returned another instance.
   */
  @Override
  public <T extends Event> boolean removeEventListener(EventType<T> eventType,
      EventListener<? super T> listener) {
    return delegate.get().removeEventListener(eventType, listener);
  }
}
