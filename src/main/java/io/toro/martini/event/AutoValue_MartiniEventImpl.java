/*
 * Holds the base event as an immutable value: an event type plus an optional member and exception.
 * The nested Builder collects the three values and build() refuses to proceed without type.
 * toBuilder() turns an existing event back into a builder. Jackson writes the three accessors
 * under their @JsonProperty names, and equals and hashCode compare the same three values.
 */
package io.toro.martini.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.toro.marketplace.core.member.Member;

import javax.annotation.Nullable;

@SuppressWarnings({"ALL"})
final class AutoValue_MartiniEventImpl extends MartiniEventImpl {

  private final MartiniEvent.Type type;

  private final Member member;

  private final ExceptionMessage exception;

  // Called only from build(), so type is always non-null here.
  private AutoValue_MartiniEventImpl(
      MartiniEvent.Type type,
      @Nullable Member member,
      @Nullable ExceptionMessage exception) {
    this.type = type;
    this.member = member;
    this.exception = exception;
  }

  @JsonProperty(value = "type")
  @Override
  public MartiniEvent.Type type() {
    return type;
  }

  // Serializing the member leaves out the four listed properties.
  @JsonProperty(value = "member")
  @JsonIgnoreProperties(value = {"lastIpAddressLoginFailed", "lastIpAddressLoginSuccess", "marketplacePrefix", "productKey"})
  @Nullable
  @Override
  public Member member() {
    return member;
  }

  @JsonProperty(value = "exception")
  @Nullable
  @Override
  public ExceptionMessage exception() {
    return exception;
  }

  @Override
  public String toString() {
    return "MartiniEventImpl{"
        + "type=" + type + ", "
        + "member=" + member + ", "
        + "exception=" + exception
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Only MartiniEventImpl instances can compare equal here; the values are read through the
    // other object's accessors.
    if (o instanceof MartiniEventImpl) {
      MartiniEventImpl that = (MartiniEventImpl) o;
      return this.type.equals(that.type())
          && (this.member == null ? that.member() == null : this.member.equals(that.member()))
          && (this.exception == null ? that.exception() == null : this.exception.equals(that.exception()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the three hashes as h = h * 1000003 ^ hash, null member or exception as 0; for an
    // event with just a type whose hash is 7 the result is (1000003 ^ 7) * 1000003 * 1000003,
    // wrapped to int.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.type.hashCode();
    h$ *= 1000003;
    h$ ^= (member == null) ? 0 : this.member.hashCode();
    h$ *= 1000003;
    h$ ^= (exception == null) ? 0 : this.exception.hashCode();
    return h$;
  }

  @Override
  public MartiniEventImpl.Builder toBuilder() {
    return new AutoValue_MartiniEventImpl.Builder(this);
  }

  // Setters accept null and return this builder; only type is checked, and only when build() runs.
  static final class Builder extends MartiniEventImpl.Builder {
    private MartiniEvent.Type type;
    private Member member;
    private ExceptionMessage exception;
    Builder() {
    }
    Builder(MartiniEventImpl source) {
      this.type = source.type();
      this.member = source.member();
      this.exception = source.exception();
    }
    @Override
    public MartiniEventImpl.Builder type(MartiniEvent.Type type) {
      this.type = type;
      return this;
    }
    @Override
    public MartiniEventImpl.Builder member(@Nullable Member member) {
      this.member = member;
      return this;
    }
    @Override
    public MartiniEventImpl.Builder exception(@Nullable ExceptionMessage exception) {
      this.exception = exception;
      return this;
    }
    @Override
    public MartiniEventImpl build() {
      // Type is the single required value, so the only possible failure message is "Missing
      // required properties: type".
      String missing = "";
      if (this.type == null) {
        missing += " type";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_MartiniEventImpl(
          this.type,
          this.member,
          this.exception);
    }
  }

}
