/*
 * Hands out the six marketplace API clients and reports whether it is usable. Its owner closes it
 * when it is no longer needed.
 */
package io.toro.marketplace.core;

import io.toro.marketplace.core.auth.OAuthApi;
import io.toro.marketplace.core.invoice.InvoiceApi;
import io.toro.marketplace.core.licensing.LicensingApi;
import io.toro.marketplace.core.market.MarketApi;
import io.toro.marketplace.core.member.MemberApi;
import io.toro.marketplace.core.notification.NotificationApi;

import java.net.URI;

public interface MarketplaceApiFactory extends AutoCloseable {
    /**
     * Default server address, which the provider copies into its system property when none is set.
     */
    URI SERVER_URI = URI.create("https://marketplace.example");

    OAuthApi getOAuthApi();
    InvoiceApi getInvoiceApi();
    LicensingApi getLicensingApi();
    MarketApi getMarketApi();
    MemberApi getMemberApi();
    NotificationApi getNotificationApi();

    boolean available();
}
