package io.toro.properties;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.configuration2.CombinedConfiguration;
import org.apache.commons.configuration2.CompositeConfiguration;
import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.ConfigurationUtils;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.PropertiesConfigurationLayout;
import org.apache.commons.configuration2.convert.DefaultListDelimiterHandler;
import org.apache.commons.configuration2.event.BaseEventSource;
import org.apache.commons.configuration2.event.Event;
import org.apache.commons.configuration2.event.EventListener;
import org.apache.commons.configuration2.event.EventType;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.tree.NodeCombiner;
import org.apache.commons.configuration2.tree.OverrideCombiner;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A chain forms the building block for a {@link ToroProperties} instance.
 * <p>
 * It is made up of from one and more links, each of which is a {@link ToroProperties}.<br>
 * The first link &mdash; which we refer to as "the mutator" &mdash; will be the receiver of any
 * property additions or changes.<br>
 * Every property, that is found in some other link but not in the "mutator", when set or changed,
 * will be transferred over into the "mutator" as if it has been found there to begin with.
 * <p>
 * When reading the properties they will be read from all links.<br>
 * This means also, that while reading, there might be properties that were not seen in the
 * "mutator".
 * <p>
 * Writing the properties means that they are written from all links, where each property will only
 * be written once.
 *
 * @see CombinedConfiguration
 */
public final class ToroPropertiesChain extends CompositeConfiguration implements ToroProperties {
  private static final Logger logger = LoggerFactory.getLogger(ToroPropertiesChain.class);

  private NodeCombiner nodeCombiner;

  /**
   * package protected as should be built using the builders.
   */
  ToroPropertiesChain() {
    // The NoOpToroProperties is a placeholder first link; ToroPropertiesChainBuilder.build
    // installs the real mutator as the in-memory configuration.
    super(new NoOpToroProperties());
    setConversionHandler(new ToroConversionHandler());
    // Missing keys yield null or the given default rather than an exception.
    setThrowExceptionOnMissing(false);
    // Comma-separated values are split into lists. write reuses this handler, so lists are written
    // back joined by commas.
    setListDelimiterHandler(new DefaultListDelimiterHandler(','));
    // With OverrideCombiner, a key present in several links takes its written value from the
    // earliest link, which is the mutator first.
    nodeCombiner = new OverrideCombiner();
  }

  /**
   * Set which nodeCombiner will be used when writing configuration combiner.
   * 
   * @param nodeCombiner
   *          the node combiner.
   */
  public void setNodeCombiner(NodeCombiner nodeCombiner) {
    this.nodeCombiner = nodeCombiner;
  }

  /**
   * @return the first link in the chain.
   */
  @Override
  public ToroProperties getInMemoryConfiguration() {
    // The cast holds because the in-memory configuration is always a ToroProperties: either the
    // placeholder or the builder's mutator.
    return (ToroProperties) super.getInMemoryConfiguration();
  }

  @Override
  public void setComment(final String key, String comment) {
    // Comments are only ever set on the mutator, never on later links.
    getInMemoryConfiguration().setComment(key, comment);
  }

  @Override
  public Optional<String> getComment(final String key) {
    // Links are searched in chain order, so the mutator's comment shadows those of later links.
    for (ToroProperties toroProperties : getToroProperties(true)) {
      Optional<String> comment = toroProperties.getComment(key);
      if (comment.isPresent()) {
        return comment;
      }
    }
    return Optional.empty();
  }

  @Override
  public void read(Reader reader) {
    // The input is parsed into a standalone instance first, so every key can be compared against
    // the current chain before anything in it changes.
    FileBasedToroProperties propertiesConfiguration = new FileBasedToroProperties();
    ToroProperties mutator = getInMemoryConfiguration();
    // This is a separate chain over the links after the mutator. Its own mutator is a
    // NoOpToroProperties, so lookups here see only those links.
    ToroProperties nonMutators =
        ToroPropertiesBuilders.chain().next(getToroProperties(false)).build();
    propertiesConfiguration.read(reader);
    propertiesConfiguration.getKeys().forEachRemaining(key -> {
      Object propertyValue = propertiesConfiguration.getProperty(key);
      // There are three cases. A key the mutator holds is overwritten. A key found nowhere is
      // added with detailed events. A key held only by later links is copied into the mutator only
      // when its value differs, so unchanged inherited values stay out of the mutator.
      if (mutator.containsKey(key)) {
        // the mutator already contains a property for this key...we can simply set
        // the value and be done
        setProperty(key, propertyValue);
      }
      else if (!nonMutators.containsKey(key)) {
        // no such key exists...we will set it...explicitly forcing the event to be fired.
        setProperty(key, propertyValue, true);
      }
      else {
        // check if value actually differs
        if (!Objects.equals(propertyValue, (nonMutators.getProperty(key)))) {
          // the key exists in the non mutators with another value...we will set it in the
          // mutator, forcing the event to be fired.
          setProperty(key, propertyValue, true);
        }
      }

      // next, set the comment
      String propertyComment = propertiesConfiguration.getLayout().getCanonicalComment(key, false);
      // If the mutator has a comment, it is overwritten without detailed events, even by null.
      // Otherwise a comment is set with events when it is new and non-null, or when it differs
      // from the later links; a null input comment against an existing one counts as differing.
      if (mutator.getComment(key).isPresent()) {
        // the mutator already contains a comment...we can simply set
        // the value and be done
        setComment(key, propertyComment, false);
      }
      else {
        // does not exist in mutator...either exists in non-mutators, or nothing exists anywhere
        Optional<String> commentFromNonMutators = nonMutators.getComment(key);
        if (!commentFromNonMutators.isPresent() && propertyComment != null) {
          // brand new comment
          setComment(key, propertyComment, true);
        }
        else if (commentFromNonMutators.isPresent()
            && !Objects.equals(propertyComment, commentFromNonMutators.get())) {
          // changed comment
          setComment(key, propertyComment, true);
        }
      }

    });

    // finally, delete any keys from the underlying in memory configuration that no longer appear
    // in
    // the newly loaded properties
    getKeys().forEachRemaining(key -> {
      // Keys visible in the chain but absent from the input are cleared. Clearing only reaches the
      // mutator, so a key still held by a later link stays visible.
      if (!propertiesConfiguration.containsKey(key)) {
        clearProperty(key);
      }
    });

  }

