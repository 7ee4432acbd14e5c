package io.toro.marketplace.core.notification;

/**
 * A marketplace notification for the logged-in member.
 */
public final class Notification {
}
