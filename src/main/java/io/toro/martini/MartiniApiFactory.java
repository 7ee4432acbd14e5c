package io.toro.martini;

import com.google.common.base.Functions;

import io.toro.martini.access.AccessControlApi;
import io.toro.martini.auth.SessionApi;
import io.toro.martini.broker.BrokerApi;
import io.toro.martini.command.GeneratorApi;
import io.toro.martini.database.DatabaseApi;
import io.toro.martini.database.cassandra.CassandraDatabaseApi;
import io.toro.martini.database.jdbc.JdbcDatabaseApi;
import io.toro.martini.database.mongodb.MongoDatabaseApi;
import io.toro.martini.database.schema.DatabaseSchemaApi;
import io.toro.martini.deployment.DeploymentApi;
import io.toro.martini.deployment.RemoteServerApi;
import io.toro.martini.endpoint.EndpointApi;
import io.toro.martini.fs.FileSystemApi;
import io.toro.martini.invocation.InvocableServiceApi;
import io.toro.martini.ipackage.PackageApi;
import io.toro.martini.license.LicenseApi;
import io.toro.martini.mapping.MappingApi;
import io.toro.martini.marketplace.MarketplaceApi;
import io.toro.martini.monitor.MonitorApi;
import io.toro.martini.properties.PropertiesApi;
import io.toro.martini.report.ReportApi;
import io.toro.martini.search.CodeSearchApi;
import io.toro.martini.search.docs.DocsSearchApi;
import io.toro.martini.search.support.SupportSearchApi;
import io.toro.martini.system.SystemApi;
import io.toro.martini.throttling.ThrottlingApi;
import io.toro.martini.tracker.TrackerApi;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * An interface to all the APIs to interact with programming resources.
 *
 * Each method returns an interface that provides access to the APIs talking to a particular service.
 * The factory, each API and component are thread-safe.
 *
 * Implementations will cache the APIs by default.
 */
public interface MartiniApiFactory extends AutoCloseable {

    /**
     * Returns a new factory with the provided url and username/password.
     * This method is a convenience method that simply delegates to the
     * following:
     *
     * <code>
     *     MartiniApiFactory.builder()
     *              .instanceUrl(instanceUri)
     *              .usernameAndPassword(username, password)
     *              .build();
     * </code>
     *
     * @param instanceUri The martini server url
     * @param username The user for the service
     * @param password The password for the user.
     * @return MartiniApiFactory
     */
    static MartiniApiFactory create(URI instanceUri, String username, String password) {
        // A null password throws NullPointerException in usernameAndPassword; build() logs in and
        // may throw AuthenticationException.
        return builder()
                .instanceUrl(instanceUri)
                .usernameAndPassword(username, password)
                .build();
    }

    /**
     * Returns a new apiFactory builder.
     * @return Builder
     */
    static Builder builder() {
        return new Builder();
    }

    /**
     * Gets the method access control api.
     *
     * @return AccessControlApi or <code>null</code> if not a supported instance
     */
    AccessControlApi getAccessControlApi();

    /**
     * Gets the broker api used to manipulate broker resources on the martini instance.
     *
     * @return BrokerApi or <code>null</code> if not a supported instance
     */
    BrokerApi getBrokerApi();

    /**
     * Gets the code search api used to search source code on the martini instance.
     *
     * @return CodeSearchApi or <code>null</code> if not a supported instance
     */
    CodeSearchApi getCodeSearchApi();

    /**
     * Gets the database api that is used to manipulate database solutions on the martini instance.
     *
     * @return DatabaseApi or <code>null</code> if not a supported instance
     */
    DatabaseApi getDatabaseApi();

    /**
     * Gets the database schema api used to get schema information from the martini instance.
     *
     * @return DatabaseSchemaApi or <code>null</code> if not a supported instance
     */
    DatabaseSchemaApi getDatabaseSchemaApi();

    /**
     * Gets the database api that is used to manipulate Mongo database solutions on the martini instance.
     *
     * @return MongoDatabaseApi or <code>null</code> if not a supported instance
     */
    MongoDatabaseApi getMongoDatabaseApi();

    /**
     * Gets the database api that is used to manipulate Cassandra database solutions on the martini instance.
     *
     * @return CassandraDatabaseApi or <code>null</code> if not a supported instance
     */
    CassandraDatabaseApi getCassandraDatabaseApi();

