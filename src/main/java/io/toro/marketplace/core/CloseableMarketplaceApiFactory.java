/*
 * Template for api factories with a one-way close. Each public getter checks the closed flag and
 * then calls an abstract doGet hook, and close runs the doClose hook at most once. Subclasses
 * supply the instances, while this base class owns the closed state and its lock.
 */
package io.toro.marketplace.core;

import com.google.common.base.Preconditions;

import io.toro.marketplace.core.auth.OAuthApi;
import io.toro.marketplace.core.invoice.InvoiceApi;
import io.toro.marketplace.core.licensing.LicensingApi;
import io.toro.marketplace.core.market.MarketApi;
import io.toro.marketplace.core.member.MemberApi;
import io.toro.marketplace.core.notification.NotificationApi;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Base factory for the marketplace apis that can be closed.
 *
 * You must check if this factory is {@link #available() available} before calling any of its get
 * methods; once closed, the get methods fail with an {@link IllegalStateException}.
 */
public abstract class CloseableMarketplaceApiFactory implements MarketplaceApiFactory {

    private final ReentrantLock lock;
    /**
     * Declared volatile so checkNotClosed can read it without taking the lock. It is written only
     * under the lock, in close.
     */
    private volatile boolean closed;

    public CloseableMarketplaceApiFactory() {
        this.lock = new ReentrantLock();
        this.closed = false;
    }

    @Override
    public OAuthApi getOAuthApi() {
        checkNotClosed();
        return doGetOAuthApi();
    }

    protected abstract OAuthApi doGetOAuthApi();

    @Override
    public InvoiceApi getInvoiceApi() {
        checkNotClosed();
        return doGetInvoiceApi();
    }

    protected abstract InvoiceApi doGetInvoiceApi();

    @Override
    public MarketApi getMarketApi() {
        checkNotClosed();
        return doGetMarketApi();
    }

    protected abstract LicensingApi doGetLicensingApi();

    @Override
    public LicensingApi getLicensingApi() {
        checkNotClosed();
        return doGetLicensingApi();
    }

    protected abstract MarketApi doGetMarketApi();

    @Override
    public MemberApi getMemberApi() {
        checkNotClosed();
        return doGetMemberApi();
    }

    protected abstract MemberApi doGetMemberApi();

    @Override
    public NotificationApi getNotificationApi() {
        checkNotClosed();
        return doGetNotificationApi();
    }

    protected abstract NotificationApi doGetNotificationApi();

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
    public final void close() throws Exception {
        lock.lock();

        try {
            // A second close returns here, so doClose never runs twice.
            if (closed) {
                return;
            }

            doClose();
        } finally {
            // Set in finally, so a doClose that throws still leaves the factory closed and a later
            // close will not retry it. The exception still reaches the caller.
            closed = true;
            lock.unlock();
        }
    }

    /**
     * No-op hook for subclasses to release resources. It runs under the lock, at most once.
     */
    protected void doClose() throws Exception {

    }

    protected void checkNotClosed() {
        // Preconditions.checkState throws IllegalStateException with this message when closed is
        // true.
        Preconditions.checkState(!closed, "Factory is already closed");
    }
}
