/*
 * Builds the per-service API objects for a Martini instance, all sharing one Jackson mapper, one
 * exception parser and one Retrofit set up over OkHttp. When given a URL, a username and a
 * non-empty password, the constructor makes a blocking basic-auth request for the "current"
 * session. It then shuts down those clients and rebuilds the core client so that every request
 * carries the session id instead of the credentials. Without credentials, only the docs, support
 * and license APIs can be built, and every other getter fails its instance check. A per-instance
 * EventBus ties this factory to the session APIs it hands out: a CredentialsRejectedEvent clears
 * the session flag and closes the factory. Closing logs out only while a session is active, then
 * stops both clients' executors and drops the clients and the Retrofit.
 */
package io.toro.martini;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import io.toro.martini.access.AccessControlApi;
import io.toro.martini.access.DefaultAccessControlApi;
import io.toro.martini.auth.DefaultSessionApi;
import io.toro.martini.auth.HttpSessionApi;
import io.toro.martini.auth.Session;
import io.toro.martini.auth.SessionApi;
import io.toro.martini.broker.BrokerApi;
import io.toro.martini.broker.DefaultBrokerApi;
import io.toro.martini.command.ClientCommandAwareGeneratorApi;
import io.toro.martini.command.GeneratorApi;
import io.toro.martini.command.ServerCommandAwareGeneratorApi;
import io.toro.martini.database.DatabaseApi;
import io.toro.martini.database.DefaultDatabaseApi;
import io.toro.martini.database.cassandra.CassandraDatabaseApi;
import io.toro.martini.database.cassandra.DefaultCassandraDatabaseApi;
import io.toro.martini.database.jdbc.DefaultJdbcDatabaseApi;
import io.toro.martini.database.jdbc.JdbcDatabaseApi;
import io.toro.martini.database.mongodb.DefaultMongoDatabaseApi;
import io.toro.martini.database.mongodb.MongoDatabaseApi;
import io.toro.martini.database.schema.DatabaseSchemaApi;
import io.toro.martini.database.schema.DefaultDatabaseSchemaApi;
import io.toro.martini.deployment.DefaultDeploymentApi;
import io.toro.martini.deployment.DefaultRemoteServerApi;
import io.toro.martini.deployment.DeploymentApi;
import io.toro.martini.deployment.RemoteServerApi;
import io.toro.martini.endpoint.DefaultEndpointApi;
import io.toro.martini.endpoint.EndpointApi;
import io.toro.martini.fs.DefaultFileSystemApi;
import io.toro.martini.fs.FileSystemApi;
import io.toro.martini.invocation.DefaultInvocableServiceApi;
import io.toro.martini.invocation.InvocableServiceApi;
import io.toro.martini.ipackage.DefaultPackageApi;
import io.toro.martini.ipackage.PackageApi;
import io.toro.martini.jackson.ModelsJacksonModule;
import io.toro.martini.license.DefaultLicenseApi;
import io.toro.martini.license.HttpLicenseApi;
import io.toro.martini.license.LicenseApi;
import io.toro.martini.mapping.DefaultMappingApi;
import io.toro.martini.mapping.MappingApi;
import io.toro.martini.marketplace.DefaultMarketplaceApi;
import io.toro.martini.marketplace.MarketplaceApi;
import io.toro.martini.monitor.DefaultMonitorApi;
import io.toro.martini.monitor.MonitorApi;
import io.toro.martini.properties.DefaultPropertiesApi;
import io.toro.martini.properties.PropertiesApi;
import io.toro.martini.report.DefaultReportApi;
import io.toro.martini.report.ReportApi;
import io.toro.martini.search.CodeSearchApi;
import io.toro.martini.search.DefaultCodeSearchApi;
import io.toro.martini.search.docs.DefaultDocsSearchApi;
import io.toro.martini.search.docs.DocsSearchApi;
import io.toro.martini.search.docs.HttpDocsSearchApi;
import io.toro.martini.search.support.DefaultSupportSearchApi;
import io.toro.martini.search.support.HttpSupportSearchApi;
import io.toro.martini.search.support.SupportSearchApi;
import io.toro.martini.system.DefaultSystemApi;
import io.toro.martini.system.SystemApi;
import io.toro.martini.throttling.DefaultThrottlingApi;
import io.toro.martini.throttling.ThrottlingApi;
import io.toro.martini.tracker.DefaultTrackerApi;
import io.toro.martini.tracker.TrackerApi;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.java8.Java8CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

