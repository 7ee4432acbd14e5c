package io.toro.martini.monitor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import com.google.common.base.Preconditions;
import com.google.common.collect.Multimap;

import io.toro.martini.invocation.Service;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Application Limit
 *
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_Rule.Builder.class)
public abstract class Rule implements Serializable {

    /**
     * This value must stay fixed, or rules serialized earlier will no longer deserialize.
     */
    private static final long serialVersionUID = -2685499471046412356L;

    /**
     * Unique ID.
     */
    @Nullable
    @JsonProperty(value = "id")
    public abstract Long id();

    /**
     * Name.
     */
    @JsonProperty(value = "name")
    public abstract String name();

    /**
     * Description of application limit.
     */
    @JsonProperty(value = "description")
    public abstract String description();

    /**
     * {@code true} to indicate this rule is enabled; {@code false} otherwise.
     */
    @JsonProperty(value = "enabled")
    public abstract boolean enabled();

    /**
     * No default is set, so build() fails unless priority is given, both in code and in JSON.
     */
    @JsonProperty(value = "priority")
    public abstract int priority();

    /**
     * Rule cost.
     *
     * @return the cost of a single invocation as specified in this rule, or {@code null} if none is defined.
     */
    @JsonProperty(value = "cost")
    @Nullable
    public abstract BigDecimal cost();

    @Nullable
    @JsonProperty(value = "invocable_service")
    public abstract String invocableService();

    /**
     * Limit constraints.
     *
     * @return the {@link Limit}.
     */
    @JsonProperty(value = "limit")
    public abstract Limit limit();

    /**
     * Matcher.
     *
     * @return the {@link Matcher} for this rule.
     */
    @JsonProperty(value = "matcher")
    public abstract Matcher matcher();

    /**
     * Creates a {@link Builder}.
     *
     * @return an instance of {@link Builder}.
     */
    public static Builder builder() {
        // Only builder() sets enabled to true by default. Jackson creates AutoValue_Rule.Builder
        // directly, so JSON input must carry "enabled" or build() fails.
        return new AutoValue_Rule.Builder()
                .enabled(true);
    }

    @AutoValue.Builder
    public abstract static class Builder {

        /**
         * Optionally set the {@code [id]}.
         */
        @JsonProperty(value = "id")
        public abstract Builder id(Long id);

        /**
         * Set the {@code [name]}.
         */
        @JsonProperty(value = "name")
        public abstract Builder name(String name);

        /**
         * Set the {@code [description]}.
         */
        @JsonProperty(value = "description")
        public abstract Builder description(String description);

        /**
         * Optionally specify if rule is {@code [enabled]}.
         */
        @JsonProperty(value = "enabled")
        public abstract Builder enabled(boolean enabled);

        @JsonProperty(value = "priority")
        public abstract Builder priority(int priority);

        /**
         * Optionally set the {@code [cost]}.
         */
        @JsonProperty(value = "cost")
        public abstract Builder cost(BigDecimal cost);

        /**
         * Optionally set the {@code [invocableService]}.
         */
        public Builder invocableService(String packageName, Service service) {
            Preconditions.checkArgument(packageName != null, "null packageName");
            Preconditions.checkArgument(service != null, "null service");

            return this.invocableService(packageName + "://" + service.qualifiedName());
        }

        /**
         * Optionally set the {@code [invocableService]}.
         */
        @JsonProperty(value = "invocable_service")
        public abstract Builder invocableService(String invocableService);

        /**
         * Set the {@code [limit]}.
         */
        @JsonProperty(value = "limit")
        public abstract Builder limit(Limit limit);

        /**
         * Set the {@code Matcher}.
         */
        @JsonProperty(value = "matcher")
        public abstract Builder matcher(Matcher scope);

        /**
         * Builds a new {@link Rule}.
         *
         * @return an instance of {@link Rule}
         */
        public abstract Rule build();
    }

    @AutoValue
    @JsonDeserialize(builder = AutoValue_Rule_Limit.Builder.class)
    public abstract static class Limit implements Serializable {

        private static final long serialVersionUID = -2993735266194460923L;

        /**
         * Date Type.
         */
        public enum DateType {
            /**
             * Calendar-based.
             */
            CALENDAR,

            /**
             * Rolling
             */
            ROLLING
        }

        /**
         * Every property of Limit is nullable, so an empty builder builds. Each period's count is
         * set independently of the others.
         */
        @Nullable
        @JsonProperty(value = "date_type")
        public abstract DateType dateType();

        /**
         * Max no. of invocation allowed per month.
         */
        @JsonProperty(value = "per_month")
        @Nullable
        public abstract Integer perMonth();

        /**
         * Max no. of invocation allowed per week.
         */
        @JsonProperty(value = "per_week")
        @Nullable
        public abstract Integer perWeek();

        /**
         * Max no. of invocation allowed per hour.
         */
        @JsonProperty(value = "per_hour")
        @Nullable
        public abstract Integer perHour();

        /**
         * Max no. of invocation allowed per day.
         */
        @JsonProperty(value = "per_day")
        @Nullable
        public abstract Integer perDay();

        /**
         * Max no. of invocation allowed per minute.
         */
        @JsonProperty(value = "per_minute")
        @Nullable
        public abstract Integer perMinute();

