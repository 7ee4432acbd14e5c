/*
 * Serves every API with an offline implementation and holds no resources, so it is always
 * available and closing it does nothing.
 */
package io.toro.marketplace.core;

import io.toro.marketplace.core.auth.OAuthApi;
import io.toro.marketplace.core.auth.OfflineOAuthApi;
import io.toro.marketplace.core.invoice.InvoiceApi;
import io.toro.marketplace.core.invoice.OfflineInvoiceApi;
import io.toro.marketplace.core.licensing.LicensingApi;
import io.toro.marketplace.core.licensing.OfflineLicensingApi;
import io.toro.marketplace.core.market.MarketApi;
import io.toro.marketplace.core.market.OfflineMarketApi;
import io.toro.marketplace.core.member.MemberApi;
import io.toro.marketplace.core.member.OfflineMemberApi;
import io.toro.marketplace.core.notification.NotificationApi;
import io.toro.marketplace.core.notification.OfflineNotificationApi;

import java.io.IOException;

/**
 * Simple MarketplaceApiFactory that creates all Api objects with default offline-only implementations.
 */
public class OfflineMarketplaceApiFactory implements MarketplaceApiFactory {
    public OfflineMarketplaceApiFactory() {}

    /**
     * Each getter builds a new instance on every call, so a caller that needs one shared object
     * must keep the first one it gets.
     */
    @Override public OAuthApi getOAuthApi() {
        return new OfflineOAuthApi();
    }

    @Override public InvoiceApi getInvoiceApi() {
        return new OfflineInvoiceApi();
    }

    @Override public LicensingApi getLicensingApi() {
        return new OfflineLicensingApi();
    }

    @Override public MarketApi getMarketApi() {
        return new OfflineMarketApi();
    }

    @Override public MemberApi getMemberApi() {
        return new OfflineMemberApi();
    }

    @Override public NotificationApi getNotificationApi() {
        return new OfflineNotificationApi();
    }

    @Override
    public boolean available() {
        // Fixed at true, because no server is involved that could be unreachable.
        return true;
    }

    /**
     * Can be called any number of times, and the factory stays usable afterwards because its
     * getters depend on no state.
     */
    @Override
    public void close() throws IOException {
        // Nothing to close. No open sockets / connections
    }
}
