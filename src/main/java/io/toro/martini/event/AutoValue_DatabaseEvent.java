/*
 * Holds one database event as an immutable value: event type, optional member and exception, the
 * affected Database and the DatabaseEvent kind. Values are gathered in the nested Builder, whose
 * build() demands type, database and event before calling the private constructor, while
 * toBuilder() goes the other way and reloads a builder from an existing event. Jackson serializes
 * the accessors under their @JsonProperty names. equals and hashCode use all five properties, with
 * nulls handled for member and exception only.
 */
package io.toro.martini.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.toro.marketplace.core.member.Member;
import io.toro.martini.database.Database;

import javax.annotation.Nullable;

@SuppressWarnings({"ALL"})
final class AutoValue_DatabaseEvent extends DatabaseEvent {

  private final MartiniEvent.Type type;

  private final Member member;

  private final ExceptionMessage exception;

  private final Database database;

  private final DatabaseEvent.Event event;

  // Only build() calls this, so type, database and event are non-null here, which equals and
  // hashCode depend on.
  private AutoValue_DatabaseEvent(
      MartiniEvent.Type type,
      @Nullable Member member,
      @Nullable ExceptionMessage exception,
      Database database,
      DatabaseEvent.Event event) {
    this.type = type;
    this.member = member;
    this.exception = exception;
    this.database = database;
    this.event = event;
  }

  @JsonProperty(value = "type")
  @Override
  public MartiniEvent.Type type() {
    return type;
  }

  // The listed member properties are excluded when this event is written to JSON.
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

  @JsonProperty(value = "database")
  @Override
  public Database database() {
    return database;
  }

  @JsonProperty(value = "event")
  @Override
  public DatabaseEvent.Event event() {
    return event;
  }

  @Override
  public String toString() {
    return "DatabaseEvent{"
        + "type=" + type + ", "
        + "member=" + member + ", "
        + "exception=" + exception + ", "
        + "database=" + database + ", "
        + "event=" + event
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any DatabaseEvent qualifies, not just this class; values are compared through the other
    // object's accessors.
    if (o instanceof DatabaseEvent) {
      DatabaseEvent that = (DatabaseEvent) o;
      // The null-aware ternaries apply to member and exception alone; database and event are
      // compared with equals on this side's non-null values.
      return this.type.equals(that.type())
          && (this.member == null ? that.member() == null : this.member.equals(that.member()))
          && (this.exception == null ? that.exception() == null : this.exception.equals(that.exception()))
          && this.database.equals(that.database())
          && this.event.equals(that.event());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each property is mixed in as h = h * 1000003 ^ hash, null optionals as 0, so field order
    // affects the result; with all five hashes at 0 the value is 1000003 to the fifth power,
    // wrapped to int.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.type.hashCode();
    h$ *= 1000003;
    h$ ^= (member == null) ? 0 : this.member.hashCode();
    h$ *= 1000003;
    h$ ^= (exception == null) ? 0 : this.exception.hashCode();
    h$ *= 1000003;
    h$ ^= this.database.hashCode();
    h$ *= 1000003;
    h$ ^= this.event.hashCode();
    return h$;
  }

  @Override
  public DatabaseEvent.Builder toBuilder() {
    return new AutoValue_DatabaseEvent.Builder(this);
  }

  // Chainable setters return this builder and accept null; nothing is validated until build().
  static final class Builder extends DatabaseEvent.Builder {
    private MartiniEvent.Type type;
    private Member member;
    private ExceptionMessage exception;
    private Database database;
    private DatabaseEvent.Event event;
    Builder() {
    }
    /**
     * Copies the five values, nulls included, from any DatabaseEvent.
     */
    Builder(DatabaseEvent source) {
      this.type = source.type();
      this.member = source.member();
      this.exception = source.exception();
      this.database = source.database();
      this.event = source.event();
    }
    @Override
    public DatabaseEvent.Builder type(MartiniEvent.Type type) {
      this.type = type;
      return this;
    }
    @Override
    public DatabaseEvent.Builder member(@Nullable Member member) {
      this.member = member;
      return this;
    }
    @Override
    public DatabaseEvent.Builder exception(@Nullable ExceptionMessage exception) {
      this.exception = exception;
      return this;
    }
    @Override
    public DatabaseEvent.Builder database(Database database) {
      this.database = database;
      return this;
    }
    @Override
    public DatabaseEvent.Builder event(DatabaseEvent.Event event) {
      this.event = event;
      return this;
    }
    @Override
    public DatabaseEvent build() {
      // Missing required names are gathered with leading spaces; if only database is unset the
      // exception message is "Missing required properties: database".
      String missing = "";
      if (this.type == null) {
        missing += " type";
      }
      if (this.database == null) {
        missing += " database";
      }
      if (this.event == null) {
        missing += " event";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The optional member and exception are passed on even when null.
      return new AutoValue_DatabaseEvent(
          this.type,
          this.member,
          this.exception,
          this.database,
          this.event);
    }
  }

}
