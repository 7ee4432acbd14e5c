/*
 * Builds the marketplace api clients on one OkHttp client and a Retrofit instance aimed at the
 * server URI, with JSON handled by a shared Jackson mapper. Every request passes through an
 * interceptor that sets default headers. 401 responses go to an inner authenticator, which logs
 * in, waits with back-off, or refreshes the OAuth token and resends the request. Each getter wraps
 * a fresh Retrofit proxy in its api implementation and passes it through the decorator. One
 * exception parser, holding this factory's event bus, converts failures, and a
 * CredentialsRejectedEvent on that bus closes the factory.
 */
package io.toro.marketplace.core;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.Uninterruptibles;

import io.toro.marketplace.core.auth.DefaultOAuthApi;
import io.toro.marketplace.core.auth.HttpAuthApi;
import io.toro.marketplace.core.auth.OAuthApi;
import io.toro.marketplace.core.auth.OAuthClientDetails;
import io.toro.marketplace.core.auth.OAuthToken;
import io.toro.marketplace.core.invoice.DefaultInvoiceApi;
import io.toro.marketplace.core.invoice.HttpInvoiceApi;
import io.toro.marketplace.core.invoice.InvoiceApi;
import io.toro.marketplace.core.licensing.DefaultLicensingApi;
import io.toro.marketplace.core.licensing.HttpLicensingApi;
import io.toro.marketplace.core.licensing.LicensingApi;
import io.toro.marketplace.core.market.DefaultMarketApi;
import io.toro.marketplace.core.market.HttpMarketApi;
import io.toro.marketplace.core.market.MarketApi;
import io.toro.marketplace.core.market.MarketItem;
import io.toro.marketplace.core.market.MarketItemDownloadFunction;
import io.toro.marketplace.core.member.DefaultMemberApi;
import io.toro.marketplace.core.member.HttpMemberApi;
import io.toro.marketplace.core.member.MemberApi;
import io.toro.marketplace.core.notification.DefaultNotificationApi;
import io.toro.marketplace.core.notification.HttpNotificationApi;
import io.toro.marketplace.core.notification.NotificationApi;
import io.toro.marketplace.core.product.Product;
import io.toro.shaded.util.BackOff;
import io.toro.shaded.util.BackOffExecution;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.URI;
import java.util.EnumMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import okhttp3.Authenticator;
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

/*
 * The default implementation of this factory, backed by retrofit and okhttp.
 */
class DefaultMarketplaceApiFactory extends CloseableMarketplaceApiFactory {

	private static final Logger logger = LoggerFactory.getLogger(MarketplaceApiFactory.class);
	/**
	 * Named per instance and registered with this object in the constructor, so this factory's
	 * onCredentialsRejected receives events posted on it.
	 */
	private final EventBus eventBus;

	private final Retrofit retrofit;
	private final OkHttpClient httpClient;
	private final Supplier<Product> product;
	private final String sessionId;
	private final OAuth2Authenticator authenticator;
	private final ObjectMapper objectMapper;
	private final OAuthApi oAuthApi;
	private final ReentrantLock lock;

	private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

	// Download processors per market item type.
	private final EnumMap<MarketItem.Type, MarketItemDownloadFunction> downloadProcessors;
	private final BackOff retryBackOff;

	/**
	 * The current token, shared by the authenticator's get, prepareForRefresh and the rejection
	 * handler. Null means the next get logs in again.
	 */
	private OAuthToken token;
	/**
	 * This class's own closed flag, guarded by the outer lock. It is separate from the base class
	 * flag that the getters check.
	 */
	private boolean closed = false;
	private MarketplaceApiDecorator decorator;

