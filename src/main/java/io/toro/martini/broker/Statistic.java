/*
 * Immutable, serializable statistic carrying a name, an optional unit and description, start and
 * last-sample times, and a human-readable value. Both code and Jackson build instances through the
 * same builder, which presets both times to -1 so they may be omitted, while name and
 * readableValue must be set or build() fails.
 */
package io.toro.martini.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.io.Serializable;

import javax.annotation.Nullable;

@JsonDeserialize(builder=Statistic.Builder.class)
@AutoValue
public abstract class Statistic implements Serializable {

  private static final long serialVersionUID = 2065701575059201967L;

  @JsonProperty("name")
  public abstract String name();

  /**
   * May be null both when built and when read from JSON, unlike name and readableValue.
   */
  @Nullable
  @JsonProperty("unit")
  public abstract String unit();

  @Nullable
  @JsonProperty("description")
  public abstract String description();

  /**
   * -1 when never set, standing for no recorded start time.
   */
  @JsonProperty("startTime")
  public abstract long startTime();

  @JsonProperty("lastSampleTime")
  public abstract long lastSampleTime();

  @JsonProperty("readableValue")
  public abstract String readableValue();

  public static Builder builder() {
    // Presetting the primitive times satisfies AutoValue's required-property check, so building
    // without them succeeds instead of throwing.
    return new AutoValue_Statistic.Builder()
        .lastSampleTime(-1)
        .startTime(-1);
  }
 
  @AutoValue.Builder
  public static abstract class Builder {

    // Jackson starts from the same builder, so the -1 defaults hold for JSON too.
    @JsonCreator
    static Builder create() {
      return builder();
    }

    @JsonProperty("name")
    public abstract Builder name(String name);

    @JsonProperty("unit")
    public abstract Builder unit(String unit);

    @JsonProperty("description")
    public abstract Builder description(String description);

    @JsonProperty("startTime")
    public abstract Builder startTime(long startTime);

    @JsonProperty("lastSampleTime")
    public abstract Builder lastSampleTime(long lastSampleTime);

    @JsonProperty("readableValue")
    public abstract Builder readableValue(String readableValue);

    /**
     * Throws if name or readableValue was never set, or if either was given as null.
     */
    public abstract Statistic build();
  }
}
