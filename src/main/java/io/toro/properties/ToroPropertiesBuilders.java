package io.toro.properties;

import java.nio.file.Path;

/**
 * A factory for various builders of {@link ToroProperties}.
 */
public final class ToroPropertiesBuilders {

  /**
   * The class offers static factories only, and throwing here also stops instantiation through
   * reflection.
   */
  private ToroPropertiesBuilders() {
    throw new AssertionError("Intentionally unimplemented");
  }

  /**
   * @see ToroPropertiesChainBuilder
   * @param mutator
   *          the {@link ToroProperties} to start building a chain from.
   * @return the builder ready to add links to the chain.
   */
  public static ToroPropertiesChainBuilder chain(ToroProperties mutator) {
    return new ToroPropertiesChainBuilder(mutator);
  }

  /**
   * @return a {@link ToroPropertiesChainBuilder} whose mutator is a {@link NoOpToroProperties}.
   */
  public static ToroPropertiesChainBuilder chain() {
    // The mutator here is a fresh NoOpToroProperties, so writes through the chain go to that
    // instance rather than to any link added later.
    return new ToroPropertiesChainBuilder(new NoOpToroProperties());
  }

  /**
   * a {@link FileBasedToroPropertiesBuilder builder} for a {@link FileBasedToroProperties}.
   * 
   * @param path
   *          the {@link Path} of the file which the built {@link FileBasedToroProperties} will be
   *          based upon.
   * @return the builder which can be used to further configure the {@link FileBasedToroProperties}
   *         before finally building it.
   */
  public static FileBasedToroPropertiesBuilder<FileBasedToroProperties> fileBased(Path path) {
    return new FileBasedToroPropertiesBuilder<>(path, FileBasedToroProperties.class);
  }
}
