/*
 * Holds one endpoint event as an immutable value: event type, optional member and exception, a
 * package name, the Endpoint concerned and an Endpoint.Event kind. The nested Builder collects
 * values through chained setters. build() insists on type, packageName, endpoint and event, then
 * calls the private constructor. toBuilder() reloads a builder from an event so a modified copy
 * can be made. Jackson writes each accessor under its @JsonProperty name, and equals and hashCode
 * both cover all six properties in the same order.
 */
package io.toro.martini.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.toro.marketplace.core.member.Member;
import io.toro.martini.endpoint.Endpoint;

import javax.annotation.Nullable;

@SuppressWarnings({"ALL"})
final class AutoValue_EndpointEvent extends EndpointEvent {

  private final MartiniEvent.Type type;

  private final Member member;

  private final ExceptionMessage exception;

  // Required and compared with String.equals, so two events differ if their package names differ
  // only in case.
  private final String packageName;

  private final Endpoint endpoint;

  private final Endpoint.Event event;

  // Reached only from build(), which ensures the four required arguments are non-null.
  private AutoValue_EndpointEvent(
      MartiniEvent.Type type,
      @Nullable Member member,
      @Nullable ExceptionMessage exception,
      String packageName,
      Endpoint endpoint,
      Endpoint.Event event) {
    this.type = type;
    this.member = member;
    this.exception = exception;
    this.packageName = packageName;
    this.endpoint = endpoint;
    this.event = event;
  }

  @JsonProperty(value = "type")
  @Override
  public MartiniEvent.Type type() {
    return type;
  }

  // When the event is serialized, the member's JSON omits the four listed properties.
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

  @JsonProperty(value = "packageName")
  @Override
  public String packageName() {
    return packageName;
  }

  @JsonProperty(value = "endpoint")
  @Override
  public Endpoint endpoint() {
    return endpoint;
  }

  @JsonProperty(value = "event")
  @Override
  public Endpoint.Event event() {
    return event;
  }

  @Override
  public String toString() {
    return "EndpointEvent{"
        + "type=" + type + ", "
        + "member=" + member + ", "
        + "exception=" + exception + ", "
        + "packageName=" + packageName + ", "
        + "endpoint=" + endpoint + ", "
        + "event=" + event
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any EndpointEvent can match, whatever its concrete class, since the comparison goes through
    // accessors.
    if (o instanceof EndpointEvent) {
      EndpointEvent that = (EndpointEvent) o;
      // Member and exception use null-safe comparison; packageName, endpoint and event are
      // required and compared directly.
      return this.type.equals(that.type())
          && (this.member == null ? that.member() == null : this.member.equals(that.member()))
          && (this.exception == null ? that.exception() == null : this.exception.equals(that.exception()))
          && this.packageName.equals(that.packageName())
          && this.endpoint.equals(that.endpoint())
          && this.event.equals(that.event());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same rule as equals for each field: multiply by 1000003, XOR the field's hash, 0
    // for a null optional. Equal events therefore hash alike. Because packageName is a String, its
    // share depends only on its characters.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.type.hashCode();
    h$ *= 1000003;
    h$ ^= (member == null) ? 0 : this.member.hashCode();
    h$ *= 1000003;
    h$ ^= (exception == null) ? 0 : this.exception.hashCode();
    h$ *= 1000003;
    h$ ^= this.packageName.hashCode();
    h$ *= 1000003;
    h$ ^= this.endpoint.hashCode();
    h$ *= 1000003;
    h$ ^= this.event.hashCode();
    return h$;
  }

  @Override
  public EndpointEvent.Builder toBuilder() {
    return new AutoValue_EndpointEvent.Builder(this);
  }

  // Setters take null without complaint and return this builder, so bad input surfaces only at
  // build().
  static final class Builder extends EndpointEvent.Builder {
    private MartiniEvent.Type type;
    private Member member;
    private ExceptionMessage exception;
    private String packageName;
    private Endpoint endpoint;
    private Endpoint.Event event;
    Builder() {
    }
    /**
     * Copies every value, nulls included, from any EndpointEvent.
     */
    Builder(EndpointEvent source) {
      this.type = source.type();
      this.member = source.member();
      this.exception = source.exception();
      this.packageName = source.packageName();
      this.endpoint = source.endpoint();
      this.event = source.event();
    }
    @Override
    public EndpointEvent.Builder type(MartiniEvent.Type type) {
      this.type = type;
      return this;
    }
    @Override
    public EndpointEvent.Builder member(@Nullable Member member) {
      this.member = member;
      return this;
    }
    @Override
    public EndpointEvent.Builder exception(@Nullable ExceptionMessage exception) {
      this.exception = exception;
      return this;
    }
    @Override
    public EndpointEvent.Builder packageName(String packageName) {
      this.packageName = packageName;
      return this;
    }
    @Override
    public EndpointEvent.Builder endpoint(Endpoint endpoint) {
      this.endpoint = endpoint;
      return this;
    }
    @Override
    public EndpointEvent.Builder event(Endpoint.Event event) {
      this.event = event;
      return this;
    }
    @Override
    public EndpointEvent build() {
      // For example, if packageName and endpoint are both unset the message reads "Missing
      // required properties: packageName endpoint".
      String missing = "";
      if (this.type == null) {
        missing += " type";
      }
      if (this.packageName == null) {
        missing += " packageName";
      }
      if (this.endpoint == null) {
        missing += " endpoint";
      }
      if (this.event == null) {
        missing += " event";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Member and exception are passed through even when null.
      return new AutoValue_EndpointEvent(
          this.type,
          this.member,
          this.exception,
          this.packageName,
          this.endpoint,
          this.event);
    }
  }

}
