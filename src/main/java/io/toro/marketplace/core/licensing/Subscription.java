/*
 * Immutable subscription record read from JSON: Jackson fills the generated AutoValue builder by
 * property name, skips unknown properties and calls build(). The nested enums classify a
 * subscription's type and edition, and SubscriptionParams also uses Edition as a query filter.
 */
package io.toro.marketplace.core.licensing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.io.Serializable;

@AutoValue
@JsonDeserialize(builder = AutoValue_Subscription.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Subscription implements Serializable {

  private static final long serialVersionUID = -4091886271969231269L;

  /**
   * Every property is non-nullable, so JSON missing any of them, id included, fails in build().
   */
  @JsonProperty
  public abstract int id();

  @JsonProperty
  public abstract String name();

  @JsonProperty
  public abstract Type type();

  @JsonProperty
  public abstract String planName();

  @JsonProperty
  public abstract Edition edition();

  public static Builder builder() {
    return new AutoValue_Subscription.Builder();
  }

  @AutoValue.Builder
  public abstract static class Builder {

    @JsonProperty
    public abstract Builder id(int id);

    @JsonProperty
    public abstract Builder name(String name);

    @JsonProperty
    public abstract Builder type(Type type);

    @JsonProperty
    public abstract Builder planName(String planName);

    @JsonProperty
    public abstract Builder edition(Edition edition);

    public abstract Subscription build();

  }

  /**
   * Distinct from LicenseRequest.Type. Constants are matched by name, and ignoreUnknown covers
   * only unknown properties, not unknown constant values.
   */
  public enum Type {
    NONE,
    FREE,
    TRIAL,
    COMMERCIAL,
  }

  /**
   * NONE is the default edition filter in SubscriptionParams.
   */
  public enum Edition {
    NONE,
    DESKTOP,
    RUNTIME,
  }
}
