/*
 * Forwards login and both logout forms unchanged to a wrapped OAuthApi, so subclasses can override
 * single methods and still reach the original through the protected delegate.
 */
package io.toro.marketplace.core.auth;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.function.Consumer;

/**
 * An API delegating to another one
 */
public class DelegatingOAuthApi implements OAuthApi {

  protected final OAuthApi delegate;

  public DelegatingOAuthApi(OAuthApi delegate) {
    this.delegate = checkNotNull(delegate, "null delegate");
  }

  @Override
  public OAuthToken login() {
    return delegate.login();
  }

  @Override
  public void logout(String accessToken) {
    // Forwarded directly instead of relying on the interface default, so the delegate's own
    // single-argument logout runs.
    delegate.logout(accessToken);
  }

  @Override
  public void logout(String accessToken, Consumer<String> consumer) {
    delegate.logout(accessToken, consumer);
  }
}