    /**
     * Gets the database api that is used to manipulate JDBC database solutions on the martini instance.
     *
     * @return JdbcDatabaseApi or <code>null</code> if not a supported instance
     */
    JdbcDatabaseApi getJdbcDatabaseApi();

    /**
     * Gets the documentation search api used to search documentation hosted on the
     * configured documentation servers.
     *
     * @return DocsSearchApi or <code>null</code> if not a supported instance
     */
    DocsSearchApi getDocsSearchApi();

    /**
     * Gets the endpoint api interfaces used to manipulate object query language and services on the martini instance.
     *
     * @return EndpointApi or <code>null</code> if not a supported instance
     */
    EndpointApi getEndpointApi();

    /**
     * Gets the invocable service interfaces used to manipulate actions, events and timers on the martini instance.
     *
     * @return InvocableServiceApi or <code>null</code> if not a supported instance
     */
    InvocableServiceApi getInvocableServiceApi();

    /**
     * Gets the file system api used to manipulate files on the martini instance.
     *
     * @return FileSystemApi or <code>null</code> if not a supported instance
     */
    FileSystemApi getFileSystemApi();

    /**
     * Gets the martini marketplace api interfaces used to register to the martini marketplace, upload packages
     * and token administration.
     *
     * @return MarketplaceApi or <code>null</code> if not a supported instance
     */
    MarketplaceApi getMarketplaceApi();

    /**
     * Gets the monitoring api used to manipulate providers, metric domains and alerts.
     *
     * @return MonitorApi or <code>null</code> if not a supported instance
     */
    MonitorApi getMonitorApi();

    /**
     * Gets the http service throttling api used to manage throttling rules.
     *
     * @return ThrottlingApi or <code>null</code> if not a supported instance
     */
    ThrottlingApi getThrottlingApi();

    /**
     * Gets the package api used to manipulate packages on the martini instance.
     *
     * @return PackageApi or <code>null</code> if not a supported instance
     */
    PackageApi getPackageApi();

    /**
     * Gets the properties api used by clients to manipulate properties on the martini instance.
     *
     * @return PropertiesApi or <code>null</code> if not a supported instance
     */
    PropertiesApi getPropertiesApi();

    /**
     * Gets the report api used to generate and query data from a martini instance.
     *
     * @return ReportApi or <code>null</code> if not a supported instance
     */
    ReportApi getReportApi();

    /**
     * Gets the api to manipulate authentication sessions on the martini instance.
     *
     * @return SessionApi, never <code>null</code>
     */
    SessionApi getSessionApi();

    /**
     * Gets the support search api used to search support pages hosted on the
     * configured support servers.
     *
     * @return SupportSearchApi or <code>null</code> if not a supported instance
     */
    SupportSearchApi getSupportSearchApi();

    /**
     * Gets the system api used to probe for information on a martini instance.
     *
     * @return SystemApi or <code>null</code> if not a supported instance
     */
    SystemApi getSystemApi();

    /**
     * Gets the tracking api that records application usage.
     *
     * @return TrackerApi or <code>null</code> if not a supported instance
     */
    TrackerApi getTrackerApi();

    /**
     * Gets the mapping api that manipulates mappings and their versions.
     *
     * @return MappingApi or <code>null</code> if not a supported instance
     */
    MappingApi getMappingApi();

    /**
     * Gets the generator api that wrap the generator framework.
     *
     * @return GeneratorApi or <code>null</code> if not a supported instance
     */
    GeneratorApi getGeneratorApi(GeneratorApi.Type type);

    /**
     * Gets the deployment api used to clean, deploy and provision a server to a classloader
     *
     * @return DeploymentApi
     */
    DeploymentApi getDeploymentApi();

    /**
     * Gets the remote server api, useful for discovering configuration and properties from a remote configured
     * server.
     *
     * @return RemoteServerApi
     */
    RemoteServerApi getRemoteServerApi();

    /**
     * Get license Api, useful to deal with leasing and renewal
     *
     * @return LicenseApi
     */
    LicenseApi getLicenseApi();

    /**
     * True if the factory can be used to talk with an instance.
     * Resources based on localfs does not require an instance.
     *
     * @return True if it's ready
     */
    boolean available();

