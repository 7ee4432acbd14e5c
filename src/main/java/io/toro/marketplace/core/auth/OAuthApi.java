package io.toro.marketplace.core.auth;

import java.util.function.Consumer;

/**
 * Provides OAuth API methods.
 */
public interface OAuthApi {

  /**
   * Logs in and return a token with access and refresh tokens.
   *
   * @return an OAuth token
   */
  OAuthToken login();

  /**
   * Logs out (revoke and forget access and refresh tokens).
   *
   * @param accessToken the access token
   */
  default void logout(String accessToken) {
    // A no-op consumer, for callers that do not need the token after logout.
    logout(accessToken, token -> {});
  }

  /**
   * Logs out (revoke and forget access and refresh tokens).
   *
   * @param accessToken the access token
   * @param consumer a consumer that receives the token after logout
   */
  void logout(String accessToken, Consumer<String> consumer);
}