class DefaultMartiniApiFactory extends CloseableMartiniApiFactory {
    private static final Logger logger = LoggerFactory.getLogger(DefaultMartiniApiFactory.class);
    /**
     * The bus name uses this object's toString, so each factory gets its own bus; the constructor
     * registers the factory on it so onCredentialsRejected receives events.
     */
    private final EventBus eventBus = new EventBus("eventbus-" + toString());

    /**
     * One mapper feeds every Retrofit converter and the exception parser, so they all serialize
     * models the same way.
     */
    private final ObjectMapper objectMapper;

    /**
     * Keys are product names and values are base URIs; each entry becomes its own Retrofit proxy
     * when a docs or support search API is built.
     */
    private final Map<String, URI> docUris;
    private final Map<String, URI> supportUris;

    /**
     * Gates every instance-bound getter through checkHasInstance; fixed at construction and never
     * recomputed.
     */
    private final boolean hasInstance;
    private final URI instanceUrl;
    /**
     * Set only after the constructor obtained a session; onCredentialsRejected clears it, and
     * close(true) logs out only while it is set.
     */
    private boolean sessionActive;
    /**
     * Read by SessionInterceptor on every request, so all sessionful calls send whatever id the
     * constructor stored.
     */
    private String sessionId;

    /**
     * The retrofit instance used when instanceUrl is available. It
     * is initially setup with basic authentication and then is switched
     * to session mode.
     *
     * If there is no instanceUrl available, then this retrofit is not
     * setup and null.
     */
    private Retrofit retrofit;
    /**
     * This http client is used for requests that don't need a martini
     * session, such as documentation, support and license requests.
     */
    private OkHttpClient defaultHttpClient;
    /**
     * The http client used for requests to the instance.
     * If there is no instanceUrl available, then this client is not
     * setup and null.
     */
    private OkHttpClient coreHttpClient;

    /** Invoked when logging out of a session */
    private Runnable logoutCallback;

    /**
     * Turns a failed Retrofit response or a thrown error into an ApiServiceException; the same
     * instance is handed to every API built here.
     */
    private BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

    /** The decorator to use in getSessionApi */
    private MartiniApiDecorator decorator;

    /**
     * The empty maps give the docs and support search APIs no clients.
     */
    DefaultMartiniApiFactory(URI instanceUrl, String username, char[] password) {
        this(instanceUrl, username, password, Collections.emptyMap(), Collections.emptyMap());
    }