  @Override
  public void write(Writer writer) {
    // The mutator is included, in chain order, so its entries and comments take precedence.
    List<ToroProperties> allToroProperties = getToroProperties(true);
    if (allToroProperties.size() <= 0) {
      // nothing to write
      return;
    }

    // Links are added in chain order, and the node combiner decides which link wins for a key
    // present in several.
    CombinedConfiguration combiner = new CombinedConfiguration(nodeCombiner);
    // here we use a PropertiesConfiguration configuration, which *should* be able to store
    // all the possible entries.
    PropertiesConfiguration combinedProperties = new PropertiesConfiguration();
    // Uses the same comma delimiter as the chain, so list values survive a round trip through
    // read.
    combinedProperties.setListDelimiterHandler(getListDelimiterHandler());
    PropertiesConfigurationLayout layout = combinedProperties.getLayout();
    // Writes a list value as one line, e.g. "k = a,b", instead of one line per element.
    layout.setForceSingleLine(true);

    StringBuilder header = new StringBuilder();
    StringBuilder footer = new StringBuilder();
    for (ToroProperties toroProperties : allToroProperties) {
      combiner.addConfiguration(toroProperties);
      // now copy the comments if not already set and being supported by the underlying delegate
      // of the toroProperties...
      toroProperties.getKeys().forEachRemaining(key -> {
        // Only fills gaps, so a key's comment comes from the first link that has one.
        if (layout.getCanonicalComment(key, false) == null) {
          toroProperties.getComment(key).ifPresent(comment -> layout.setComment(key, comment));
        }
      });

      // if the delegate is a PropertiesConfiguration, extract the header and footer from it, so we
      // can copy them over when invoking #save manually on the combinedProperties below.
      ToroProperties delegate = getDelegate(toroProperties);
      // Header and footer only come from links whose unwrapped delegate is a
      // PropertiesConfiguration. When several links have one, they are appended in chain order
      // without a separator.
      if (delegate instanceof PropertiesConfiguration) {
        PropertiesConfigurationLayout delegateLayout =
            ((PropertiesConfiguration) delegate).getLayout();
        if (StringUtils.isNotBlank(delegateLayout.getHeaderComment())) {
          header.append(delegateLayout.getHeaderComment());
        }
        if (StringUtils.isNotBlank(delegateLayout.getFooterComment())) {
          footer.append(delegateLayout.getFooterComment());
        }
      }
    }

    // next copy the combined configurations to the "combinedProperties" so that we have a
    // PropertiesConfiguration with all configurations present for writing to the passed in writer.
    ConfigurationUtils.copy(combiner, combinedProperties);

    // next set the header and footer if needed...
    if (header.length() > 0) {
      combinedProperties.setHeader(header.toString());
    }
    if (footer.length() > 0) {
      combinedProperties.setFooter(footer.toString());
    }

    // we save through the layout of the combined properties.
    // it may affect how the output looks, though.
    try {
      // Saving through the layout writes the copied comments, header and footer along with the
      // values.
      combinedProperties.getLayout().save(combinedProperties, writer);
    } catch (ConfigurationException e) {
      throw new PropertiesException("Failed to write properties", e);
    }

  }

  @Override
  public void reload() {
    // Only the mutator reloads; later links keep their current content.
    getInMemoryConfiguration().reload();
  }

