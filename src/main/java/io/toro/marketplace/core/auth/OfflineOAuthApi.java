package io.toro.marketplace.core.auth;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The offline OAuth API: no login is possible and logout has nothing to revoke.
 */
public class OfflineOAuthApi implements OAuthApi {

  protected final Logger logger = LoggerFactory.getLogger(getClass());

  @Override
  public OAuthToken login() {
    logger.debug("(offline) Unable to log in while offline");
    return null;
  }

  @Override
  public void logout(String accessToken, Consumer<String> consumer) {
    logger.debug("(offline) Nothing to revoke while offline");
    if (accessToken != null) {
      consumer.accept(accessToken);
    }
  }
}