    DefaultMartiniApiFactory(URI instanceUrl, String username, char[] password, Map<String, URI> docUris, Map<String, URI> supportUris) {
        // Registering first means any event the parser posts on the bus during the session request
        // below already reaches onCredentialsRejected.
        eventBus.register(this);
        defaultHttpClient = httpClientBuilder().build();
        objectMapper = createObjectMapper();
        this.docUris = docUris;
        this.supportUris = supportUris;
        this.instanceUrl = instanceUrl;
        // The builder defaults the password to an empty array, so omitting usernameAndPassword
        // leaves the factory without an instance even when a URL is set.
        this.hasInstance = instanceUrl != null && username != null && password != null && password.length != 0;
        this.exceptionParser = new ResponseToApiServiceException(objectMapper, eventBus);
        // Leaves retrofit and coreHttpClient null; only the docs, support and license getters work
        // on such a factory.
        if (!hasInstance) {
            this.sessionActive = false;
            return;
        }
        // Create the core http client that authenticates with the user credentials
        coreHttpClient = httpClientBuilder()
                .authenticator(new BasicAuthenticator(username, password))
                .build();
        // The builder is kept so that the same converter, adapter and base URL can be reused below
        // with the sessionful client.
        Retrofit.Builder retrofit = retrofitBuilder().baseUrl(HttpUrl.get(instanceUrl));
        this.retrofit = retrofit.client(coreHttpClient).build();

        // Obtain a session using the credentials
        sessionId = getCurrentSession().id();
        // Dispose of the http clients
        close(false);
        // Use the sessionful core http client going forward
        coreHttpClient = httpClientBuilder().addInterceptor(new SessionInterceptor()).build();
        // close(false) above shut down and nulled both clients, the default one included, so it is
        // rebuilt here; passing false skips the logout that would end the session just obtained.
        defaultHttpClient = httpClientBuilder().build();
        sessionActive = true;
        // Swaps only the client, so every API built from now on sends x-auth-token instead of
        // basic credentials.
        this.retrofit = retrofit.client(coreHttpClient).build();
    }

    public void setLogoutCallback(Runnable logoutCallback) {
        this.logoutCallback = logoutCallback;
    }


    public void setDecorator(MartiniApiDecorator decorator) {
        this.decorator = decorator;
    }

    /**
     * Attempt to get the current session.
     * @return Session
     * @throws AuthenticationException if the user is not authenticated
     * @throws ApiServiceException if there was some communication error
     */
    private Session getCurrentSession() {
        // Called from the constructor while retrofit still uses the basic-auth client; the get()
        // below blocks until the request completes.
        final HttpSessionApi httpSessionApi = retrofit.create(HttpSessionApi.class);
        try {
            // handle sees both success and failure; throwing inside it completes the future
            // exceptionally, so get() reports the thrown exception as the cause of an
            // ExecutionException.
            Session session = httpSessionApi.getSession("current").handle((response, error) -> {
                if (response != null && response.isSuccessful()) {
                    Session result = response.body();
                    // A successful response with an empty body throws IllegalArgumentException
                    // here, which reaches the catch below and becomes an AuthenticationException
                    // with the message "null session".
                    Preconditions.checkArgument(result != null, "null session");
                    return result;
                } else throw exceptionParser.apply(response, error);
            }).get();
            return session;
        } catch (InterruptedException ex) {
            throw new ApiServiceException("Authentication request was interrupted", ex);
        } catch (ExecutionException ex) {
            // An AuthenticationException from the parser is rethrown as is; any other cause,
            // ApiServiceException included, is reported as an AuthenticationException that keeps
            // only the cause's message.
            if (ex.getCause() instanceof AuthenticationException) {
                throw (AuthenticationException) ex.getCause();
            } else {
                throw new AuthenticationException(ex.getCause().getMessage());
            }
        }
    }

    @Override
    protected AccessControlApi doGetAccessControlApi() {
        // Each instance-bound getter checks first, so a factory without credentials fails with
        // IllegalStateException instead of handing a null retrofit to the API.
        checkHasInstance();
        return new DefaultAccessControlApi(retrofit, exceptionParser);
    }

    @Override
    public BrokerApi doGetBrokerApi() {
        checkHasInstance();
        return new DefaultBrokerApi(retrofit, exceptionParser);
    }

    @Override
    public CodeSearchApi doGetCodeSearchApi() {
        checkHasInstance();
        return new DefaultCodeSearchApi(retrofit, exceptionParser);
    }

    @Override
    public DatabaseApi doGetDatabaseApi() {
        checkHasInstance();
        return new DefaultDatabaseApi(retrofit, exceptionParser);
    }

    @Override
    protected DatabaseSchemaApi doGetDatabaseSchemaApi() {
        checkHasInstance();
        return new DefaultDatabaseSchemaApi(retrofit, exceptionParser);
    }

