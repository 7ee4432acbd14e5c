/*
 * Defines the marketplace client contract for item search, install, notifications, package upload
 * and tag search. Convenience overloads fill in defaults: no type, InstallConfig.none(), empty
 * search params, and page 0 of DEFAULT_LIMIT or 20 entries. They funnel into one abstract blocking
 * method per operation. Each default async method runs that blocking method on the common pool
 * through supplyAsync. An implementation whose blocking method waits on a default async one would
 * therefore call itself without end. DefaultMarketplaceApi overrides the async forms and blocks on
 * them instead.
 */
package io.toro.martini.marketplace;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.marketplace.InstallConfig;
import io.toro.marketplace.NotificationSearchParam;
import io.toro.marketplace.core.market.MarketItem;
import io.toro.marketplace.core.market.Query;
import io.toro.marketplace.core.notification.Notification;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface MarketplaceApi {

    /**
     * This is the page size for item and tag searches when no pageable is given; notifications use
     * 20 instead.
     */
    int DEFAULT_LIMIT = 25;

    default Page<MarketItem> searchItems(String q) {
        // The cast picks the MarketItem.Type overload; a bare null would match the Pageable
        // overload as well and would not compile.
        return searchItems(q, (MarketItem.Type) null);
    }

    default Page<MarketItem> searchItems(String q, Pageable pageable) {
        return searchItems(q, null, pageable);
    }

    default Page<MarketItem> searchItems(String q, MarketItem.Type type) {
        return searchItems(q, type, Pageable.create(0, DEFAULT_LIMIT));
    }

    default Page<MarketItem> searchItems(String q, MarketItem.Type type, Pageable pageable) {
        // Only term and type are set on the query; the other Query fields keep the builder's
        // defaults.
        Query query = Query.builder().term(q).itemType(type).build();
        return searchItems(query, pageable);
    }

    Page<MarketItem> searchItems(Query query, Pageable pageable);

    default CompletableFuture<Page<MarketItem>> searchItemsAsync(String q, MarketItem.Type type, Pageable pageable) {
        Query query = Query.builder().term(q).itemType(type).build();
        return searchItemsAsync(query, pageable);
    }

    default CompletableFuture<Page<MarketItem>> searchItemsAsync(Query query, Pageable pageable) {
        return CompletableFuture.supplyAsync(() -> searchItems(query, pageable));
    }

    default void installItem(MarketItem item) {
        installItem(item, InstallConfig.none());
    }

    default void installItem(MarketItem item, InstallConfig config) {
        // item must be non-null. Its id, version and type pass straight through, so an item with
        // an empty id or version fails the install argument checks.
        installItem(item.id(), item.version(), item.type(), config);
    }

    default void installItem(String id, String version, MarketItem.Type type) {
        installItem(id, version, type, InstallConfig.none());
    }

    void installItem(String id, String version, MarketItem.Type type, InstallConfig config);

    default CompletableFuture<Void> installItemAsync(String id, String version, MarketItem.Type type, InstallConfig config) {
        // The lambda returns null to fit a Supplier of Void. An exception from installItem
        // completes the future exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            installItem(id, version, type, config);
            return null;
        });
    }

    default CompletableFuture<Void> installItemAsync(String id, String version, MarketItem.Type type) {
        return installItemAsync(id, version, type, InstallConfig.none());
    }

    default CompletableFuture<Void> installItemAsync(MarketItem item) {
        return installItemAsync(item, InstallConfig.none());
    }

    default CompletableFuture<Void> installItemAsync(MarketItem item, InstallConfig config) {
        return installItemAsync(item.id(), item.version(), item.type(), config);
    }

    default Page<Notification> getNotifications() {
        // Notification defaults ask for page 0 with 20 entries and use
        // NotificationSearchParam.empty() as the filter.
        return getNotifications(Pageable.create(0, 20));
    }

    default Page<Notification> getNotifications(Pageable pageable) {
        return getNotifications(NotificationSearchParam.empty(), pageable);
    }

    Page<Notification> getNotifications(NotificationSearchParam param, Pageable pageable);

    default CompletableFuture<Page<Notification>> getNotificationsAsync() {
        return getNotificationsAsync(Pageable.create(0, 20));
    }

    default CompletableFuture<Page<Notification>> getNotificationsAsync(Pageable pageable) {
        return getNotificationsAsync(NotificationSearchParam.empty(), pageable);
    }

    default CompletableFuture<Page<Notification>> getNotificationsAsync(NotificationSearchParam param, Pageable pageable) {
        return CompletableFuture.supplyAsync(() -> getNotifications(param, pageable));
    }

    MarketItem uploadMartiniPackage(MarketItem marketItem, String packageName);

    default CompletableFuture<MarketItem> uploadMartiniPackageAsync(MarketItem marketItem, String packageName) {
        return CompletableFuture.supplyAsync(() -> uploadMartiniPackage(marketItem, packageName));
    }

    List<Long> readNotifications(List<Long> id);

    default CompletableFuture<List<Long>> readNotificationsAsync(List<Long> ids) {
        return CompletableFuture.supplyAsync(() -> readNotifications(ids));
    }

    default Page<String> searchItemTags(String q) {
        // Tag search defaults to page 0 with DEFAULT_LIMIT entries, the same as item search.
        return searchItemTags(q, Pageable.create(0, DEFAULT_LIMIT));
    }

    Page<String> searchItemTags(String q, Pageable pageable);

    default CompletableFuture<Page<String>> searchItemTagsAsync(String q, Pageable pageable) {
        return CompletableFuture.supplyAsync(() -> searchItemTags(q, pageable));
    }

}
