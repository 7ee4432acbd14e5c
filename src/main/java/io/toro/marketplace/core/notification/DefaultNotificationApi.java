/*
 * Reads and marks notifications through an HTTP client with a fixed product key, keeping two
 * cached lists: all notifications and unread ones only. Each list loads lazily from its own
 * endpoint on first use and expires one minute after loading. Paged queries filter and slice the
 * cached list in memory, choosing the unread list when the predicate accepts unread notifications
 * but rejects viewed ones. Marking as read always calls the API and turns any failure into false.
 */
package io.toro.marketplace.core.notification;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.stream.Collectors.toList;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import io.toro.common.data.DefaultPage;
import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.marketplace.core.ApiServiceException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class DefaultNotificationApi implements NotificationApi {

    private static final Logger logger = LoggerFactory.getLogger(NotificationApi.class);
    /**
     * Used as the cache key: VIEWED (false) loads the full list, !VIEWED (true) loads only unread
     * notifications.
     */
    static final Boolean VIEWED = Boolean.FALSE;

    private final HttpNotificationApi api;
    private final String productKey;
    private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

    /**
     * At most two entries, one per Boolean key; Guava wraps loader failures in its unchecked
     * exceptions when read through getUnchecked.
     */
    @VisibleForTesting
    final LoadingCache<Boolean, List<Notification>> notifications;

    public DefaultNotificationApi(HttpNotificationApi api, String productKey, BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {
        this.api = checkNotNull(api, "null api");
        this.productKey = checkNotNull(productKey, "null product key");

        this.notifications = CacheBuilder.newBuilder()
                .expireAfterWrite(1, TimeUnit.MINUTES)
                .maximumSize(2)
                .build(new CacheLoader<Boolean, List<Notification>>() {
                    @Override
                    public List<Notification> load(Boolean onlyUnread) throws Exception {
                        // Blocks the loading thread until the HTTP call completes, keeping only
                        // the notification list from the wrapped body.
                        return doGetNotifications(onlyUnread)
                                .thenApply(WrappedNotificationList::notifications)
                                .get();
                    }
                });

        // Assigning the parser after building the cache is fine because the loader runs only when
        // a key is first read.
        this.exceptionParser = checkNotNull(exceptionParser, "null exception parser");
    }

    @Override
    public Page<Notification> getNotifications(Predicate<Notification> predicate, Pageable pageable) {
        return getPagedNotifications(predicate, pageable);
    }

    @Override
    public Page<Notification> getUnreadNotifications(Predicate<Notification> predicate, Pageable pageable) {
        List<Notification> unread = notifications.getUnchecked(!VIEWED);

        return getPagedNotifications(unread, predicate, pageable);
    }

    @Override
    public boolean markAsRead(List<Notification> notifications) {
        // Null or empty input returns false without any request.
        if (notifications == null || notifications.isEmpty()) {
            return false;
        }

        Map<String, Object> result;

        try {
            // A parser exception thrown inside handle surfaces from get as an ExecutionException,
            // so API errors are caught below rather than thrown to the caller.
            result = api.markAsRead(notifications)
                    .handle((response, ex) -> {
                        if (response != null && response.isSuccessful()) {
                            return response.body();
                        }

                        throw exceptionParser.apply(response, ex);
                    }).get();
        } catch (InterruptedException | ExecutionException ex) {
            logger.debug("API call failed when attempting to mark notifications as read", ex);
            result = ImmutableMap.of("error", "API call failed");
        }

        // Success means the response body has no "error" key; the catch above puts that key in
        // place for every failure.
        return !result.containsKey("error");
    }

    @Override
    public boolean markAsRead(Long id) {
        if (id == null) {
            return false;
        }

        // Looks the id up only among cached unread notifications, so an id that is unknown or
        // already viewed returns false without a request.
        Optional<Notification> match = getUnreadNotifications().stream()
                .filter(notif -> notif.id().equals(id))
                .findFirst();

        return match
                .map(notif -> markAsRead(ImmutableList.of(notif)))
                .orElse(false);
    }

    @Override
    public long getNotificationCount() {
        // Counts all notifications, not only unread ones: the default getNotifications passes an
        // accept-all predicate, which accepts both probes and so reads the full list.
        return getNotifications().size();
    }

    @VisibleForTesting
    Page<Notification> getPagedNotifications(Predicate<Notification> predicate, Pageable pageable) {
        // Probes the predicate with an unread and a viewed placeholder; n -> !n.viewed() accepts
        // the first and rejects the second, so it is served from the smaller unread list, while n
        // -> true reads the full list.
        if (predicate.test(unreadNotification()) && !predicate.test(viewedNotification())) {
            return getUnreadNotifications(predicate, pageable);
        }

        List<Notification> all = notifications.getUnchecked(VIEWED);

        return getPagedNotifications(all, predicate, pageable);
    }

    @VisibleForTesting
    Page<Notification> getPagedNotifications(Collection<Notification> notifications, Predicate<Notification> predicate, Pageable pageable) {
        // Count covers every match, not just the page. With 10 matches, offset 5 and page size 3,
        // items are matches 6 to 8 and count is 10.
        long count = notifications.stream().filter(predicate).count();
        List<Notification> items = notifications.stream().filter(predicate)
                .skip(pageable.getOffset())
                .limit(pageable.getPageSize())
                .collect(toList());

        return new DefaultPage<>(items, pageable, count);
    }

    private Notification unreadNotification() {
        return emptyNotificationBuilder().viewed(false).build();
    }

    private Notification viewedNotification() {
        return emptyNotificationBuilder().viewed(true).build();
    }

    /**
     * Predicates that test fields other than viewed see these placeholder values, so one that
     * rejects both probes falls back to the full list.
     */
    private Notification.Builder emptyNotificationBuilder() {
        return Notification.builder()
                .id(-1L)
                .description("")
                .name("")
                .applicationName("")
                .organizationName("")
                .message("")
                .ipAddress("0.0.0.0")
                .avatar("");
    }

    @VisibleForTesting
    CompletableFuture<WrappedNotificationList> doGetNotifications(boolean onlyUnread) {
        // true selects the unread endpoint and false the full one, matching the cache keys.
        CompletableFuture<Response<WrappedNotificationList>> list = onlyUnread ? api.getUnreadNotifications(productKey) : api.getNotifications(productKey);

        return list.handle((response, ex) -> {
            if (response != null && response.isSuccessful()) {
                return response.body();
            }

            throw exceptionParser.apply(response, ex);
        });
    }

}
