/*
 * Contract for reading, searching, uploading and downloading marketplace items. Implementations
 * supply the abstract core methods, and the defaults fill in missing arguments and funnel into
 * them. For example, searchItems(q) becomes searchItems(q, null type), then a first page of
 * DEFAULT_LIMIT, then a Query with visibility ALL passed to searchItems(Query, Pageable).
 */
package io.toro.marketplace.core.market;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public interface MarketApi {
    /**
     * Page size for every overload that takes no Pageable; each of them builds Pageable.create(0,
     * DEFAULT_LIMIT).
     */
    int DEFAULT_LIMIT = 25;

    default Optional<MarketItem> getItem(String marketItemId) {
        // A null version leaves the choice of version to the implementation.
        return getItem(marketItemId, null);
    }

    Optional<MarketItem> getItem(String marketItemId, String version);

    Page<MarketItem> getItems(Pageable pageable);

    Page<MarketItem> getInstalledItems(Pageable pageable);

    Page<MarketItem> getOutstandingItems(Pageable pageable);

    default Page<MarketItem> getItems() {
        return getItems(Pageable.create(0, DEFAULT_LIMIT));
    }

    default Page<MarketItem> getInstalledItems() {
        return getInstalledItems(Pageable.create(0, DEFAULT_LIMIT));
    }

    default Page<MarketItem> getOutstandingItems() {
        return getOutstandingItems(Pageable.create(0, DEFAULT_LIMIT));
    }

    boolean canUpload(String id, String version);

    boolean canUpload(MarketItem.Type type, String name, String version);

    CompletableFuture<MarketItem> uploadItem(MarketItem marketItem, File source);

    CompletableFuture<MarketItem> uploadItem(MarketItem marketItem, String content);

    CompletableFuture<MarketItem> uploadItem(MarketItem marketItem, InputStream source, String fileName);

    default <T> CompletableFuture<T> downloadItem(MarketItem marketItem) {
        // Supplies an empty, immutable map, so implementations must not write to the properties
        // they receive through this overload.
        return downloadItem(marketItem, Collections.emptyMap());
    }

    <T> CompletableFuture<T> downloadItem(MarketItem marketItem, Map<String, Object> properties);

    default Page<MarketItem> searchItems(String q) {
        // The cast is needed because a bare null matches both searchItems(String, Type) and
        // searchItems(String, Pageable), and the call would not compile.
        return searchItems(q, (MarketItem.Type) null);
    }

    default Page<MarketItem> searchItems(String q, Pageable pageable) {
        return searchItems(q, null, pageable);
    }

    default Page<MarketItem> searchItems(String q, MarketItem.Type type) {
        return searchItems(q, type, Pageable.create(0, DEFAULT_LIMIT));
    }

    default Page<MarketItem> searchItems(String q, MarketItem.Type type, Pageable pageable) {
        return searchItems(Query.builder().term(q).itemType(type).visibility(Query.Visibility.ALL).build(), pageable);
    }

    Page<MarketItem> searchItems(Query query, Pageable pageable);

    default CompletableFuture<Page<MarketItem>> searchItemsAsync(String q, MarketItem.Type type, Pageable pageable) {
        // supplyAsync without an executor runs the blocking search on the common ForkJoinPool. An
        // exception from searchItems completes the future exceptionally instead of being thrown
        // here.
        return CompletableFuture.supplyAsync(() -> searchItems(q, type, pageable));
    }

    default CompletableFuture<Page<MarketItem>> searchItemsAsync(Query query, Pageable pageable) {
        return CompletableFuture.supplyAsync(() -> searchItems(query, pageable));
    }

    boolean subscribeToItem(String marketItemId);

    default CompletableFuture<Boolean> subscribeToItemAsync(String marketItemId) {
        // Same pattern as the async search defaults: the blocking subscribe runs on the common
        // pool.
        return CompletableFuture.supplyAsync(() -> subscribeToItem(marketItemId));
    }

    default Page<String> searchItemTags(String q) {
        return searchItemTags(q, Pageable.create(0, DEFAULT_LIMIT));
    }

    Page<String> searchItemTags(String q, Pageable pageable);

    default CompletableFuture<Page<String>> searchItemTagsAsync(String q, Pageable pageable) {
        return CompletableFuture.supplyAsync(() -> searchItemTags(q, pageable));
    }
}