    /**
     * Provides the methods to build an immutable instance of the {@link MartiniApiFactory} class.
     */
    public static class Builder {
        private URI instanceUrl;
        private String username;
        /**
         * An empty array rather than null, so a factory without credentials is built as
         * instance-less instead of failing.
         */
        private char[] password = new char[0];
        /**
         * Empty by default, giving docs and support search APIs with no servers.
         */
        private Map<String, URI> docUris = new HashMap<>();
        private Map<String, URI> supportUris = new HashMap<>();
        private Runnable logoutCallback;
        private MartiniApiDecorator decorator;

        private Builder() {}

        /**
         * Sets the server's URL.
         * @param instanceUrl
         * @return Builder
         */
        public Builder instanceUrl(String instanceUrl) {
            // URI.create throws IllegalArgumentException on a malformed string.
            return instanceUrl(URI.create(instanceUrl));
        }

        /**
         * Sets the server's URL.
         * @param uri
         * @return Builder
         */
        public Builder instanceUrl(URI uri) {
            this.instanceUrl = uri;
            return this;
        }

        /**
         * Sets the user name and password for the service.
         * @param username
         * @param password
         * @return Builder
         */
        public Builder usernameAndPassword(String username, String password) {
            this.username = username;
            // The password is copied into a new char array that the factory then holds.
            this.password = password.toCharArray();
            return this;
        }

        /**
         * Defines a single base uri and the specific products supported by it
         * which will be used by {@link MartiniApiFactory#getDocsSearchApi()} to
         * locate and issue requests to the various documentation servers.
         *
         * @param uri The URL of documentation artifacts.
         * @param productNames The set of supported product product names (e.g. [core, web, donkey])
         * @return Builder
         */
        public Builder documentationUri(URI uri, Set<String> productNames) {
            // Set elements are unique, so toMap cannot hit a duplicate key. Every product maps to
            // the same uri, e.g. {core, web} gives core→uri and web→uri.
            Map<String, URI> uris = productNames.stream().collect(Collectors.toMap(Functions.identity(), e -> uri));
            // Replaces rather than merges: a second call keeps only the second call's products.
            return docUris(uris);
        }

        /**
         * Sets server URL's for each product which will be used by
         * {@link MartiniApiFactory#getDocsSearchApi()} to issue requests to the
         * various documentation servers. Note that this will override any urls
         * that were previously set with {@link MartiniApiFactory.Builder#documentationUri(URI, Set)}.
         *
         * @param docUris URL's
         * @return Builder
         * @deprecated use {@link #documentationUri(URI, Set)} instead
         */
        @Deprecated
        public Builder docUris(Map<String, URI> docUris) {
            // Kept as given, without copying; later changes to the caller's map before build() are
            // seen.
            this.docUris = docUris;
            return this;
        }

        /**
         * Sets the server URL's for each product which will be used by
         * {@link MartiniApiFactory#getSupportSearchApi()} to issue requests to the
         * various support servers.
         *
         * @param supportUris
         * @return Builder
         */
        public Builder supportUris(Map<String, URI> supportUris) {
            this.supportUris = supportUris;
            return this;
        }

        /**
         * Sets a callback that is invoked when the factory must log out of
         * the current session (such as when invoking {@link MartiniApiFactory#close()}).
         * This allows clients of the apiFactory to do any cleanup necessary
         * consequence of changing state (such as invalidating a web session).
         *
         * @param logoutCallback
         * @return Builder
         */
        public Builder logoutCallback(Runnable logoutCallback) {
            this.logoutCallback = logoutCallback;
            return this;
        }

        /**
         * sets a decorator for newly created internal APIs
         *
         * @param decorator
         * @return Builder
         */
        public Builder decorator(MartiniApiDecorator decorator) {
            this.decorator = decorator;
            return this;
        }

        /**
         * Returns an un-mutable instance of the factory.
         * @return MartiniApiFactory
         */
        public MartiniApiFactory build() {
            // Stored back on the builder, so later build() calls reuse the same default decorator.
            if (decorator == null) decorator = new MartiniApiDecorator() {};
            DefaultMartiniApiFactory factory =
                    new DefaultMartiniApiFactory(instanceUrl, username, password, docUris, supportUris);
            factory.setLogoutCallback(logoutCallback);
            // Must be set before getSessionApi is ever called, since that method dereferences the
            // decorator.
            factory.setDecorator(decorator);
            // Callers get the caching wrapper, never the DefaultMartiniApiFactory itself.
            return new CachingMartiniApiFactory(factory);
        }
    }
}
