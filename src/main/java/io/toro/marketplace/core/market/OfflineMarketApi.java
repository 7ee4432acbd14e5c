/*
 * MarketApi for use without a connection. Lookups and searches log at debug level and return empty
 * results, canUpload and subscribeToItem report false, and uploads, downloads and tag searches
 * throw UnsupportedOperationException. The inherited defaults follow from these, so getItem(id) is
 * empty and searchItemsAsync yields a future holding an empty page.
 */
package io.toro.marketplace.core.market;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfflineMarketApi implements MarketApi {
    protected final Logger logger;

    public OfflineMarketApi() {
        // The logger is keyed on the runtime class, so subclasses log under their own name.
        this.logger = LoggerFactory.getLogger(getClass());
    }

    @Override
    public Optional<MarketItem> getItem(String marketItemId, String version) {
        logger.debug("(offline) No market item found with id {}", marketItemId);
        return Optional.empty();
    }

    @Override
    public Page<MarketItem> getItems(Pageable pageable) {
        logger.debug("(offline) No market items found");
        return Page.empty();
    }

    @Override
    public Page<MarketItem> getInstalledItems(Pageable pageable) {
        logger.debug("(offline) No installed market items found");
        return Page.empty();
    }

    @Override
    public Page<MarketItem> getOutstandingItems(Pageable pageable) {
        logger.debug("(offline) No outstanding market items found");
        return Page.empty();
    }

    @Override
    public boolean canUpload(String id, String version) {
        return false;
    }

    @Override
    public boolean canUpload(MarketItem.Type type, String name, String version) {
        return false;
    }

    @Override
    public CompletableFuture<MarketItem> uploadItem(MarketItem marketItem, File source) {
        // Throws immediately instead of returning a failed future, so callers see the exception at
        // the call site, not when joining.
        throw new UnsupportedOperationException("Can't upload items while offline");
    }

    @Override
    public CompletableFuture<MarketItem> uploadItem(MarketItem marketItem, String content) {
        throw new UnsupportedOperationException("Can't upload items while offline");
    }

    @Override
    public CompletableFuture<MarketItem> uploadItem(MarketItem marketItem, InputStream source, String fileName) {
        throw new UnsupportedOperationException("Can't upload items while offline");
    }

    @Override
    public <T> CompletableFuture<T> downloadItem(MarketItem marketItem, Map<String, Object> properties) {
        throw new UnsupportedOperationException("Can't download items while offline");
    }

    @Override
    public Page<MarketItem> searchItems(Query query, Pageable pageable) {
        logger.debug("(offline) No market items found");
        return Page.empty();
    }

    @Override
    public boolean subscribeToItem(String marketItemId) {
        // Returns false rather than throwing, so subscribeToItemAsync gives a future that
        // completes with false.
        logger.debug("(offline) Can't subscribe while offline");
        return false;
    }

    @Override
    public Page<String> searchItemTags(String q) {
        // Gives the same result as the inherited default, which would call the two-argument
        // version and throw there.
        throw new UnsupportedOperationException("Can't search tags while offline");
    }

    @Override
    public Page<String> searchItemTags(String q, Pageable pageable) {
        throw new UnsupportedOperationException("Can't search tags while offline");
    }

    @Override
    public CompletableFuture<Page<String>> searchItemTagsAsync(String q, Pageable pageable) {
        // Overridden so the exception is thrown on the calling thread; the inherited default would
        // return a future that completes exceptionally.
        throw new UnsupportedOperationException("Can't search tags while offline");
    }
}
