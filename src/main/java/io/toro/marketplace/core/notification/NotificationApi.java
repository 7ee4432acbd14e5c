/*
 * Lists, pages, counts and marks notifications; implementers supply the predicate overloads, and
 * the list and Pageable defaults all pass through them.
 */
package io.toro.marketplace.core.notification;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.util.List;
import java.util.function.Predicate;

public interface NotificationApi {

    default List<Notification> getNotifications() {
        // A single page at offset 0 with size Integer.MAX_VALUE covers the whole list, so
        // getContent returns every match.
        return getNotifications(Pageable.create(0, Integer.MAX_VALUE)).getContent();
    }

    default Page<Notification> getNotifications(Pageable pageable) {
        // An accept-all predicate leaves only paging to do.
        return getNotifications(n -> true, pageable);
    }

    Page<Notification> getNotifications(Predicate<Notification> predicate, Pageable pageable);

    default List<Notification> getUnreadNotifications() {
        return getUnreadNotifications(Pageable.create(0, Integer.MAX_VALUE)).getContent();
    }

    default Page<Notification> getUnreadNotifications(Pageable pageable) {
        return getUnreadNotifications(n -> true, pageable);
    }

    Page<Notification> getUnreadNotifications(Predicate<Notification> predicate, Pageable pageable);

    boolean markAsRead(List<Notification> notifications);

    boolean markAsRead(Long id);

    long getNotificationCount();

}
