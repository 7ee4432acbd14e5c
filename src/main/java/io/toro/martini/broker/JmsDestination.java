package io.toro.martini.broker;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;

@JsonDeserialize(builder= AutoValue_JmsDestination.Builder.class)
@AutoValue
public abstract class JmsDestination implements Serializable {

  private static final long serialVersionUID = -3763594958327164918L;

  private static final String ILLEGAL_START_CHARS = "./%";
  /**
   * Matches '.', '/' or '%' as the first character of a trimmed name.
   */
  private static final CharMatcher INVALID_NAME_START = CharMatcher.anyOf(ILLEGAL_START_CHARS);

  public static Builder builder() {
    return new AutoValue_JmsDestination.Builder();
  }

  @JsonProperty("type")
  public abstract Type type();

  @JsonProperty("name")
  public abstract String name();

  public String qualifiedName() {
    return type().value() + "://" + name();
  }

  public abstract Builder toBuilder();

  public static JmsDestination create(JmsDestination.Type type, String name) {
    return builder().type(type).name(name).build();
  }

  public static JmsDestination create(String destinationQualifiedName) {
    String[] tokens = destinationQualifiedName.split("://");

    Preconditions.checkArgument(tokens.length == 2,
        "Failed to parse '%s'. Destination qualified must be in the form of 'type://name'", destinationQualifiedName);

    return create(tokens[0], tokens[1]);
  }

  public static JmsDestination create(String destinationType, String destinationName) {
    // The type string is matched case-insensitively, so "QUEUE" and "queue" both give QUEUE; an
    // unknown string gives UNRECOGNIZED, which build() then rejects.
    return create(JmsDestination.Type.fromKey(destinationType), destinationName);
  }

  public static enum  Type {
    TOPIC("topic"),
    QUEUE("queue"),
    UNRECOGNIZED("unrecognized");

    private final String key;

    private Type(String key) {
      this.key = key;
    }

    public static Type fromKey(String key) {
      for (Type type : Type.values()) {
        // A null key never matches, so it falls through to UNRECOGNIZED.
        if (type.key.equalsIgnoreCase(key)) {
          return type;
        }
      }
      return UNRECOGNIZED;
    }

    @JsonValue
    public String getKey() {
      return key;
    }

    public static List<String> keys() {
      // UNRECOGNIZED is left out, so only the two usable keys are listed.
      return ImmutableList.of(TOPIC.key, QUEUE.key);
    }

    public String value() {
      // Lower-cases the constant name; for these constants this equals the key, and it is the form
      // used in URLs and qualified names.
      return this.name().toLowerCase();
    }

    @Override
    public String toString() {
      return value();
    }
  }

  @AutoValue.Builder
  public static abstract class Builder {

    @JsonProperty("type")
    public abstract Builder type(Type type);

    public Builder typeName(String typeName) {
      return type(JmsDestination.Type.fromKey(typeName));
    }

    @JsonProperty("name")
    public abstract Builder name(String name);

    @JsonProperty("destinationName")
    @SuppressWarnings("unused")
    Builder setDestinationName(String name) {
      return name(name);
    }   

    abstract JmsDestination autoBuild();

    public JmsDestination build() {
      JmsDestination destination = autoBuild();
      // Runs before the type check, so a bad name is reported first even when the type is also
      // invalid.
      validateName(destination.name());
      Preconditions.checkArgument(destination.type() != Type.UNRECOGNIZED, "destinationType can't be: " + Type.UNRECOGNIZED);

      return destination;
    }

    private void validateName(String name) {
      // A name with "://" would make the qualified name ambiguous and impossible to split back
      // into exactly two parts.
      if (name.contains("://")) {
        throw new IllegalStateException("Name '" + name + "' can't contain '://'.");
      }
      String trimmedName = name.trim();
      if (trimmedName.isEmpty()) {
        throw new IllegalStateException("Name should not be empty.");
      }
      // The check uses the trimmed name, so " /x" is rejected as well because it starts with '/'
      // once spaces are removed.
      if (INVALID_NAME_START.matches(trimmedName.charAt(0))) {
        throw new IllegalStateException("Name should not begin with an illegal character: " + ILLEGAL_START_CHARS);
      }
    }
  }
}
