/*
 * Carries one package-configuration event as five final fields and exposes them to Jackson under
 * fixed JSON names. Instances come only from the nested Builder, whose build method rejects a
 * missing type, packageName or event. Because of that check, the rest of the class can dereference
 * those three fields without null checks, while member and exception stay optional. equals and
 * hashCode read the same five values, and toBuilder copies them into a fresh Builder so an altered
 * copy can be built without touching this event.
 */
package io.toro.martini.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.toro.marketplace.core.member.Member;
import io.toro.martini.ipackage.PackageConfigEventType;

import javax.annotation.Nullable;

final class AutoValue_PackageConfigEvent extends PackageConfigEvent {

    private final MartiniEvent.Type type;
    @Nullable
    private final Member member;
    @Nullable
    private final ExceptionMessage exception;
    private final String packageName;
    private final PackageConfigEventType event;

    /**
     * Private, so the only caller here is Builder.build, which has already confirmed that type,
     * packageName and event are non-null.
     */
    private AutoValue_PackageConfigEvent(
            MartiniEvent.Type type,
            @Nullable Member member,
            @Nullable ExceptionMessage exception,
            String packageName,
            PackageConfigEventType event) {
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
     * When Jackson writes this event, the four Member properties named in the ignore list are left
     * out of the nested member object.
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
    public PackageConfigEventType event() {
        return event;
    }

    /**
     * A null member or exception is printed as the text null rather than being skipped.
     */
    @Override
    public String toString() {
        return "PackageConfigEvent{"
                + "type=" + type + ", "
                + "member=" + member + ", "
                + "exception=" + exception + ", "
                + "packageName=" + packageName + ", "
                + "event=" + event
                + "}";
    }

    /**
     * Accepts any PackageConfigEvent, not only this class, and compares through the other object's
     * accessors. Member and exception match when both are null. The three required fields are
     * compared directly because build never lets them be null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PackageConfigEvent) {
            PackageConfigEvent that = (PackageConfigEvent) o;
            return this.type.equals(that.type())
                    && (this.member == null ? that.member() == null : this.member.equals(that.member()))
                    && (this.exception == null ? that.exception() == null : this.exception.equals(that.exception()))
                    && this.packageName.equals(that.packageName())
                    && this.event.equals(that.event());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 and then XORs in one field per step, in the same field order as
        // equals, so equal events hash alike. A null optional field contributes 0. After the first
        // step h is 1000003 ^ type.hashCode().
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
    public PackageConfigEvent.Builder toBuilder() {
        return new AutoValue_PackageConfigEvent.Builder(this);
    }

    /**
     * Setters store values without any checks and return this for chaining; a null required field
     * is caught only when build runs.
     */
    static final class Builder extends PackageConfigEvent.Builder {
        private MartiniEvent.Type type;
        private Member member;
        private ExceptionMessage exception;
        private String packageName;
        private PackageConfigEventType event;
        Builder() {
        }
        /**
         * Copies the source's current values by reference, so later setter calls change this
         * builder's fields and never the source event.
         */
        Builder(PackageConfigEvent source) {
            this.type = source.type();
            this.member = source.member();
            this.exception = source.exception();
            this.packageName = source.packageName();
            this.event = source.event();
        }
        @Override
        public PackageConfigEvent.Builder type(MartiniEvent.Type type) {
            this.type = type;
            return this;
        }
        @Override
        public PackageConfigEvent.Builder member(@Nullable Member member) {
            this.member = member;
            return this;
        }
        @Override
        public PackageConfigEvent.Builder exception(@Nullable ExceptionMessage exception) {
            this.exception = exception;
            return this;
        }
        @Override
        public PackageConfigEvent.Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }
        @Override
        public PackageConfigEvent.Builder event(PackageConfigEventType event) {
            this.event = event;
            return this;
        }
        @Override
        public PackageConfigEvent build() {
            // Each unset required field adds its name with a leading space. For example, with type
            // and event unset the message reads "Missing required properties: type event".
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
            return new AutoValue_PackageConfigEvent(
                    this.type,
                    this.member,
                    this.exception,
                    this.packageName,
                    this.event);
        }
    }

}