	DefaultMarketplaceApiFactory(URI serverUri,                                // marketplace server
								 Supplier<Product> productResolver,            // supplies the product
								 String sessionId,                            // session id sent with the client details
								 String principal,                            // e.g. user name
								 String credentials,                        // e.g. password or token
								 AuthenticationType authType,                // auth type
								 MarketplaceApiDecorator decorator,            // decorates every api handed out
								 EnumMap<MarketItem.Type, MarketItemDownloadFunction> downloadProcessors,
								 BackOff retryBackOff) {

		this.eventBus = new EventBus("eventbus-" + this.toString());
		this.eventBus.register(this);

		this.product = Preconditions.checkNotNull(productResolver, "null product key");
		this.sessionId = Preconditions.checkNotNull(sessionId, "null sessionId");
		this.objectMapper = createObjectMapper();
		this.authenticator = new OAuth2Authenticator();
		this.lock = new ReentrantLock();
		this.httpClient = createHttpClient();
		this.downloadProcessors = downloadProcessors;
		this.decorator = decorator;
		this.retryBackOff = Preconditions.checkNotNull(retryBackOff, "null retry backOff");

		// Needs objectMapper and eventBus, both set above, so these assignments must stay in this
		// order. Every api built here shares this one parser.
		this.exceptionParser = new ResponseToApiServiceException(objectMapper, eventBus);
		this.retrofit = new Retrofit.Builder()
				.baseUrl(serverUri.toString())
				.client(httpClient)
				.addConverterFactory(JacksonConverterFactory.create(objectMapper))
				.addCallAdapterFactory(Java8CallAdapterFactory.create())
				.validateEagerly(true)
				.build();


		HttpAuthApi httpAuthApi = this.retrofit.create(HttpAuthApi.class);
		// product.get() is called here and again in each getter, so the supplier is consulted on
		// every call rather than once.
		OAuthClientDetails details = OAuthClientDetails.builder()
				.id("YOUR_CLIENT_ID")
				.secret("YOUR_CLIENT_SECRET")
				.productKey(product.get().key())
				.sessionId(sessionId)
				.build();

		// A null authType also falls to the else branch, since both checks use ==.
		if (authType == AuthenticationType.PASSWORD) {
			oAuthApi = new DefaultOAuthApi(httpAuthApi, details, product.get(), exceptionParser, principal, credentials);
		} else if (authType == AuthenticationType.TOKEN) {
			oAuthApi = new DefaultOAuthApi(httpAuthApi, details, product.get(), exceptionParser, credentials);
		} else {
			throw new UnsupportedOperationException("Unknown authentication type " + authType);
		}
	}

	@Override
	public OAuthApi doGetOAuthApi() {
		// Unlike the other getters, this reuses the single OAuth api built in the constructor and
		// only decorates it anew.
		return decorator.decorate(oAuthApi);
	}

	@Override
	public InvoiceApi doGetInvoiceApi() {
		HttpInvoiceApi api = retrofit.create(HttpInvoiceApi.class);
		DefaultInvoiceApi ia = new DefaultInvoiceApi(api, exceptionParser);
		return decorator.decorate(ia);
	}

	@Override
	public LicensingApi doGetLicensingApi() {
		HttpLicensingApi api = retrofit.create(HttpLicensingApi.class);
		DefaultLicensingApi dl = new DefaultLicensingApi(api, exceptionParser);
		return decorator.decorate(dl);
	}

	@Override
	public MarketApi doGetMarketApi() {
		// Goes through the public getter, so the closed check runs again. me() is called each time
		// a market api is built, to get the marketplace prefix.
		MemberApi memberApi = getMemberApi();
		String marketplacePrefix = memberApi.me().marketplacePrefix();
		HttpMarketApi api = retrofit.create(HttpMarketApi.class);
		// Receives the same authenticator instance that the http client uses.
		DefaultMarketApi ma = new DefaultMarketApi(api, product.get(), marketplacePrefix, downloadProcessors,
												   authenticator, objectMapper, exceptionParser);
		return decorator.decorate(ma);
	}

	@Override
	public MemberApi doGetMemberApi() {
		HttpMemberApi api = retrofit.create(HttpMemberApi.class);
		DefaultMemberApi ma = new DefaultMemberApi(api, product.get().key(), exceptionParser);
		return decorator.decorate(ma);
	}

	@Override
	public NotificationApi doGetNotificationApi() {
		HttpNotificationApi api = retrofit.create(HttpNotificationApi.class);
		DefaultNotificationApi na = new DefaultNotificationApi(api, product.get().key(), exceptionParser);
		return decorator.decorate(na);
	}

