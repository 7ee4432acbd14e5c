/*
 * Package is an immutable AutoValue record of one package's identity, version, startup state,
 * current status, dependencies, service lists, JMS destinations and endpoints. Jackson writes it
 * through the JsonProperty accessors and reads it through the generated builder named in
 * JsonDeserialize. Status mirrors PackageState with a null-state fallback. Configuration holds the
 * editable subset and is seeded from a Package by configurationBuilder(). CreateRequest is a
 * separate, smaller creation body built by a JsonCreator factory.
 */
package io.toro.martini.ipackage;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import io.toro.martini.broker.Destination;
import io.toro.martini.endpoint.Endpoint;

import java.io.Serializable;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

@AutoValue
@JsonDeserialize(builder = AutoValue_Package.Builder.class)
public abstract class Package implements Serializable {

    /**
     * Must stay fixed for previously serialized instances to read back.
     */
    private static final long serialVersionUID = -2439258582376417123L;

    /**
     * Each constant except UNRECOGNIZED wraps exactly one PackageState. A PackageState with no
     * constant here is reported as UNRECOGNIZED by from(). For example, from(PackageState.STARTED)
     * returns STARTED.
     */
    public enum Status {
        LOADING(PackageState.LOADING),
        LOADED(PackageState.LOADED),
        LOAD_FAILED(PackageState.LOAD_FAILED),
        UNLOADING(PackageState.UNLOADING),
        UNLOADED(PackageState.UNLOADED),
        STARTING(PackageState.STARTING),
        STARTED(PackageState.STARTED),
        START_FAILED(PackageState.START_FAILED),
        STOPPING(PackageState.STOPPING),
        /**
         * This is the catch-all status. Its state is null, so the is* checks below receive null
         * for it.
         */
        UNRECOGNIZED(null);

        /**
         * from() compares this field by identity. It is null only for UNRECOGNIZED.
         */
        private final PackageState state;

        Status(PackageState state) {
            this.state = state;
        }

        public PackageState getState() {
            return state;
        }

        /**
         * Each check delegates to PackageState with the mapped state.
         */
        public boolean isLoaded() {
            return PackageState.isLoaded(getState());
        }

        public boolean isStarted() {
            return PackageState.isStarted(getState());
        }

        public boolean isStopped() {
            return PackageState.isStopped(getState());
        }

        public boolean isUnloaded() {
            return PackageState.isUnloaded(getState());
        }

        /**
         * This is a linear search by identity. A null state matches UNRECOGNIZED through its null
         * mapping, and any state without a constant here also yields UNRECOGNIZED.
         */
        public static Status from(PackageState state) {
            for (final Status status : Status.values()) {
                // Comparing with == works for enum constants and tolerates a null on either side,
                // whereas calling equals on UNRECOGNIZED's null state would throw.
                if (status.getState() == state) {
                    return status;
                }
            }
            // Reached only for a non-null state with no matching constant, because a null state
            // already matched UNRECOGNIZED, the last constant in the loop.
            return UNRECOGNIZED;
        }

    }

    /**
     * The defaults keep every collection non-null and the status at UNRECOGNIZED. Only name and
     * stateOnStartup still have to be set, or build() throws.
     */
    public static Builder builder() {
        // Setters called later override these defaults. For example,
        // builder().name("a").stateOnStartup(PackageState.STARTED).build() yields status
        // UNRECOGNIZED and empty collections.
        return new AutoValue_Package.Builder()
                .status(Status.UNRECOGNIZED)
                .dependencies(Collections.emptySet())
                .startupServices(Collections.emptyList())
                .shutdownServices(Collections.emptyList())
                .jmsDestinations(Collections.emptySet())
                .endpoints(Collections.emptySet());
    }

    @Nullable
    @JsonProperty("id")
    public abstract String id();

    /**
     * Required. It has no default in builder(), so leaving it unset makes build() fail.
     */
    @JsonProperty("name")
    public abstract String name();

    @Nullable
    @JsonProperty("contextPath")
    public abstract String contextPath();

    // version of this package
    @Nullable
    @JsonProperty("version")
    public abstract String version();

    @Nullable
    @JsonProperty("documentationPage")
    public abstract URI documentationPage();

    /**
     * Required, like name. It is the state requested at startup, kept apart from status, which
     * reports the state now.
     */
    @JsonProperty("stateOnStartup")
    public abstract PackageState stateOnStartup();

    @JsonProperty("status")
    public abstract Status status();

    // list of packages on which this package depends
    @JsonProperty("dependsOn")
    public abstract Set<PackageDependency> dependencies();

    @JsonProperty("startupServices")
    public abstract List<String> startupServices();

    @JsonProperty("shutdownServices")
    public abstract List<String> shutdownServices();

    @JsonProperty("jmsDestinations")
    public abstract Set<Destination> jmsDestinations();

    /**
     * Endpoints stay only on Package. configurationBuilder() does not pass them on, and
     * Configuration has no endpoints property.
     */
    @JsonProperty("endpoints")
    public abstract Set<Endpoint> endpoints();

    /**
     * Copies the editable fields into a Configuration builder. Name, contextPath, status and
     * endpoints are not carried over, and id becomes marketplaceId.
     */
    public Configuration.Builder configurationBuilder() {
        // The returned builder is not yet built, so callers can adjust fields before calling
        // build(). For example, pkg.configurationBuilder().version("2.0").build() keeps every
        // other copied value.
        return Configuration.builder()
                .marketplaceId(id())
                .version(version())
                .documentationPage(documentationPage())
                .stateOnStartup(stateOnStartup())
                .dependencies(dependencies())
                .startupServices(startupServices())
                .shutdownServices(shutdownServices())
                .jmsDestinations(jmsDestinations());
    }

