/*
 * Immutable subscription value with id, name, type, plan name and edition, all of them required.
 * Its nested Builder holds the fields, and build() rejects any that are unset before calling the
 * private constructor. Because of that, equals and hashCode use every field without null checks.
 * Accessors are annotated for Jackson under their own names.
 */
package io.toro.marketplace.core.licensing;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_Subscription extends Subscription {

  private final int id;
  private final String name;
  private final Subscription.Type type;
  private final String planName;
  private final Subscription.Edition edition;
  private static final long serialVersionUID = -4091886271969231269L;

  private AutoValue_Subscription(
      int id,
      String name,
      Subscription.Type type,
      String planName,
      Subscription.Edition edition) {
    this.id = id;
    this.name = name;
    this.type = type;
    this.planName = planName;
    this.edition = edition;
  }

  @JsonProperty
  @Override
  public int id() {
    return id;
  }

  @JsonProperty
  @Override
  public String name() {
    return name;
  }

  @JsonProperty
  @Override
  public Subscription.Type type() {
    return type;
  }

  @JsonProperty
  @Override
  public String planName() {
    return planName;
  }

  @JsonProperty
  @Override
  public Subscription.Edition edition() {
    return edition;
  }

  @Override
  public String toString() {
    return "Subscription{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "type=" + type + ", "
        + "planName=" + planName + ", "
        + "edition=" + edition
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Subscription) {
      Subscription that = (Subscription) o;
      // Compares against any Subscription through its accessors, not only instances of this class.
      return this.id == that.id()
          && (this.name.equals(that.name()))
          && (this.type.equals(that.type()))
          && (this.planName.equals(that.planName()))
          && (this.edition.equals(that.edition()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is XORed in after a multiply by 1000003; for id 5 the first steps give 1000003
    // and then 1000003 ^ 5 = 1000006.
    int h = 1;
    h *= 1000003;
    h ^= this.id;
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    h ^= this.type.hashCode();
    h *= 1000003;
    h ^= this.planName.hashCode();
    h *= 1000003;
    h ^= this.edition.hashCode();
    return h;
  }

  static final class Builder extends Subscription.Builder {
    /**
     * Boxed so build() can tell an unset id apart from zero.
     */
    private Integer id;
    private String name;
    private Subscription.Type type;
    private String planName;
    private Subscription.Edition edition;
    Builder() {
    }
    Builder(Subscription source) {
      this.id = source.id();
      this.name = source.name();
      this.type = source.type();
      this.planName = source.planName();
      this.edition = source.edition();
    }
    @Override
    public Subscription.Builder id(int id) {
      this.id = id;
      return this;
    }
    @Override
    public Subscription.Builder name(String name) {
      this.name = name;
      return this;
    }
    @Override
    public Subscription.Builder type(Subscription.Type type) {
      this.type = type;
      return this;
    }
    @Override
    public Subscription.Builder planName(String planName) {
      this.planName = planName;
      return this;
    }
    @Override
    public Subscription.Builder edition(Subscription.Edition edition) {
      this.edition = edition;
      return this;
    }
    @Override
    public Subscription build() {
      String missing = "";
      // If nothing was set, the message lists all five: "Missing required properties: id name type
      // planName edition".
      if (this.id == null) {
        missing += " id";
      }
      if (this.name == null) {
        missing += " name";
      }
      if (this.type == null) {
        missing += " type";
      }
      if (this.planName == null) {
        missing += " planName";
      }
      if (this.edition == null) {
        missing += " edition";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Subscription(
          this.id,
          this.name,
          this.type,
          this.planName,
          this.edition);
    }
  }

}
