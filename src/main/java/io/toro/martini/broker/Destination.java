/*
 * Holds one broker destination as an immutable AutoValue object: a validated JmsDestination plus
 * the consumer and statistic collections reported for it. Every create factory resolves the type
 * and name through JmsDestination, which validates them, then passes the result through the
 * builder so both collections are never null. type, name and qualifiedName read through to the
 * wrapped JmsDestination.
 */
package io.toro.martini.broker;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

/**
 * Jackson builds instances through the generated builder. The JmsDestination fields sit unwrapped
 * in the same JSON object.
 */
@JsonDeserialize(builder= AutoValue_Destination.Builder.class)
@AutoValue
public abstract class Destination implements Serializable {

  private static final long serialVersionUID = -3763594958327164918L;

  public static Builder builder() {
    // Starts with an empty consumer list, so a builder that never sets consumers still builds.
    return new AutoValue_Destination.Builder().consumers(Collections.<Consumer>emptyList());
  }

  /**
   * type and name appear as top-level JSON fields, not as a nested object.
   */
  @JsonUnwrapped
  public abstract JmsDestination jmsDestination();

  public JmsDestination.Type type() {
    return jmsDestination().type();
  }

  public String name() {
    return jmsDestination().name();
  }

  @JsonProperty("consumers")
  public abstract Collection<Consumer> consumers();
  
  @JsonProperty("statistics")
  public abstract Collection<Statistic> statistics();

  public String qualifiedName() {
    return jmsDestination().type().value() + "://" + jmsDestination().name();
  }

  public abstract Builder toBuilder();

  /**
   * Invalid names or types have already thrown inside JmsDestination's build, so this only
   * attaches empty collections.
   */
  public static Destination create(JmsDestination jmsDestination) {
    return builder()
        .jmsDestination(jmsDestination)
        .consumers(Collections.emptyList())
        .statistics(Collections.emptyList())
        .build();
  }

  /**
   * The text must split into exactly two parts around "://", otherwise IllegalArgumentException is
   * thrown before any Destination exists.
   */
  public static Destination create(String destinationQualifiedName) {
    JmsDestination jmsDestination = JmsDestination.create(destinationQualifiedName);
    return create(jmsDestination);
  }

  /**
   * The type string is matched ignoring case; an unknown one becomes UNRECOGNIZED and is rejected
   * by JmsDestination's build.
   */
  public static Destination create(String destinationType, String destinationName) {
    JmsDestination jmsDestination = JmsDestination.create(destinationType, destinationName);
    return create(jmsDestination);
  }

  public static Destination create(JmsDestination.Type destinationType, String destinationName) {
    JmsDestination jmsDestination = JmsDestination.create(destinationType, destinationName);
    return create(jmsDestination);
  }

  @AutoValue.Builder
  public static abstract class Builder {

    @JsonUnwrapped
    public abstract Builder jmsDestination(JmsDestination jmsDestination);

    @JsonProperty("consumers")
    public abstract Builder consumers(Collection<Consumer> consumers);
    /**
     * AutoValue returns an empty Optional for a property not yet set, which lets build detect
     * missing collections without failing.
     */
    abstract Optional<Collection<Consumer>> consumers();

    @JsonProperty("statistics")
    public abstract Builder statistics(Collection<Statistic> statistics);
    abstract Optional<Collection<Statistic>> statistics();

    abstract Destination autoBuild();

    /**
     * Missing consumers or statistics default to empty lists, so JSON that lacks either field
     * still deserializes.
     */
    public Destination build() {

      if (!consumers().isPresent()) {
        consumers(Collections.<Consumer>emptyList());
      }

      if (!statistics().isPresent()) {
        statistics(Collections.<Statistic>emptyList());
      }
      
      return autoBuild();
    }
  }
}