	@Override
	public boolean available() {
		lock.lock();
		try {
			return !closed;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void doClose() throws IOException {
		lock.lock();
		try {
			if (closed) {
				return;
			}

			// Shuts down the executor of OkHttp's dispatcher, so it accepts no new asynchronous
			// calls.
			httpClient.dispatcher().executorService().shutdown();
		} finally {
			closed = true;
			lock.unlock();
		}
	}

	private OkHttpClient createHttpClient() {
		// Read, connect and write timeouts are each two minutes. OkHttp asks the authenticator for
		// a new request whenever it receives a 401.
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.readTimeout(2, TimeUnit.MINUTES)
				.connectTimeout(2, TimeUnit.MINUTES)
				.writeTimeout(2, TimeUnit.MINUTES)
				.authenticator(authenticator)
				.addInterceptor(new DefaultHeadersInjectingInterceptor());

		if (debugEnabled()) {
			// Logs full request and response bodies, but only when the system property
			// toro.marketplace.debug is "true" (case ignored).
			builder = builder.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
		}

		return builder.build();
	}

	private boolean debugEnabled() {
		return Boolean.getBoolean("toro.marketplace.debug");
	}

	private ObjectMapper createObjectMapper() {
		ObjectMapper mapper = new ObjectMapper();
		// Unknown JSON fields are ignored rather than failing deserialization, and writing JSON
		// leaves the target stream open.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);
		return mapper;
	}

	// Event handling to specific event publications
	@Subscribe
	public void onCredentialsRejected(CredentialsRejectedEvent event) throws Exception {
		logger.debug("Credentials was rejected during a request, so this factory is now stale and must be disposed. Re-authenticate using a new factory instance");
		// Drops the cached token, then calls the base close, which runs doClose once. After that
		// every getter throws IllegalStateException.
		this.token = null;
		this.close();
	}

	/**
	 * Ensure all requests have the appropriate headers.
	 */
	class DefaultHeadersInjectingInterceptor implements Interceptor {

		@Override
		public okhttp3.Response intercept(Chain chain) throws IOException {
			Request request = chain.request();
			Request.Builder builder = request.newBuilder();

			// Accept is added only when the caller set none, while User-Agent is always replaced.
			if (request.header("Accept") == null) {
				builder = builder.header("Accept", "application/json");
			}

			builder = builder.header("User-Agent", Build.getUserAgent());
			okhttp3.Response response = chain.proceed(builder.build());

			// Counts this response plus its chain of prior responses. At 18, the response is
			// closed before throwing so that its body is released.
			if (responseCount(response) >= 18) {
				response.close();
				throw new ProtocolException("Too many follow-up requests: " + responseCount(response));
			}

			return response;
		}
	}

	/**
	 * The authenticator that transparently creates and refreshes oauth token with the server. It also handles
	 * retries for requests that failed with a http status of 401. Transparent <strong>does not</strong> mean all this
	 * happens in the background, but rather it happens in-line and throttled.
	 */
	class OAuth2Authenticator implements Authenticator, Supplier<OAuthToken> {

		private static final String AUTH_PREFIX = "Bearer ";
		/**
		 * nextBackOff gives up once the response chain reaches 16 responses, which forces a token
		 * refresh instead of another wait.
		 */
		private static final int MAX_FOLLOW_UP = 15;

		// the lock is shared if refresh is called. This is a reentrant lock and can be acquired multiple times. 
		// Each re-aquisition increments a counter which must be balanced by an equal number of compensating 
		// release calls or the lock is going to be in a partial lock state leading to a dead lock.
		private final ReentrantLock lock;

		// the time at which the last token request was made.
		private long lastLoginRequest;

		OAuth2Authenticator() {
			lock = new ReentrantLock();
		}

		@Override
		public Request authenticate(Route route, okhttp3.Response response) throws IOException {
			Request request = response.request();

			// stop auth processing if we are within an oauth request
			if (shouldSkip(request)) {
				// Requests to the OAuth endpoint are resent unchanged after the first and second
				// failures. At the third (count 3), null is returned and OkHttp hands that
				// response back.
				if (responseCount(response) >= 3) {
					return null;
				}

				return request;
			}

			// Any other status returns the request unchanged, so OkHttp sends it again.
			if (response.code() != 401) {
				return request;
			}

			OAuthToken token;

			try {
				token = this.get();
				String previousToken = extractToken(request);

				// Waiting or refreshing happens only when the failed request carried the current
				// token. A request with an older token, or none, is simply resent with the current
				// token below.
				if (token.accessToken().equals(previousToken)) {
					boolean shouldRefreshYet = shouldRefresh(token);
					if (!shouldRefreshYet) {
						// Worked case: the first 401 has count 1, so c is 0 and the wait is 0 ms.
						// A second 401 on the same token has count 2 and waits the first back-off
						// interval. A result of -1 falls through to refresh.
						long waitInterval = nextBackOff(response);
						if (waitInterval != -1L) {
							Uninterruptibles.sleepUninterruptibly(waitInterval, TimeUnit.MILLISECONDS);
							return request;   // retry the same request after waiting
						}
					}

					// Clears the cached token, so the following get logs in anew.
					this.prepareForRefresh(); // if the token is expired or
					// if we've tried refreshing
					// a number of times
					token = this.get();
				}

			} catch (Exception ex) {
				// A login failure ends the request with that failure.
				throw new IOException("Unable to authenticate with the marketplace", ex);
			}

			if (token == null) {
				return request;
			}

			// Accept is reset to JSON, and the bearer token replaces any earlier Authorization
			// header.
			return request.newBuilder()
					.header("Accept", "application/json")
					.header("Authorization", AUTH_PREFIX + token.accessToken()).build();
		}

		private String extractToken(Request request) {
			String header = request.header("Authorization");
			header = Strings.nullToEmpty(header);
			// A missing header gives an empty string, and a header without the prefix is returned
			// whole.
			return header.startsWith(AUTH_PREFIX) ? header.substring(AUTH_PREFIX.length()) : header;
		}

		private boolean shouldRefresh(OAuthToken token) {
			// Expiry is measured from the local clock at the last login. For example, a login at
			// time T with a one-hour expiry makes this true from T + 3,600,000 ms.
			long expiryDate = this.lastLoginRequest + token.expiresIn(TimeUnit.MILLISECONDS);
			return System.currentTimeMillis() >= expiryDate;
		}

		private long nextBackOff(okhttp3.Response response) {
			int c = responseCount(response) - 1;
			if (c >= MAX_FOLLOW_UP) {
				return -1L;
			}

			// A fresh execution is started on each call and advanced c times, so the result is the
			// c-th interval of the sequence and no state is kept between calls.
			BackOffExecution exec = retryBackOff.start();
			long backOff = 0L;
			for (int i = 0; i < c; i++) {
				backOff = exec.nextBackOff();
			}

			return backOff;
		}

		private boolean shouldSkip(Request request) {
			HttpUrl url = request.url();

			if (url.pathSize() < 2) {
				return false;
			}

			// True only when the path has at least two segments and its first segment is a suffix
			// of ApiUrls.OAUTH, as with /oauth/token.
			return ApiUrls.OAUTH.endsWith(url.pathSegments().get(0));
		}

		@Override
		public OAuthToken get() {
			// This lock is separate from the factory's lock, so a login in progress does not block
			// available or close.
			lock.lock();

			try {
				if (token != null) {
					return token;
				}

				// Goes through the public getter, so once the factory is closed this throws
				// IllegalStateException, which the catch converts like any login failure.
				token = getOAuthApi().login();
				lastLoginRequest = System.currentTimeMillis();
				return token;
			} catch (Exception ex) {
				// Converts any failure, passing null for the response, and throws the result.
				throw exceptionParser.apply(null, ex);
			} finally {
				lock.unlock();
			}
		}

		private void prepareForRefresh() {
			lock.lock();
			try {
				token = null;
			} finally {
				lock.unlock();
			}
		}

		private void revoke() {
			getOAuthApi().logout(get().accessToken());
		}
	}

	private static int responseCount(okhttp3.Response response) {
		int result = 1;
		// For example, a 401 that followed one earlier 401 gives 2.
		while ((response = response.priorResponse()) != null) {
			result++;
		}
		return result;
	}
}
