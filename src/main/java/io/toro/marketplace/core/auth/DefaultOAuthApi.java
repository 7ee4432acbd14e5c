/*
 * Obtains OAuth tokens from an HTTP auth service and keeps the login secrets in char arrays in
 * memory. login() goes through a supplier that caches get() for five seconds. get() either trades
 * a username and password for a token or, when no username is held, treats the stored secret as a
 * refresh token. After a successful password login, the password array is overwritten and replaced
 * by the token's refresh token, and the username is dropped, so later fetches take the
 * refresh-token path. logout revokes a token and overwrites both arrays before handing the token
 * to a callback.
 */
package io.toro.marketplace.core.auth;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Strings.isNullOrEmpty;
import static com.google.common.base.Strings.nullToEmpty;

import com.google.common.base.Suppliers;

import io.toro.marketplace.core.ApiAuthenticationException;
import io.toro.marketplace.core.ApiServiceException;
import io.toro.marketplace.core.product.Product;

import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import retrofit2.Response;

/**
 * An OAuth API that stores tokens in memory
 */
public class DefaultOAuthApi implements OAuthApi, Supplier<OAuthToken> {

  private final HttpAuthApi api;
  private final OAuthClientDetails client;
  /**
   * Wraps get() so that calls to login() within five seconds of the last fetch return the same
   * token without another request.
   */
  private final Supplier<OAuthToken> loader;
  private final Product product;
  private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

  /**
   * Empty when the stored secret is a refresh token; get() chooses its path from this array's
   * length.
   */
  private char[] principal;
  /**
   * Holds the password until the first successful password login, and the refresh token after it.
   */
  private char[] credentials;

  public DefaultOAuthApi(HttpAuthApi api,
                         OAuthClientDetails details,
                         Product product,
                         BiFunction<Response, Throwable, ApiServiceException> exceptionParser,
                         String username,
                         String password) {
    this.api = checkNotNull(api, "null api");
    this.client = checkNotNull(details, "null client details");
    this.product = checkNotNull(product, "null product");
    this.exceptionParser = checkNotNull(exceptionParser, "null exception parser");
    this.principal = nullToEmpty(username).toCharArray();
    this.credentials = nullToEmpty(password).toCharArray();
    this.loader = Suppliers.memoizeWithExpiration(this::get, 5, TimeUnit.SECONDS);
  }

  public DefaultOAuthApi(HttpAuthApi api,
                         OAuthClientDetails details,
                         Product product,
                         BiFunction<Response, Throwable, ApiServiceException> exceptionParser,
                         String credentials) {
    // A null username leaves the principal empty, so this single secret is always used as a
    // refresh token.
    this(api, details, product, exceptionParser, null, credentials);
  }

  @Override
  public OAuthToken get() {
    OAuthToken token;
    if (principal.length == 0) {
      // consider the password as a refresh token
      token = login(new String(credentials));
    } else {
      // authenticate
      token = login(new String(principal), new String(credentials));
      // destroy user credentials
      Arrays.fill(credentials, '-');
      // Only a returned token switches this instance to refresh-token mode for later fetches.
      if (token != null) {
        credentials = token.refreshToken().toCharArray(); // keep refresh token in memory
        principal = new char[0]; // we no longer need the principal field
      }
    }
    // A null token, for example from an empty response body, becomes an authentication error whose
    // message shows the principal but never the secret.
    if (token == null) {
      throw new ApiAuthenticationException("Failed to fetch access token using the provided credentials (principal="
          + new String(principal) + ", credentials=[PROTECTED])");
    }
    return token;
  }

  @Override
  public OAuthToken login() {
    // Goes through the memoizing supplier rather than calling get() directly, so repeated logins
    // within the expiry window share one fetch.
    return loader.get();
  }

  @Override
  public void logout(String token, Consumer<String> consumer) {
    // A null token returns at once: nothing is revoked, the arrays are kept and the consumer is
    // not called.
    if (token == null) {
      return; // ignore
    }
    try {
      api.revokeToken(token).get();
    } catch (InterruptedException | ExecutionException e) {
      // Revocation failures are swallowed; on interruption the thread's interrupted flag is
      // restored so callers can still see it.
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      // ignore
    } finally {
      // Runs whether or not revocation succeeded, so for any non-null token the stored secrets are
      // overwritten and the consumer receives the token.
      Arrays.fill(principal, '-'); // destroy
      Arrays.fill(credentials, '-'); // destroy
      consumer.accept(token);
    }
  }

  private OAuthToken login(String username, String password) {
    // checkArgument throws IllegalArgumentException for a null or empty value before any request
    // is made.
    checkArgument(!isNullOrEmpty(username), "empty username");
    checkArgument(!isNullOrEmpty(password), "empty password");

    try {
      // Sends the OAuth password grant with the client id, secret, product key and session id,
      // then blocks on the result.
      return api
          .getTokenByPassword(client.id(),
              client.secret(),
              product.key(),
              client.sessionId(),
              "password",
              username,
              password)
          .handle(((res, ex) -> {
            // A non-success status or a transport error is turned into an exception by the
            // injected parser and thrown, which fails the future.
            if (res != null && res.isSuccessful()) {
              return res.body();
            }
            throw exceptionParser.apply(res, ex);
          }))
          .get();
    } catch (InterruptedException ex) {
      // Restores the interrupted flag before turning the interruption into an authentication
      // error.
      Thread.currentThread().interrupt();
      throw new ApiAuthenticationException("Authentication request was interrupted", ex);
    } catch (ExecutionException ex) {
      // If the cause is already an ApiAuthenticationException it is rethrown unchanged; anything
      // else is wrapped in a message that hides the password.
      if (ex.getCause() instanceof ApiAuthenticationException) {
        throw ApiAuthenticationException.class.cast(ex.getCause());
      }
      throw new ApiAuthenticationException(
          "Failed to fetch access token using the provided credentials (username="
              + username + ", password=[PROTECTED])", ex.getCause());
    }
  }

  private OAuthToken login(String refreshToken) {
    checkArgument(!isNullOrEmpty(refreshToken), "empty refresh token");
    try {
      // Same flow as the password login but with the refresh_token grant; a wrapped error's
      // message carries no secret.
      return api
          .getTokenByRefreshToken(client.id(),
              client.secret(),
              product.key(),
              client.sessionId(),
              "refresh_token",
              refreshToken)
          .handle(((res, ex) -> {
            if (res != null && res.isSuccessful()) {
              return res.body();
            }
            throw exceptionParser.apply(res, ex);
          }))
          .get();
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
      throw new ApiAuthenticationException("Authentication request was interrupted", ex);
    } catch (ExecutionException ex) {
      if (ex.getCause() instanceof ApiAuthenticationException) {
        throw ApiAuthenticationException.class.cast(ex.getCause());
      }
      throw new ApiAuthenticationException(
          "Failed to fetch access token using the provided refresh token", ex.getCause());
    }
  }
}
