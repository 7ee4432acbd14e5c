package io.toro.marketplace.core.member;

/**
 * The marketplace member the API is logged in as.
 */
public final class Member {
}