    /**
     * Starts from every current value, so only changed fields need setting.
     */
    public Builder toBuilder() {
        return new AutoValue_Package.Builder(this);
    }

    /**
     * Jackson calls these setters directly on AutoValue_Package.Builder, so the defaults from
     * builder() do not apply. JSON that omits status or any collection makes build() fail. The
     * setter for JSON key "dependsOn" is dependencies.
     */
    @AutoValue.Builder
    abstract public static class Builder {

        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty("name")
        public abstract Builder name(String name);

        @JsonProperty("contextPath")
        public abstract Builder contextPath(String contextPath);

        @JsonProperty("version")
        public abstract Builder version(String version);

        @JsonProperty("documentationPage")
        public abstract Builder documentationPage(URI documentationPage);

        @JsonProperty("stateOnStartup")
        public abstract Builder stateOnStartup(PackageState state);

        @JsonProperty("status")
        public abstract Builder status(Status status);

        @JsonProperty("dependsOn")
        public abstract Builder dependencies(Set<PackageDependency> dependencyIds);

        @JsonProperty("startupServices")
        public abstract Builder startupServices(List<String> startupServices);

        @JsonProperty("shutdownServices")
        public abstract Builder shutdownServices(List<String> shutdownServices);

        @JsonProperty("jmsDestinations")
        public abstract Builder jmsDestinations(Set<Destination> jmsDestinations);

        @JsonProperty("endpoints")
        public abstract Builder endpoints(Set<Endpoint> endpoints);

        /**
         * Throws if any required property is unset. Otherwise it returns a new immutable Package.
         */
        public abstract Package build();
    }

    /**
     * Request body for savePackage.
     */
    @AutoValue
    abstract public static class CreateRequest {

        /**
         * CreateRequest has no builder and is not Serializable. Jackson builds it only through
         * create().
         */
        @JsonProperty("name")
        public abstract String name();

        @JsonProperty("marketplaceId")
        public abstract String id();

        @JsonProperty("version")
        public abstract String version();

        /**
         * The JSON key is "stateOnStartUp" with a capital U, unlike "stateOnStartup" in Package
         * and Configuration, so clients must send this exact spelling. It is the only nullable
         * field here, so a request may omit it.
         */
        @JsonProperty("stateOnStartUp")
        @Nullable
        public abstract PackageState startOnCreate();

        @JsonCreator
        public static CreateRequest create(@JsonProperty("name") String name,
                                           @JsonProperty("marketplaceId") String id,
                                           @JsonProperty("version") String version,
                                           @JsonProperty("stateOnStartUp") PackageState startOnCreate) {
            // The generated constructor rejects null for name, id and version, so a request
            // missing any of them fails during deserialization.
            return new AutoValue_Package_CreateRequest(
                    name,
                    id,
                    version,
                    startOnCreate);
        }
    }

    /**
     * Request body for configurePackage. JSON "id" maps to marketplaceId.
     */
    @AutoValue
    @JsonDeserialize(builder = AutoValue_Package_Configuration.Builder.class)
    abstract public static class Configuration implements Serializable {

        private static final long serialVersionUID = -7056347394935097922L;

        /**
         * Stored as marketplaceId, but read and written under JSON key "id", the same key Package
         * uses for id().
         */
        @Nullable
        @JsonProperty("id")
        abstract public String marketplaceId();

        /**
         * Not nullable here, unlike Package.version(). A Configuration always carries a version.
         */
        @JsonProperty("version")
        abstract public String version();

        @Nullable
        @JsonProperty("documentationPage")
        abstract public URI documentationPage();

        @JsonProperty("stateOnStartup")
        abstract public PackageState stateOnStartup();

        @JsonProperty("dependsOn")
        abstract public Set<PackageDependency> dependencies();

        @JsonProperty("startupServices")
        abstract public List<String> startupServices();

        @JsonProperty("shutdownServices")
        abstract public List<String> shutdownServices();

        @JsonProperty("jmsDestinations")
        abstract public Set<Destination> jmsDestinations();

        /**
         * Starts from every current value, so an edit only needs to set the changed fields before
         * build().
         */
        abstract public Builder toBuilder();

        /**
         * Collections default to empty. Version and stateOnStartup have no default and must be set
         * before build().
         */
        public static Builder builder() {
            return new AutoValue_Package_Configuration.Builder()
                    .dependencies(Collections.emptySet())
                    .startupServices(Collections.emptyList())
                    .shutdownServices(Collections.emptyList())
                    .jmsDestinations(Collections.emptySet());
        }

        /**
         * As with Package, Jackson deserializes through this generated builder directly rather
         * than through builder(). Omitted collections therefore get no empty defaults, and build()
         * fails.
         */
        @AutoValue.Builder
        public abstract static class Builder {

            @JsonProperty("id")
            abstract public Builder marketplaceId(String marketplaceId);

            @JsonProperty("version")
            abstract public Builder version(String version);

            @JsonProperty("documentationPage")
            abstract public Builder documentationPage(URI documentationPage);

            @JsonProperty("stateOnStartup")
            abstract public Builder stateOnStartup(PackageState stateOnStartup);

            @JsonProperty("dependsOn")
            abstract public Builder dependencies(Set<PackageDependency> dependencies);

            @JsonProperty("startupServices")
            abstract public Builder startupServices(List<String> startupServices);

            @JsonProperty("shutdownServices")
            abstract public Builder shutdownServices(List<String> shutdownServices);

            @JsonProperty("jmsDestinations")
            abstract public Builder jmsDestinations(Set<Destination> jmsDestinations);

            /**
             * Fails if version, stateOnStartup or any collection is unset. marketplaceId and
             * documentationPage may stay null.
             */
            abstract public Configuration build();
        }
    }
}
