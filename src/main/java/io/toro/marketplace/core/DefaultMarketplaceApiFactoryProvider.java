package io.toro.marketplace.core;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import io.toro.marketplace.core.auth.OAuthToken;
import io.toro.marketplace.core.market.MarketItem;
import io.toro.marketplace.core.market.MarketItemDownloadFunction;
import io.toro.marketplace.core.product.Product;
import io.toro.shaded.util.BackOff;

import java.util.EnumMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class builds MarketplaceApiFactory objects keyed by refresh token. The objects are cached and closed when
 * they are removed from the cache.
 */
public class DefaultMarketplaceApiFactoryProvider implements MarketplaceApiFactoryProvider {
    private static final Logger logger = LoggerFactory.getLogger(DefaultMarketplaceApiFactoryProvider.class);

    /**
     * System property holding the server URL. apiFactoryBuilder reads it on every build, so a
     * change affects only factories built afterwards; cached ones keep their URL.
     */
    public static String SERVER_URI_PROPERTY = "io.toro.marketplace.url";
    static {
        // When the property is unset or empty, it is filled with MarketplaceApiFactory.SERVER_URI,
        // so apiFactoryBuilder always has a server URI to pass.
        String serverUrl = System.getProperty(SERVER_URI_PROPERTY);
        if (Strings.isNullOrEmpty(serverUrl)) {
            // just populate this sysProp with the default value
            serverUrl = MarketplaceApiFactory.SERVER_URI.toString();
            System.setProperty(SERVER_URI_PROPERTY, serverUrl);
        }
    }

    /**
     * A cache of MarketplaceApiFactory instances keyed by refresh token. Entries expire 30 minutes after their last
     * access, and the removalListener closes each factory when it is removed from the cache.
     */
    protected final LoadingCache<String, MarketplaceApiFactory> cache;

    protected final Supplier<Product> product;
    protected EnumMap<MarketItem.Type, MarketItemDownloadFunction> downloadProcessors;
    protected MarketplaceApiDecorator decorator;
    protected BackOff retryBackOff;

    /**
     * @param product the supplier of the product used when building factories
     */
    public DefaultMarketplaceApiFactoryProvider(Supplier<Product> product) {
        this.product = Preconditions.checkNotNull(product, "null product");
        // The listener runs on expiry, on explicit invalidation and when put replaces an entry, so
        // a replaced or expired factory is always closed. Guava runs expiry during later cache
        // reads and writes on the calling thread, not on a timer.
        this.cache = CacheBuilder.newBuilder()
                .expireAfterAccess(30, TimeUnit.MINUTES)
                .removalListener(notification -> {
                    // A failing close is logged at debug and swallowed, so it never breaks the
                    // cache operation that triggered the removal.
                    try {
                        logger.debug("Closing factory {}", notification.getValue());
                        ((MarketplaceApiFactory) notification.getValue()).close(); // synchronously shutdown when evicting from cache
                    } catch (Exception e) {
                        logger.debug("Failed to shutdown MarketplaceApiFactory", e);
                    }
                })
                .build(new CacheLoader<String, MarketplaceApiFactory>() {
                    // Builds with the decorator, download processors and back-off set at load
                    // time. Setters affect only factories loaded after the call.
                    @Override
                    public MarketplaceApiFactory load(String key) throws Exception {
                        // given the refresh token, we can always get a new factory based on it
                        return apiFactoryBuilder()
                                .refreshToken(key)
                                .build();
                    }
                });
    }

    public void setDecorator(MarketplaceApiDecorator decorator) {
        this.decorator = decorator;
    }

    public void setDownloadProcessors(EnumMap<MarketItem.Type, MarketItemDownloadFunction> downloadProcessors) {
        this.downloadProcessors = downloadProcessors;
    }

    public void setRetryBackOff(BackOff retryBackOff) {
        this.retryBackOff = retryBackOff;
    }

    /**
     * Puts a factory into the cache under the token's refresh token.
     * @param token Tokens associated with the factory
     * @param factory the factory to put in the cache
     */
    public void put(final OAuthToken token, final MarketplaceApiFactory factory) {
        // Overwrites any entry for the same refresh token, and the removal listener closes the old
        // factory; the factory already cached there is left as it is, open. Guava caches reject a
        // null key or value with NullPointerException.
        if (cache.getIfPresent(token.refreshToken()) != factory) {
            cache.put(token.refreshToken(), factory);
        }
    }

    /**
     * Despite its name, this overwrites an existing entry just like put.
     */
    @Deprecated
    public void putIfAbsent(final OAuthToken token, final MarketplaceApiFactory factory) {
        put(token, factory);
    }

    @Override
    public MarketplaceApiFactory get(String username, String password) {
        // Never cached. The caller owns the returned factory and must close it.
        return apiFactoryBuilder()
                .usernameAndPassword(username, password)
                .build();
    }

    /**
     * Concurrent calls for the same token wait for a single load. A checked exception from the
     * loader is wrapped in UncheckedExecutionException.
     */
    @Override
    public MarketplaceApiFactory get(String refreshToken) {
        // will return a cached value if there already exists a factory for the refresh token
        return cache.getUnchecked(refreshToken);
    }

    /**
     * There is no default factory here, so nothing is invalidated.
     */
    @Override
    public boolean invalidate() {
        return false;
    }

    @Override
    public boolean invalidate(String refreshToken) {
        // Returns true even when no entry existed for the token. Removing an entry closes its
        // factory.
        cache.invalidate(refreshToken);
        return true;
    }

    @Override
    public void close() throws Exception {
        // Closes every cached factory through the removal listener. The cache stays usable, and a
        // later get loads a fresh factory.
        cache.invalidateAll();
    }

    protected MarketplaceApiFactoryBuilder apiFactoryBuilder() {
        return MarketplaceApiFactoryBuilder.create()
                .serverUri(System.getProperty(SERVER_URI_PROPERTY))
                .product(product)
                .decorator(decorator)
                .downloadProcessors(downloadProcessors)
                .retryBackOff(retryBackOff);
    }
}
