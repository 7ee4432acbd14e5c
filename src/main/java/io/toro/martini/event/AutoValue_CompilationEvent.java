/*
 * Holds one compilation event as an immutable value: its event type, an optional member and
 * exception, the compiled file path, the compilation event kind, and optional warning and error
 * lists. Instances are made only through the nested Builder. Its build() checks that type, file
 * and event are set and then calls the private constructor. toBuilder() loads every property back
 * into a new Builder so that an altered copy can be made. Jackson writes each accessor under its
 * @JsonProperty name, and equals and hashCode cover the same seven properties, with a null
 * optional field matching only null.
 */
package io.toro.martini.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.toro.marketplace.core.member.Member;

import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nullable;

@SuppressWarnings({"ALL"})
final class AutoValue_CompilationEvent extends CompilationEvent {

  private final MartiniEvent.Type type;

  private final Member member;

  private final ExceptionMessage exception;

  private final Path file;

  private final CompilationEvent.Event event;

  // Both lists are stored as the very references handed to the builder, with no copy, so later
  // changes to a caller's list show through this event and shift its hashCode.
  private final List<String> warnings;

  private final List<String> errors;

  // Private so that build() is the only way in; equals and hashCode dereference type, file and
  // event without null checks, relying on build() having rejected nulls there.
  private AutoValue_CompilationEvent(
      MartiniEvent.Type type,
      @Nullable Member member,
      @Nullable ExceptionMessage exception,
      Path file,
      CompilationEvent.Event event,
      @Nullable List<String> warnings,
      @Nullable List<String> errors) {
    this.type = type;
    this.member = member;
    this.exception = exception;
    this.file = file;
    this.event = event;
    this.warnings = warnings;
    this.errors = errors;
  }

  @JsonProperty(value = "type")
  @Override
  public MartiniEvent.Type type() {
    return type;
  }

  // The four named properties are dropped from the member's JSON, so those fields never reach
  // serialized compilation events.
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

  @JsonProperty(value = "file")
  @Override
  public Path file() {
    return file;
  }

  @JsonProperty(value = "event")
  @Override
  public CompilationEvent.Event event() {
    return event;
  }

  @JsonProperty(value = "warnings")
  @Nullable
  @Override
  public List<String> warnings() {
    return warnings;
  }

  @JsonProperty(value = "errors")
  @Nullable
  @Override
  public List<String> errors() {
    return errors;
  }

  @Override
  public String toString() {
    return "CompilationEvent{"
        + "type=" + type + ", "
        + "member=" + member + ", "
        + "exception=" + exception + ", "
        + "file=" + file + ", "
        + "event=" + event + ", "
        + "warnings=" + warnings + ", "
        + "errors=" + errors
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any CompilationEvent and reads it through its accessors, so an instance of another
    // subclass with the same values also counts as equal.
    if (o instanceof CompilationEvent) {
      CompilationEvent that = (CompilationEvent) o;
      // Optional fields use the ternary so two nulls match and null never equals a value; required
      // fields are called directly because build() guarantees them.
      return this.type.equals(that.type())
          && (this.member == null ? that.member() == null : this.member.equals(that.member()))
          && (this.exception == null ? that.exception() == null : this.exception.equals(that.exception()))
          && this.file.equals(that.file())
          && this.event.equals(that.event())
          && (this.warnings == null ? that.warnings() == null : this.warnings.equals(that.warnings()))
          && (this.errors == null ? that.errors() == null : this.errors.equals(that.errors()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the properties in a fixed order: multiply by 1000003, then XOR the next hash, with
    // null optional fields adding 0; e.g. a type hash of 7 gives 1000003 ^ 7 = 1000004 after the
    // first step, and int overflow simply wraps.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.type.hashCode();
    h$ *= 1000003;
    h$ ^= (member == null) ? 0 : this.member.hashCode();
    h$ *= 1000003;
    h$ ^= (exception == null) ? 0 : this.exception.hashCode();
    h$ *= 1000003;
    h$ ^= this.file.hashCode();
    h$ *= 1000003;
    h$ ^= this.event.hashCode();
    h$ *= 1000003;
    h$ ^= (warnings == null) ? 0 : this.warnings.hashCode();
    h$ *= 1000003;
    h$ ^= (errors == null) ? 0 : this.errors.hashCode();
    return h$;
  }

  @Override
  public CompilationEvent.Builder toBuilder() {
    // Starts a builder preloaded with this event's values; changing it and calling build() yields
    // a new event and leaves this one untouched.
    return new AutoValue_CompilationEvent.Builder(this);
  }

  // Setters store whatever they get, null included, and return this builder for chaining; required
  // values are checked only when build() runs.
  static final class Builder extends CompilationEvent.Builder {
    private MartiniEvent.Type type;
    private Member member;
    private ExceptionMessage exception;
    private Path file;
    private CompilationEvent.Event event;
    private List<String> warnings;
    private List<String> errors;
    Builder() {
    }
    /**
     * Copies all seven values from any CompilationEvent, nulls included, so a copied builder can
     * be built again unchanged.
     */
    Builder(CompilationEvent source) {
      this.type = source.type();
      this.member = source.member();
      this.exception = source.exception();
      this.file = source.file();
      this.event = source.event();
      this.warnings = source.warnings();
      this.errors = source.errors();
    }
    @Override
    public CompilationEvent.Builder type(MartiniEvent.Type type) {
      this.type = type;
      return this;
    }
    @Override
    public CompilationEvent.Builder member(@Nullable Member member) {
      this.member = member;
      return this;
    }
    @Override
    public CompilationEvent.Builder exception(@Nullable ExceptionMessage exception) {
      this.exception = exception;
      return this;
    }
    @Override
    public CompilationEvent.Builder file(Path file) {
      this.file = file;
      return this;
    }
    @Override
    public CompilationEvent.Builder event(CompilationEvent.Event event) {
      this.event = event;
      return this;
    }
    @Override
    public CompilationEvent.Builder warnings(@Nullable List<String> warnings) {
      this.warnings = warnings;
      return this;
    }
    @Override
    public CompilationEvent.Builder errors(@Nullable List<String> errors) {
      this.errors = errors;
      return this;
    }
    @Override
    public CompilationEvent build() {
      // Each unset required name is appended with a leading space; with file and event missing the
      // message reads "Missing required properties: file event".
      String missing = "";
      if (this.type == null) {
        missing += " type";
      }
      if (this.file == null) {
        missing += " file";
      }
      if (this.event == null) {
        missing += " event";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Member, exception, warnings and errors pass through as given, even when null.
      return new AutoValue_CompilationEvent(
          this.type,
          this.member,
          this.exception,
          this.file,
          this.event,
          this.warnings,
          this.errors);
    }
  }

}
