/*
 * NotificationApi for offline use that makes no request: each method returns an empty list, an
 * empty page, false or zero, and all but the count log at debug level.
 */
package io.toro.marketplace.core.notification;

import com.google.common.collect.ImmutableList;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.util.List;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfflineNotificationApi implements NotificationApi {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public List<Notification> getNotifications() {
        logger.debug("(offline) No notifications found");
        return ImmutableList.of();
    }

    @Override
    public Page<Notification> getNotifications(Predicate<Notification> predicate, Pageable pageable) {
        logger.debug("(offline) No notifications found");
        return Page.empty();
    }

    @Override
    public List<Notification> getUnreadNotifications() {
        logger.debug("(offline) No unread notifications found");
        return ImmutableList.of();
    }

    @Override
    public Page<Notification> getUnreadNotifications(Predicate<Notification> predicate, Pageable pageable) {
        logger.debug("(offline) No unread notifications found");
        return Page.empty();
    }

    @Override
    public boolean markAsRead(List<Notification> notifications) {
        logger.debug("(offline) Can't mark notification as read");
        return false;
    }

    @Override
    public boolean markAsRead(Long id) {
        logger.debug("(offline) Can't mark notification as read");
        return false;
    }

    @Override
    public long getNotificationCount() {
        return 0L;
    }

}
