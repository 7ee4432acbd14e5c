package io.toro.properties;

import java.util.List;

/**
 * A builder for a {@link ToroPropertiesChain}.
 */
public final class ToroPropertiesChainBuilder {
  private final ToroProperties mutator;
  private final ToroPropertiesChain chain;

  /**
   * package protected, as we do not want to allow direct instantiation of this class, only by the
   * {@link ToroPropertiesBuilders}.
   * 
   * @param mutator
   *          the mutator of the chain
   * @see ToroPropertiesChain
   */
  ToroPropertiesChainBuilder(ToroProperties mutator) {
    // A mutator is required, since the chain needs a first link to receive writes.
    if (mutator == null) {
      throw new IllegalArgumentException("mutator is null");
    }
    this.mutator = mutator;
    // The chain is created up front and receives links as next is called; build returns this same
    // instance.
    this.chain = new ToroPropertiesChain();
  }

  /**
   * adds one or more new links to the chain.
   * <p>
   * Note: if one of the {@code configurations} is the mutator that the builder has been
   * built with, it will be ignored, as it will be used in the final step ({@link #build()}) only as
   * the mutator.
   * 
   * @param properties
   *          one or more configurations to be added as the next one in the chain
   * @return this builder instance.
   */
  public ToroPropertiesChainBuilder next(ToroProperties... properties) {
    for (ToroProperties configuration : properties) {
      // Identity comparison skips only the very mutator instance; an equal but distinct instance
      // is still added as a link.
      if (mutator != configuration) {
        // Insertion order becomes the lookup order after the mutator.
        chain.addConfiguration(configuration);
      }
    }
    return this;
  }

  /**
   * overloaded alternative to {@link #next(ToroProperties...)}
   * 
   * @param configurations
   */
  public ToroPropertiesChainBuilder next(List<ToroProperties> configurations) {
    // Delegates to the varargs form, so the same mutator filtering applies. A null list throws
    // NullPointerException.
    return next(configurations.toArray(new ToroProperties[0]));
  }

  /**
   * builds the chain.
   * 
   * @return the final state of the {@link ToroPropertiesChain} in which the {@code mutator}
   *         instance is the first link in the chain and all other {@link #next(ToroProperties...)}
   *         links follow (in insert order) after the initial {@code mutator}.
   */
  public ToroPropertiesChain build() {
    // Adding the mutator first, as the in-memory configuration, makes it the receiver of all
    // writes and the first link consulted.
    chain.addConfigurationFirst(mutator, true);
    return chain;
  }

}
