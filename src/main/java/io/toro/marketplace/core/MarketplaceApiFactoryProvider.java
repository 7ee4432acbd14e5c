package io.toro.marketplace.core;

import java.util.Optional;

/**
 * Implementers of this class must provide implementations for a few of these methods that accept caller credentials
 * or tokens and provide a relevant instance of a MarketplaceApiFactory object.
 */
public interface MarketplaceApiFactoryProvider extends AutoCloseable{
    /**
     * Returns a MarketplaceApiFactory for the specified credentials
     * @param username The username passed by the user
     * @param password The password that was provided
     * @return a MarketplaceApiFactory
     */
    MarketplaceApiFactory get(final String username, final String password);

    /**
     * Returns a MarketplaceApiFactory for the specified refreshToken (vs username/password)
     * @param refreshToken The refreshToken so the user can be authenticated using the refresh token grant type
     * @return a MarketplaceApiFactory
     */
    MarketplaceApiFactory get(final String refreshToken);

    /**
     * Returns a default MarketplaceApiFactory, if there is one
     * @return the default MarketplaceApiFactory, empty by default
     */
    default Optional<MarketplaceApiFactory> get() {
        // A provider without a default factory keeps this empty result, and callers must then use
        // the credential or refresh-token variants.
        return Optional.empty();
    }

    /**
     * Invalidate any internal cache entries or other resources associated with a refresh token, OAuth token, or other
     * authorization details.
     * @return true if the token was invalidated, false otherwise
     */
    boolean invalidate(String refreshToken);

    /**
     * Invalidate any internal cache entries or other resources associated with an access or refresh token, OAuth token,
     * or other authorization details.
     * @return true if the token was invalidated, false otherwise
     */
    boolean invalidate();
}
