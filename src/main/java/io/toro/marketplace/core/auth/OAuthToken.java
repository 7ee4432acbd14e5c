package io.toro.marketplace.core.auth;

/**
 * The tokens a marketplace login hands out.
 */
public final class OAuthToken {
}