    @Override
    public MongoDatabaseApi doGetMongoDatabaseApi() {
        checkHasInstance();
        return new DefaultMongoDatabaseApi(retrofit, exceptionParser);
    }

    @Override
    public CassandraDatabaseApi doGetCassandraDatabaseApi() {
        checkHasInstance();
        return new DefaultCassandraDatabaseApi(retrofit, exceptionParser);
    }

    @Override
    public JdbcDatabaseApi doGetJdbcDatabaseApi() {
        checkHasInstance();
        return new DefaultJdbcDatabaseApi(retrofit, exceptionParser);
    }

    @Override
    public DocsSearchApi doGetDocsSearchApi() {
        // No instance check: these clients use the default http client and the configured doc
        // URIs; an empty map yields an API with no clients.
        Map<String, HttpDocsSearchApi> clients = createDefaultApis(docUris, HttpDocsSearchApi.class);
        return new DefaultDocsSearchApi(clients);
    }

    @Override
    public EndpointApi doGetEndpointApi() {
        checkHasInstance();
        return new DefaultEndpointApi(retrofit, exceptionParser);
    }

    @Override
    public InvocableServiceApi doGetInvocableServiceApi() {
        checkHasInstance();
        return new DefaultInvocableServiceApi(retrofit, exceptionParser);
    }

    @Override
    public FileSystemApi doGetFileSystemApi() {
        checkHasInstance();
        return new DefaultFileSystemApi(retrofit, exceptionParser);
    }

    @Override
    protected MarketplaceApi doGetMarketplaceApi() {
        checkHasInstance();
        return new DefaultMarketplaceApi(retrofit, exceptionParser);
    }

    @Override
    protected MonitorApi doGetMonitorApi() {
        checkHasInstance();
        return new DefaultMonitorApi(retrofit, exceptionParser);
    }

    @Override
    protected ThrottlingApi doGetThrottlingApi() {
        checkHasInstance();
        return new DefaultThrottlingApi(retrofit, exceptionParser);
    }

    @Override
    public PackageApi doGetPackageApi() {
        checkHasInstance();
        return new DefaultPackageApi(retrofit, exceptionParser);
    }

    @Override
    public PropertiesApi doGetPropertiesApi() {
        checkHasInstance();
        return new DefaultPropertiesApi(retrofit, exceptionParser);
    }

    @Override
    protected ReportApi doGetReportApi() {
        checkHasInstance();
        return new DefaultReportApi(retrofit, exceptionParser);
    }

    @Override
    public SessionApi doGetSessionApi() {
        checkHasInstance();
        // The logout callback is passed through, so a logout made through this API runs the
        // callback given to the builder.
        SessionApi sessionApi = new DefaultSessionApi(retrofit, exceptionParser, logoutCallback);
        eventBus.register(sessionApi);
        // decorator must be set before this call; the builder always sets one, and its default
        // returns the same object.
        sessionApi = decorator.decorate(sessionApi);
        // The decorated object is registered too, so a decorator that wraps the API can also
        // receive events from this factory's bus.
        eventBus.register(sessionApi);
        return sessionApi;
    }

    @Override
    public SupportSearchApi doGetSupportSearchApi() {
        // Same path as the docs search API, using the support URIs and the sessionless default
        // client.
        Map<String, HttpSupportSearchApi> clients = createDefaultApis(supportUris, HttpSupportSearchApi.class);
        return new DefaultSupportSearchApi(clients);
    }

    @Override
    protected SystemApi doGetSystemApi() {
        checkHasInstance();
        return new DefaultSystemApi(retrofit, exceptionParser);
    }

    @Override
    protected TrackerApi doGetTrackerApi() {
        checkHasInstance();
        return new DefaultTrackerApi(retrofit, exceptionParser);
    }

    @Override
    protected MappingApi doGetMappingApi() {
        checkHasInstance();
        return new DefaultMappingApi(retrofit, exceptionParser);
    }