        /**
         * Creates a {@link Limit} builder.
         *
         * @return an instance of {@link Builder}.
         */
        public static Builder builder() {
            return new AutoValue_Rule_Limit.Builder();
        }

        @AutoValue.Builder
        public abstract static class Builder {

            /**
             * Use to specify the date-type.
             */
            @JsonProperty(value = "date_type")
            public abstract Builder dateType(DateType dateType);

            /**
             * Use to specify the Max no. of invocation allowed per month.
             */
            @JsonProperty(value = "per_month")
            public abstract Builder perMonth(Integer perMonth);

            /**
             * Use to specify the Max no. of invocation allowed per week.
             */
            @JsonProperty(value = "per_week")
            public abstract Builder perWeek(Integer perWeek);

            /**
             * Use to specify the Max no. of invocation allowed per day.
             */
            @JsonProperty(value = "per_day")
            public abstract Builder perDay(Integer perDay);

            /**
             * Use to specify the Max no. of invocation allowed per hour.
             */
            @JsonProperty(value = "per_hour")
            public abstract Builder perHour(Integer perHour);

            /**
             * Use to specify the Max no. of invocation allowed per minute.
             */
            @JsonProperty(value = "per_minute")
            public abstract Builder perMinute(Integer perMinute);

            /**
             * Creates a new {@link Limit}
             *
             * @return an instance of {@link Limit}.
             */
            public abstract Limit build();
        }
    }

    /**
     * This uses the same serialization rule as Rule: keep serialVersionUID fixed.
     */
    @AutoValue
    @JsonDeserialize(builder = AutoValue_Rule_Matcher.Builder.class)
    public abstract static class Matcher implements Serializable {

        private static final long serialVersionUID = 6729351315990602986L;

        /**
         * An user Usage Scope.
         */
        public enum UserFilter {
            /**
             * Every user.
             */
            EVERYONE,
            /**
             * An anonymous user group.
             */
            ANONYMOUS,
            /**
             * {@link io.toro.martini.user.User}.
             */
            MARTINI_USERS
        }

        /**
         * Packages.
         *
         * @return a set of {@link io.toro.martini.pack.Package} names, or "*"; may not be {@code null}.
         */
        @JsonProperty(value = "packages")
        public abstract Set<String> packages();

        /**
         * Services
         *
         * @return a set of {@link Service} names, or "*"; may not be {@code null}.
         */
        @JsonProperty(value = "services")
        public abstract Set<String> services();

        /**
         * URL patterns.
         *
         * @return a set of URL Pattern to match invocations content.
         */
        @JsonProperty(value = "url_patterns")
        public abstract Set<String> urlPatterns();

        /**
         * User filter
         *
         * @return the {@link UserFilter} for this service invocation scope.
         */
        @JsonProperty(value = "user_filter")
        public abstract UserFilter userFilter();

        /**
         * Users.
         *
         * @return a set of user-names.
         */
        @JsonProperty(value = "users")
        public abstract Set<String> users();

        /**
         * User-groups.
         *
         * @return a set of user-group names.
         */
        @JsonProperty(value = "groups")
        public abstract Set<String> groups();

        /**
         * Creates a {@link Matcher} builder.
         *
         * @return an instance of {@link Matcher.Builder}.
         */
        public static Builder builder() {
            // The five sets start out empty so that build() succeeds without them. userFilter has
            // no default and must be set. JSON input goes through AutoValue_Rule_Matcher.Builder
            // directly and skips these defaults, so each set must be present there.
            return new AutoValue_Rule_Matcher.Builder()
                    .packages(new HashSet<>())
                    .services(new HashSet())
                    .urlPatterns(new HashSet<>())
                    .users(new HashSet<>())
                    .groups(new HashSet<>());
        }

        @AutoValue.Builder
        public abstract static class Builder {

            /**
             * Set packages (by name).
             */
            @JsonProperty(value = "packages")
            public abstract Builder packages(Set<String> packages);

            /**
             * Set services matcher.
             */
            @JsonProperty(value = "services")
            public abstract Builder services(Set<String> services);

            /**
             * Set service matcher, mapped by their package names.
             */
            public Builder services(Multimap<String, Service> packageNameToServiceMap) {
                final Set<String> services = new HashSet<>();

                for (final String packageName : packageNameToServiceMap.keySet()) {
                    Set<String> packageServices = packageNameToServiceMap.get(packageName).stream().map(service -> packageName
                            + "://" + service.qualifiedName()).collect(Collectors.toSet());
                    services.addAll(packageServices);
                }

                return services(services);
            }

            /**
             * Set specific URL patterns (optional).
             */
            @JsonProperty(value = "url_patterns")
            public abstract Builder urlPatterns(Set<String> urlPatterns);

            /**
             * Set the {@link UserFilter}.
             */
            @JsonProperty(value = "user_filter")
            public abstract Builder userFilter(UserFilter userFilter);

            /**
             * Set the users' usernames (optional).
             */
            @JsonProperty(value = "users")
            public abstract Builder users(Set<String> users);

            /**
             * Set the user-groups (optional).
             */
            @JsonProperty(value = "groups")
            public abstract Builder groups(Set<String> groups);

            /**
             * Builds {@link Matcher}.
             */
            public abstract Matcher build();
        }
    }
}
