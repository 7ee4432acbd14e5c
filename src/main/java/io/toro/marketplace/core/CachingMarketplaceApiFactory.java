/*
 * Wraps another factory and hands out one memoized instance per api type, so repeated getter calls
 * return the same object instead of asking the delegate again. Each getter first passes the base
 * class's closed check, then does a synchronized lookup in a class-keyed map that calls the
 * delegate only on a miss. Closing clears the cache and then closes the delegate.
 */
package io.toro.marketplace.core;

import com.google.common.collect.ClassToInstanceMap;
import com.google.common.collect.MutableClassToInstanceMap;

import io.toro.marketplace.core.auth.OAuthApi;
import io.toro.marketplace.core.invoice.InvoiceApi;
import io.toro.marketplace.core.licensing.LicensingApi;
import io.toro.marketplace.core.market.MarketApi;
import io.toro.marketplace.core.member.MemberApi;
import io.toro.marketplace.core.notification.NotificationApi;

class CachingMarketplaceApiFactory extends CloseableMarketplaceApiFactory {

    private final MarketplaceApiFactory delegate;
    /**
     * Keyed by api interface. computeIfAbsent returns Object through the Map interface, hence the
     * cast in each getter. If the delegate returns null, nothing is stored, so the next call asks
     * the delegate again.
     */
    private final ClassToInstanceMap<Object> instanceMap;

    CachingMarketplaceApiFactory(MarketplaceApiFactory delegate) {
        this.delegate = delegate;
        instanceMap = MutableClassToInstanceMap.create();
    }

    @Override
    public synchronized OAuthApi doGetOAuthApi() {
        // Every getter synchronizes on this factory, so two threads asking at once still cause a
        // single delegate call and get the same instance.
        return (OAuthApi) instanceMap.computeIfAbsent(OAuthApi.class, clz -> delegate.getOAuthApi());
    }

    @Override
    public synchronized InvoiceApi doGetInvoiceApi() {
        return (InvoiceApi) instanceMap.computeIfAbsent(InvoiceApi.class, clz -> delegate.getInvoiceApi());
    }

    @Override
    protected synchronized LicensingApi doGetLicensingApi() {
        return (LicensingApi) instanceMap.computeIfAbsent(LicensingApi.class, clz -> delegate.getLicensingApi());
    }

    @Override
    public synchronized MarketApi doGetMarketApi() {
        return (MarketApi) instanceMap.computeIfAbsent(MarketApi.class, clz -> delegate.getMarketApi());
    }

    @Override
    public synchronized MemberApi doGetMemberApi() {
        return (MemberApi) instanceMap.computeIfAbsent(MemberApi.class, clz -> delegate.getMemberApi());
    }

    @Override
    public synchronized NotificationApi doGetNotificationApi() {
        return (NotificationApi) instanceMap.computeIfAbsent(NotificationApi.class, clz -> delegate.getNotificationApi());
    }

    @Override
    public boolean available() {
        // Reports the delegate's state rather than this class's closed flag. Because doClose
        // closes the delegate, the two agree once the delegate has been closed.
        return delegate.available();
    }

    @Override
    protected void doClose() throws Exception {
        instanceMap.clear();
        // The cache is cleared first, so no cached instance is handed out once closing begins.
        delegate.close();
    }

}