    @Override
    protected GeneratorApi doGetGeneratorApi(GeneratorApi.Type type) {
        checkHasInstance();
        // The check ignores case, so a command such as "swagger-Client" selects the client
        // generator and any other ending selects the server one.
        return type.getCommand().toLowerCase().endsWith("client")
                ? new ClientCommandAwareGeneratorApi(retrofit, exceptionParser, type)
                : new ServerCommandAwareGeneratorApi(retrofit, exceptionParser, type);
    }

    @Override
    protected DeploymentApi doGetDeploymentApi() {
        checkHasInstance();
        return new DefaultDeploymentApi(retrofit, exceptionParser);
    }

    @Override
    protected LicenseApi doGetLicenseApi() {
        // No instance check and no session header: the license client is built on the default http
        // client, using instanceUrl as its base.
        HttpLicenseApi defaultApi = createDefaultApi(instanceUrl, HttpLicenseApi.class);
        return new DefaultLicenseApi(defaultApi, exceptionParser);
    }

    @Override
    protected RemoteServerApi doGetRemoteServerApi() {
        checkHasInstance();
        return new DefaultRemoteServerApi(retrofit, exceptionParser);
    }

    /**
     * The source is a map, so keys are unique and toMap cannot hit a duplicate; each value becomes
     * its own proxy.
     */
    private <T> Map<String, T> createDefaultApis(Map<String, URI> uris, Class<T> clazz) {
        return uris.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> createDefaultApi(e.getValue(), clazz)));
    }

    /**
     * Builds a fresh Retrofit per URI; Retrofit rejects a base URL whose path does not end in "/",
     * and validateEagerly makes create check every interface method at once.
     */
    private <T> T createDefaultApi(URI uri, Class<T> clazz) {
        Retrofit docRetrofit = retrofitBuilder()
                .client(defaultHttpClient)
                .baseUrl(uri.toString())
                .build();
        return docRetrofit.create(clazz);
    }

    private void checkHasInstance() {
        Preconditions.checkState(hasInstance,
                "This factory is not configured with an instanceUrl, username and password");
    }

    @Override
    public void doClose() {
        // The public close path logs out while a session is still active, unlike the close(false)
        // call inside the constructor.
        close(true);
    }

    @Subscribe
    public void onCredentialsRejected(CredentialsRejectedEvent event) throws Exception {
        logger.debug("Credentials was rejected during a request, so this factory is now stale and must be disposed. " +
                "Re-authenticate using a new factory instance");
        // Clearing the flag first means a later close(true) skips logout, which would only repeat
        // a request with rejected credentials.
        sessionActive = false;
        close();
    }

    private void close(boolean logout) {
        // The logout goes through getSessionApi, so it must run before retrofit and the clients
        // are dropped below.
        if (logout && sessionActive) {
            // Deletes the session
            getSessionApi().logout();
        }
        // After this, any new instance-bound API would receive a null retrofit, although
        // hasInstance stays true.
        retrofit = null;
        // Stop all threads (and executor service)
        List<Runnable> runnables = shutdownHttpClient(coreHttpClient);
        for (Runnable r : runnables) {
            logger.debug("Execution of http request {} did not complete, {} client was shutdown", r, coreHttpClient);
        }
        coreHttpClient = null;
        // Stop all threads (and executor service)
        runnables = shutdownHttpClient(defaultHttpClient);
        for (Runnable r : runnables) {
            logger.debug("Execution of http request {} did not complete, {} client was shutdown", r, defaultHttpClient);
        }
        defaultHttpClient = null;
    }

    private List<Runnable> shutdownHttpClient(OkHttpClient httpClient) {
        if (httpClient == null) {
            return Collections.emptyList();
        }
        // shutdownNow interrupts running calls and returns the tasks that never started; the
        // caller logs each of them.
        return httpClient.dispatcher().executorService().shutdownNow();
    }

    /**
     * Every Retrofit built here uses the shared mapper, returns CompletableFuture through the Java
     * 8 adapter, and checks its interface methods at creation.
     */
    private Retrofit.Builder retrofitBuilder() {
        return new Retrofit.Builder()
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .addCallAdapterFactory(Java8CallAdapterFactory.create())
                .validateEagerly(true);
    }

    /**
     * Helper method to build a preconfigured http client builder.
     * @return Builder
     */
    private okhttp3.OkHttpClient.Builder httpClientBuilder() {
        // Application interceptors run in the order they are added, so the logging interceptor
        // sees the injected default headers, while the SessionInterceptor added later runs after
        // it and its token is not logged.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(2, TimeUnit.MINUTES)
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .addInterceptor(new DefaultHeadersInjectingInterceptor());
        // The flag is read each time a builder is made, so changing the property affects only
        // clients built afterwards.
        if (debugEnabled()) {
            builder.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
        }
        return builder;
    }

    private boolean debugEnabled() {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // unset or any other value means false.
        return Boolean.getBoolean("io.toro.martini.client.debug");
    }

    private ObjectMapper createObjectMapper() {
        ObjectMapper om = new ObjectMapper();
        om.registerModule(new ModelsJacksonModule());
        om.registerModule(new JavaTimeModule());
        // Unknown JSON fields are ignored, so extra fields sent by the server do not fail
        // deserialization.
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Keeps the output stream open after the generator writes, leaving its closing to the
        // caller.
        om.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);
        return om;
    }

    /**
     * {@link Authenticator} implementation for the core client.
     */
    protected static class BasicAuthenticator implements Authenticator {
        /**
         * Compared with responseCount: the first 401 counts 1 and the second counts 2, so both get
         * credentials; the third counts 3 and returns null, so credentials are sent at most twice.
         */
        private final int maxRetries = 3;
        private final String username;
        private final char[] password;

        private BasicAuthenticator(String username, char[] password) {
            this.username = Preconditions.checkNotNull(username, "null username");
            this.password = Preconditions.checkNotNull(password, "null password");
        }

        @Override
        public Request authenticate(Route route, okhttp3.Response response) throws IOException {
            // Returning null tells OkHttp to stop retrying and hand the last 401 response to the
            // caller.
            if (responseCount(response) >= maxRetries) {
                return null; // If we've failed 3 times, give up.
            }
            logger.trace("Authenticating deployment request using the provided access token");
            // Builds on the failed request, replacing any Accept and Authorization headers;
            // Credentials.basic Base64-encodes "username:password".
            return response.request().newBuilder()
                    .header("Accept", "application/json")
                    .header("Authorization", Credentials.basic(username, new String(password)))
                    .build();
        }

        private int responseCount(okhttp3.Response response) {
            // Starts at 1 for the current response and adds one for each earlier response in the
            // priorResponse chain.
            int result = 1;
            while ((response = response.priorResponse()) != null) {
                result++;
            }
            return result;
        }
    }

    /**
     * Injects the default headers to each http request.
     */
    protected static class DefaultHeadersInjectingInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            // Only fills in Accept when the caller left it unset, so a request can still ask for
            // another media type.
            if (request.header("Accept") == null) {
                builder = builder.header("Accept", "application/json");
            }
            // header replaces any existing value, so every request carries this library's
            // User-Agent.
            builder = builder.header("User-Agent", Build.getUserAgent());
            return chain.proceed(builder.build());
        }
    }

    /**
     * Intercepts all communication with the instance using
     * the session id instead of user credentials.
     */
    protected class SessionInterceptor implements Interceptor {
        /**
         * The class is inner, not static, so each request reads the factory's current sessionId;
         * addHeader appends rather than replaces.
         */
        private static final String HEADER_NAME = "x-auth-token";

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request().newBuilder()
                    .addHeader(HEADER_NAME, sessionId)
                    .build();
            return chain.proceed(request);
        }
    }

}
