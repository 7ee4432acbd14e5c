/*
 * Holds one package lifecycle event in five final fields, and Jackson serializes each field under
 * the name given on its accessor. The nested Builder is the only path to an instance. Its build
 * step refuses to proceed unless type, packageName and event are set, which lets equals, hashCode
 * and toString use those fields freely while treating member and exception as possibly null.
 * toBuilder turns an event back into a prefilled Builder for making modified copies.
 */
package io.toro.martini.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.toro.marketplace.core.member.Member;
import io.toro.martini.ipackage.PackageLifecycleEventType;

import javax.annotation.Nullable;

final class AutoValue_PackageLifecycleEvent extends PackageLifecycleEvent {

    private final MartiniEvent.Type type;
    @Nullable
    private final Member member;
    @Nullable
    private final ExceptionMessage exception;
    private final String packageName;
    private final PackageLifecycleEventType event;

    /**
     * Reached only from Builder.build after the required-field check, so three of the five
     * arguments are known to be non-null here.
     */
    private AutoValue_PackageLifecycleEvent(
            MartiniEvent.Type type,
            @Nullable Member member,
            @Nullable ExceptionMessage exception,
            String packageName,
            PackageLifecycleEventType event) {
        this.type = type;
        this.member = member;
        this.exception = exception;
        this.packageName = packageName;
        this.event = event;
    }

    @Override
    @JsonProperty(value = "type")
    public MartiniEvent.Type type() {
        return type;
    }

    /**
     * The ignore list strips four named properties from the member object whenever this event is
     * serialized.
     */
    @Override
    @Nullable
    @JsonProperty(value = "member")
    @JsonIgnoreProperties(value = {"lastIpAddressLoginFailed", "lastIpAddressLoginSuccess", "marketplacePrefix", "productKey"})
    public Member member() {
        return member;
    }

    @Override
    @Nullable
    @JsonProperty(value = "exception")
    public ExceptionMessage exception() {
        return exception;
    }

    @Override
    @JsonProperty(value = "packageName")
    public String packageName() {
        return packageName;
    }

    @Override
    @JsonProperty(value = "event")
    public PackageLifecycleEventType event() {
        return event;
    }

    /**
     * Builds the text by plain concatenation, so a null optional field appears as null.
     */
    @Override
    public String toString() {
        return "PackageLifecycleEvent{"
                + "type=" + type + ", "
                + "member=" + member + ", "
                + "exception=" + exception + ", "
                + "packageName=" + packageName + ", "
                + "event=" + event
                + "}";
    }

    /**
     * Any PackageLifecycleEvent implementation can be equal to this one, since values are read
     * through its accessors. Optional fields are null-safe: two nulls count as equal. Required
     * fields use equals directly on this side.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PackageLifecycleEvent) {
            PackageLifecycleEvent that = (PackageLifecycleEvent) o;
            return this.type.equals(that.type())
                    && (this.member == null ? that.member() == null : this.member.equals(that.member()))
                    && (this.exception == null ? that.exception() == null : this.exception.equals(that.exception()))
                    && this.packageName.equals(that.packageName())
                    && this.event.equals(that.event());
        }
        return false;
    }

    /**
     * Starting from 1, each field is folded in by multiplying by 1000003 and XOR-ing its hash,
     * with null member or exception adding 0. For example, after the type step h equals 1000003 ^
     * type.hashCode(). The fields used match those in equals.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= type.hashCode();
        h *= 1000003;
        h ^= (member == null) ? 0 : member.hashCode();
        h *= 1000003;
        h ^= (exception == null) ? 0 : exception.hashCode();
        h *= 1000003;
        h ^= packageName.hashCode();
        h *= 1000003;
        h ^= event.hashCode();
        return h;
    }

    @Override
    public PackageLifecycleEvent.Builder toBuilder() {
        return new AutoValue_PackageLifecycleEvent.Builder(this);
    }

    /**
     * Holds values until build; setters accept anything, including null, and return the same
     * builder so calls can be chained.
     */
    static final class Builder extends PackageLifecycleEvent.Builder {
        private MartiniEvent.Type type;
        private Member member;
        private ExceptionMessage exception;
        private String packageName;
        private PackageLifecycleEventType event;
        Builder() {
        }
        /**
         * Used by toBuilder to start from an existing event; the values are shared references, not
         * copies, but the event's own fields stay unchanged.
         */
        Builder(PackageLifecycleEvent source) {
            this.type = source.type();
            this.member = source.member();
            this.exception = source.exception();
            this.packageName = source.packageName();
            this.event = source.event();
        }
        @Override
        public PackageLifecycleEvent.Builder type(MartiniEvent.Type type) {
            this.type = type;
            return this;
        }
        @Override
        public PackageLifecycleEvent.Builder member(@Nullable Member member) {
            this.member = member;
            return this;
        }
        @Override
        public PackageLifecycleEvent.Builder exception(@Nullable ExceptionMessage exception) {
            this.exception = exception;
            return this;
        }
        @Override
        public PackageLifecycleEvent.Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }
        @Override
        public PackageLifecycleEvent.Builder event(PackageLifecycleEventType event) {
            this.event = event;
            return this;
        }
        @Override
        public PackageLifecycleEvent build() {
            // The missing list grows one space-prefixed name per unset required field. For
            // example, with only packageName unset the exception says "Missing required
            // properties: packageName".
            String missing = "";
            if (this.type == null) {
                missing += " type";
            }
            if (this.packageName == null) {
                missing += " packageName";
            }
            if (this.event == null) {
                missing += " event";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_PackageLifecycleEvent(
                    this.type,
                    this.member,
                    this.exception,
                    this.packageName,
                    this.event);
        }
    }

}
