/*
 * Wraps a Report together with an Event, the event type, an optional member and an optional
 * exception, and exposes all five to Jackson under fixed property names. Construction goes through
 * the nested Builder, which fails with IllegalStateException unless type, report and event are
 * set. Because of that check, equals and hashCode null-check only member and exception. toBuilder
 * lets callers derive a changed event from an existing one.
 */
package io.toro.martini.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.toro.marketplace.core.member.Member;
import io.toro.martini.report.Report;

import javax.annotation.Nullable;

final class AutoValue_ReportEvent extends ReportEvent {

    private final MartiniEvent.Type type;
    @Nullable
    private final Member member;
    @Nullable
    private final ExceptionMessage exception;
    private final Report report;
    private final Event event;

    /**
     * Only Builder.build calls this, after verifying type, report and event, so no further checks
     * are done here.
     */
    private AutoValue_ReportEvent(
            MartiniEvent.Type type,
            @Nullable Member member,
            @Nullable ExceptionMessage exception,
            Report report,
            Event event) {
        this.type = type;
        this.member = member;
        this.exception = exception;
        this.report = report;
        this.event = event;
    }

    @Override
    @JsonProperty(value = "type")
    public MartiniEvent.Type type() {
        return type;
    }

    /**
     * On serialization, four Member properties named in the ignore list are omitted from the
     * nested member.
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
    @JsonProperty(value = "report")
    public Report report() {
        return report;
    }

    @Override
    @JsonProperty(value = "event")
    public Event event() {
        return event;
    }

    /**
     * Unset optional fields show up as null in the text.
     */
    @Override
    public String toString() {
        return "ReportEvent{"
                + "type=" + type + ", "
                + "member=" + member + ", "
                + "exception=" + exception + ", "
                + "report=" + report + ", "
                + "event=" + event
                + "}";
    }

    /**
     * Compares against any ReportEvent through its accessors, so other implementations can be
     * equal. Member and exception are equal when both are null. Report and event are compared with
     * equals, which relies on both being non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ReportEvent) {
            ReportEvent that = (ReportEvent) o;
            return this.type.equals(that.type())
                    && (this.member == null ? that.member() == null : this.member.equals(that.member()))
                    && (this.exception == null ? that.exception() == null : this.exception.equals(that.exception()))
                    && this.report.equals(that.report())
                    && this.event.equals(that.event());
        }
        return false;
    }

    /**
     * Repeats multiply-by-1000003 then XOR for each field in equals order. A null member or
     * exception adds 0, so two events with the same non-null fields and null optionals share a
     * hash.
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
        h ^= report.hashCode();
        h *= 1000003;
        h ^= event.hashCode();
        return h;
    }

    @Override
    public ReportEvent.Builder toBuilder() {
        return new AutoValue_ReportEvent.Builder(this);
    }

    /**
     * Setters do no validation and return this; a missing required value surfaces only as the
     * exception from build.
     */
    static final class Builder extends ReportEvent.Builder {
        private MartiniEvent.Type type;
        private Member member;
        private ExceptionMessage exception;
        private Report report;
        private Event event;
        Builder() {
        }
        /**
         * Starts from an existing event's values, so toBuilder plus a single setter yields a copy
         * differing in one field.
         */
        Builder(ReportEvent source) {
            this.type = source.type();
            this.member = source.member();
            this.exception = source.exception();
            this.report = source.report();
            this.event = source.event();
        }
        @Override
        public ReportEvent.Builder type(MartiniEvent.Type type) {
            this.type = type;
            return this;
        }
        @Override
        public ReportEvent.Builder member(@Nullable Member member) {
            this.member = member;
            return this;
        }
        @Override
        public ReportEvent.Builder exception(@Nullable ExceptionMessage exception) {
            this.exception = exception;
            return this;
        }
        @Override
        public ReportEvent.Builder report(Report report) {
            this.report = report;
            return this;
        }
        @Override
        public ReportEvent.Builder event(Event event) {
            this.event = event;
            return this;
        }
        @Override
        public ReportEvent build() {
            // Names of unset required fields accumulate with a leading space. For example, with
            // report and event unset the message is "Missing required properties: report event".
            String missing = "";
            if (this.type == null) {
                missing += " type";
            }
            if (this.report == null) {
                missing += " report";
            }
            if (this.event == null) {
                missing += " event";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_ReportEvent(
                    this.type,
                    this.member,
                    this.exception,
                    this.report,
                    this.event);
        }
    }

}
