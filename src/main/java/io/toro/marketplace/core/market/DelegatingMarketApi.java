/*
 * Wraps another MarketApi and forwards every call to it unchanged, including the interface's
 * default methods, and returns the delegate's result or future as is. Subclasses override only the
 * calls they want to change and reach the wrapped instance through the protected field. Default
 * methods are forwarded too, so a convenience overload runs the delegate's own chain. An override
 * of a core method in a subclass is therefore not reached through those overloads.
 */
package io.toro.marketplace.core.market;

import com.google.common.base.Preconditions;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Forwards all calls to delegate object
 */
public class DelegatingMarketApi implements MarketApi {
    /**
     * The wrapped implementation, fixed at construction and never null; subclasses call it
     * directly to fall back to the original behaviour.
     */
    protected final MarketApi delegate;

    public DelegatingMarketApi(MarketApi delegate) {
        // A null delegate fails here with a NullPointerException carrying "null delegate", so the
        // forwarding methods need no null check.
        this.delegate = Preconditions.checkNotNull(delegate, "null delegate");
    }

    @Override
    public Optional<MarketItem> getItem(String marketItemId) {
        // The call goes to the delegate instead of the interface default, so the delegate resolves
        // the missing version itself. A subclass that overrides getItem(id, version) here will not
        // see these calls.
        return delegate.getItem(marketItemId);
    }

    @Override
    public Optional<MarketItem> getItem(String marketItemId, String version) {
        return delegate.getItem(marketItemId, version);
    }

    @Override
    public Page<MarketItem> getItems(Pageable pageable) {
        return delegate.getItems(pageable);
    }

    @Override
    public Page<MarketItem> getInstalledItems(Pageable pageable) {
        return delegate.getInstalledItems(pageable);
    }

    @Override
    public Page<MarketItem> getOutstandingItems(Pageable pageable) {
        return delegate.getOutstandingItems(pageable);
    }

    @Override
    public Page<MarketItem> getItems() {
        // The delegate picks the default page, so its own getItems() override, if it has one, wins
        // over the interface default.
        return delegate.getItems();
    }

    @Override
    public Page<MarketItem> getInstalledItems() {
        return delegate.getInstalledItems();
    }

    @Override
    public Page<MarketItem> getOutstandingItems() {
        return delegate.getOutstandingItems();
    }

    @Override
    public boolean canUpload(String id, String version) {
        return delegate.canUpload(id, version);
    }

    @Override
    public boolean canUpload(MarketItem.Type type, String name, String version) {
        return delegate.canUpload(type, name, version);
    }

    @Override
    public CompletableFuture<MarketItem> uploadItem(MarketItem marketItem, File source) {
        return delegate.uploadItem(marketItem, source);
    }

    @Override
    public CompletableFuture<MarketItem> uploadItem(MarketItem marketItem, String content) {
        return delegate.uploadItem(marketItem, content);
    }

    @Override
    public CompletableFuture<MarketItem> uploadItem(MarketItem marketItem, InputStream source, String fileName) {
        return delegate.uploadItem(marketItem, source, fileName);
    }

    @Override
    public <T> CompletableFuture<T> downloadItem(MarketItem marketItem) {
        // Forwarded without building a properties map; the delegate decides what to pass on, which
        // in the interface default is an empty map.
        return delegate.downloadItem(marketItem);
    }

    @Override
    public <T> CompletableFuture<T> downloadItem(MarketItem marketItem, Map<String, Object> properties) {
        return delegate.downloadItem(marketItem, properties);
    }

    @Override
    public Page<MarketItem> searchItems(String q) {
        return delegate.searchItems(q);
    }

    @Override
    public Page<MarketItem> searchItems(String q, Pageable pageable) {
        return delegate.searchItems(q, pageable);
    }

    @Override
    public Page<MarketItem> searchItems(String q, MarketItem.Type type) {
        return delegate.searchItems(q, type);
    }

    @Override
    public Page<MarketItem> searchItems(String q, MarketItem.Type type, Pageable pageable) {
        return delegate.searchItems(q, type, pageable);
    }

    @Override
    public Page<MarketItem> searchItems(Query query, Pageable pageable) {
        return delegate.searchItems(query, pageable);
    }

    @Override
    public CompletableFuture<Page<MarketItem>> searchItemsAsync(String q, MarketItem.Type type, Pageable pageable) {
        // The future comes from the delegate, so the search runs on whatever thread the delegate
        // chooses, and searchItems overrides in a subclass of this wrapper are bypassed.
        return delegate.searchItemsAsync(q, type, pageable);
    }

    @Override
    public CompletableFuture<Page<MarketItem>> searchItemsAsync(Query query, Pageable pageable) {
        return delegate.searchItemsAsync(query, pageable);
    }

    @Override
    public boolean subscribeToItem(String marketItemId) {
        return delegate.subscribeToItem(marketItemId);
    }

    @Override
    public CompletableFuture<Boolean> subscribeToItemAsync(String marketItemId) {
        return delegate.subscribeToItemAsync(marketItemId);
    }

    @Override
    public Page<String> searchItemTags(String q) {
        // Forwarding this overload keeps the delegate's own behaviour, such as an offline delegate
        // throwing at once, instead of routing through searchItemTags(q, pageable) on this
        // wrapper.
        return delegate.searchItemTags(q);
    }

    @Override
    public Page<String> searchItemTags(String q, Pageable pageable) {
        return delegate.searchItemTags(q, pageable);
    }

    @Override
    public CompletableFuture<Page<String>> searchItemTagsAsync(String q, Pageable pageable) {
        return delegate.searchItemTagsAsync(q, pageable);
    }
}
