package io.toro.marketplace.core;

import io.toro.marketplace.core.auth.OAuthApi;
import io.toro.marketplace.core.invoice.InvoiceApi;
import io.toro.marketplace.core.licensing.LicensingApi;
import io.toro.marketplace.core.market.MarketApi;
import io.toro.marketplace.core.member.MemberApi;
import io.toro.marketplace.core.notification.NotificationApi;

/**
 * Wraps each API a factory hands out. Every default returns its argument unchanged, so an
 * implementer overrides only the API types it wraps.
 */
public interface MarketplaceApiDecorator {

    /**
     * @return a default implementation that simply returns the api argument
     */
    default OAuthApi decorate(final OAuthApi api) {
        return api;
    }

    /**
     * @return a default implementation that simply returns the api argument
     */
    default InvoiceApi decorate(final InvoiceApi api) {
        return api;
    }

    /**
     * @return a default implementation that simply returns the api argument
     */
    default LicensingApi decorate(final LicensingApi api) {
        return api;
    }

    /**
     * @return a default implementation that simply returns the api argument
     */
    default MarketApi decorate(final MarketApi api) {
        return api;
    }

    /**
     * @return a default implementation that simply returns the api argument
     */
    default MemberApi decorate(final MemberApi api) {
        return api;
    }

    /**
     * @return a default implementation that simply returns the api argument
     */
    default NotificationApi decorate(final NotificationApi api) {
        return api;
    }
}
