/*
 * Holds one file event as an immutable value: event type, optional member and exception, a list of
 * FileInfo entries and a FileEvent.Action. The nested Builder gathers values. Its build() requires
 * type, files and action before calling the private constructor, and toBuilder() refills a builder
 * from an existing event. Jackson serializes the accessors under their @JsonProperty names, and
 * equals and hashCode cover all five properties.
 */
package io.toro.martini.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.toro.marketplace.core.member.Member;
import io.toro.martini.fs.FileInfo;

import java.util.List;

import javax.annotation.Nullable;

@SuppressWarnings({"ALL"})
final class AutoValue_FileEvent extends FileEvent {

  private final MartiniEvent.Type type;

  private final Member member;

  private final ExceptionMessage exception;

  // The list must be non-null but may be empty; it is kept as the very reference given to the
  // builder, so a caller's later edits change this event and its hash.
  private final List<FileInfo> files;

  private final FileEvent.Action action;

  // build() is the only caller, so type, files and action arrive non-null.
  private AutoValue_FileEvent(
      MartiniEvent.Type type,
      @Nullable Member member,
      @Nullable ExceptionMessage exception,
      List<FileInfo> files,
      FileEvent.Action action) {
    this.type = type;
    this.member = member;
    this.exception = exception;
    this.files = files;
    this.action = action;
  }

  @JsonProperty(value = "type")
  @Override
  public MartiniEvent.Type type() {
    return type;
  }

  // The four listed properties of the member are excluded from the event's JSON.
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

  @JsonProperty(value = "files")
  @Override
  public List<FileInfo> files() {
    return files;
  }

  @JsonProperty(value = "action")
  @Override
  public FileEvent.Action action() {
    return action;
  }

  @Override
  public String toString() {
    return "FileEvent{"
        + "type=" + type + ", "
        + "member=" + member + ", "
        + "exception=" + exception + ", "
        + "files=" + files + ", "
        + "action=" + action
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any FileEvent and compares through its accessors.
    if (o instanceof FileEvent) {
      FileEvent that = (FileEvent) o;
      // The files lists are compared with List.equals, which is order-sensitive, so the same
      // entries in a different order do not match.
      return this.type.equals(that.type())
          && (this.member == null ? that.member() == null : this.member.equals(that.member()))
          && (this.exception == null ? that.exception() == null : this.exception.equals(that.exception()))
          && this.files.equals(that.files())
          && this.action.equals(that.action());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each property in turn is multiplied in by 1000003 and XORed, with null member or exception
    // adding 0. The list's hash also depends on element order, in line with equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.type.hashCode();
    h$ *= 1000003;
    h$ ^= (member == null) ? 0 : this.member.hashCode();
    h$ *= 1000003;
    h$ ^= (exception == null) ? 0 : this.exception.hashCode();
    h$ *= 1000003;
    h$ ^= this.files.hashCode();
    h$ *= 1000003;
    h$ ^= this.action.hashCode();
    return h$;
  }

  @Override
  public FileEvent.Builder toBuilder() {
    return new AutoValue_FileEvent.Builder(this);
  }

  // Chained setters return this builder and accept null; missing required values are reported only
  // by build().
  static final class Builder extends FileEvent.Builder {
    private MartiniEvent.Type type;
    private Member member;
    private ExceptionMessage exception;
    private List<FileInfo> files;
    private FileEvent.Action action;
    Builder() {
    }
    /**
     * Copies all five values from any FileEvent, the files list by reference.
     */
    Builder(FileEvent source) {
      this.type = source.type();
      this.member = source.member();
      this.exception = source.exception();
      this.files = source.files();
      this.action = source.action();
    }
    @Override
    public FileEvent.Builder type(MartiniEvent.Type type) {
      this.type = type;
      return this;
    }
    @Override
    public FileEvent.Builder member(@Nullable Member member) {
      this.member = member;
      return this;
    }
    @Override
    public FileEvent.Builder exception(@Nullable ExceptionMessage exception) {
      this.exception = exception;
      return this;
    }
    @Override
    public FileEvent.Builder files(List<FileInfo> files) {
      this.files = files;
      return this;
    }
    @Override
    public FileEvent.Builder action(FileEvent.Action action) {
      this.action = action;
      return this;
    }
    @Override
    public FileEvent build() {
      // Unset required names collect with leading spaces; with files and action missing the
      // message is "Missing required properties: files action".
      String missing = "";
      if (this.type == null) {
        missing += " type";
      }
      if (this.files == null) {
        missing += " files";
      }
      if (this.action == null) {
        missing += " action";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_FileEvent(
          this.type,
          this.member,
          this.exception,
          this.files,
          this.action);
    }
  }

}