  /**
   * A filtered view of the configurations in the chain, which maps the underlying
   * {@link Configuration}s to the {@link Configuration}s which are {@link ToroProperties} and
   * hence can read from / write to other then merely memory sources.
   * 
   * @param includeMutator
   *          true if the first link in the chain, i.e. the mutator should also be included in the
   *          result, false otherwise.
   * @return the {@link ToroProperties} found among the configurations of the chain
   */
  private List<ToroProperties> getToroProperties(boolean includeMutator) {
    // Index 0 is the mutator. Links that are not ToroProperties, e.g. added through inherited
    // CompositeConfiguration methods, are left out.
    int configurations = getNumberOfConfigurations();
    ArrayList<ToroProperties> properties = new ArrayList<>(configurations);
    for (int i = 0; i < configurations; i++) {
      if (i == 0 && includeMutator == false) {
        // skip the mutator.
        continue;
      }
      Configuration configuration = getConfiguration(i);
      if (configuration instanceof ToroProperties) {
        properties.add((ToroProperties) configuration);
      }
    }
    return properties;
  }

  @Override
  public <T extends Event> void addEventListener(EventType<T> eventType,
      EventListener<? super T> listener) {
    // The listener is registered on each current link rather than on the chain, so links added
    // afterwards do not get it.
    getToroProperties(true).forEach(p -> p.addEventListener(eventType, listener));

  }

  @Override
  public <T extends Event> boolean removeEventListener(EventType<T> eventType,
      EventListener<? super T> listener) {
    // Every link is tried even after one fails, and the result is true only if all of them removed
    // the listener.
    boolean removedAll = true;
    for (ToroProperties properties : getToroProperties(true)) {
      if (!properties.removeEventListener(eventType, listener)) {
        removedAll = false;
      }
    }
    return removedAll;
  }

  @Override
  protected void clearPropertyDirect(final String key) {
    // Clears only the mutator, so a value held by a later link remains visible through the chain.
    ToroProperties mutator = getInMemoryConfiguration();
    mutator.clearProperty(key);
  }

  @Override
  protected void setPropertyInternal(final String key, final Object value) {
    // All writes land in the mutator; later links are never modified through the chain.
    ToroProperties mutator = getInMemoryConfiguration();
    mutator.setProperty(key, value);
  }

  /**
   * set property for a potentially wrapped {@link ToroProperties}, ensuring that detailed events
   * can be enabled / disabled according to what is needed.
   * 
   * @param key
   *          the key of the property.
   * @param value
   *          the value of the property.
   * @param detailedEvents
   *          if true a set of events will be fired (events concerning value modification,
   *          underlying configurations being read etc) otherwise some the event call to the
   *          potentially wrapped mutator will be supressed.
   */
  private void setProperty(final String key, final Object value, boolean detailedEvents) {
    ToroProperties mutator = getInMemoryConfiguration();
    // Detail events are switched off on the unwrapped delegate, since that is where they are
    // fired. The finally block turns them back on even if setProperty throws.
    if (!detailedEvents) {
      returnIfBaseEventSource(mutator).ifPresent(p -> p.setDetailEvents(false));
      try {
        mutator.setProperty(key, value);
      } finally {
        // Restores true unconditionally, not the previous setting.
        returnIfBaseEventSource(mutator).ifPresent(p -> p.setDetailEvents(true));
      }
    }
    else {
      mutator.setProperty(key, value);
    }
  }

  /**
   * set comment for a potentially wrapped {@link ToroProperties}, ensuring that detailed events can
   * be enabled / disabled according to what is needed.
   * 
   * @param key
   *          the key of the property.
   * @param comment
   *          the comment of the property.
   * @param detailedEvents
   *          if true a set of events will be fired (events concerning value modification,
   *          underlying configurations being read etc) otherwise some the event call to the
   *          potentially wrapped mutator will be supressed.
   */
  private void setComment(final String key, final String comment, boolean detailedEvents) {
    ToroProperties mutator = getInMemoryConfiguration();
    if (!detailedEvents) {
      returnIfBaseEventSource(mutator).ifPresent(p -> p.setDetailEvents(false));
      try {
        mutator.setComment(key, comment);
      } finally {
        returnIfBaseEventSource(mutator).ifPresent(p -> p.setDetailEvents(true));
      }
    }
    else {
      mutator.setComment(key, comment);
    }
  }

  /**
   * checks if a delegate is present and if so, whether it is a {@link BaseEventSource}.
   * 
   * @param properties
   *          the properties to check.
   * @return the delegate, if it is present and is a {@link BaseEventSource}.
   */
  private Optional<BaseEventSource> returnIfBaseEventSource(ToroProperties properties) {
    // Unwraps one level only.
    properties = getDelegate(properties);
    if (properties instanceof BaseEventSource) {
      return Optional.of((BaseEventSource) properties);
    }
    return Optional.empty();
  }

  /**
   * unwraps a delegating {@link ToroProperties}, if the given one is such.
   * 
   * @param properties
   *          the properties to get delegate for.
   * @return the delegate, or the given properties if they do not delegate.
   */
  ToroProperties getDelegate(ToroProperties properties) {
    if (properties instanceof DelegatingToroProperties) {
      return ((DelegatingToroProperties) properties).getDelegate();
    }
    if (properties instanceof SupplierBasedDelegatingToroProperties) {
      // Resolves the supplier now, so the result may differ on the next call.
      return ((SupplierBasedDelegatingToroProperties) properties).getDelegate().get();
    }
    return properties;
  }

}
