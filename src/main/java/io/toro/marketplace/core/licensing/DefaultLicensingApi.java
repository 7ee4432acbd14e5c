/*
 * Adapts an HTTP client, whose calls return futures of Retrofit responses, to the LicensingApi
 * contract. The async methods turn a successful response into its result. Any failure, whether an
 * unsuccessful response or a transport error, goes through the injected exception parser and fails
 * the future. The blocking methods wait on those futures and absorb every failure, logging at
 * debug level and returning an empty list or false.
 */
package io.toro.marketplace.core.licensing;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import io.toro.marketplace.core.ApiServiceException;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class DefaultLicensingApi implements LicensingApi {

  private static final Logger logger = LoggerFactory.getLogger(LicensingApi.class);
  private final HttpLicensingApi api;
  /**
   * Maps a (response, error) pair to the exception that fails a future: a non-2xx response arrives
   * with a null error, and a transport failure arrives with a null response.
   */
  private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

  public DefaultLicensingApi(HttpLicensingApi api,
                             BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {
    this.api = Preconditions.checkNotNull(api, "null api");
    this.exceptionParser = Preconditions.checkNotNull(exceptionParser, "null exception parser");
  }

  @Override
  public List<UserSubscriptions> getAvailableSubscriptions(SubscriptionParams params) {
    try {
      return getAvailableSubscriptionsAsync(params).get();
    } catch (InterruptedException e) {
      logger.debug("Request to fetch subscription was interrupted");
      return Collections.emptyList();
    } catch (ExecutionException e) {
      // The cause is the exception thrown inside the handle lambda, normally the parsed
      // ApiServiceException. If its message is empty the loop walks deeper: a parsed exception
      // with no message, whose cause says "timeout", logs "timeout", and a chain with no message
      // at all logs null.
      Throwable t = e.getCause();
      String message = e.getCause().getMessage();
      // walk the cause chain until a non-empty message is found
      while (t != null && Strings.isNullOrEmpty(message)) {
        t = t.getCause();
        message = t != null ? t.getMessage() : null;
      }
      logger.debug("Failed to fetch subscriptions because: {}", message);
      return Collections.emptyList();
    }
  }

  @Override
  public CompletableFuture<List<UserSubscriptions>> getAvailableSubscriptionsAsync(
      SubscriptionParams params) {
    return api.getAvailableSubscriptions(
        params.productKey(),
        params.cores(),
        params.appCode(),
        params.editionType(),
        params.licenseType()
    ).handle((response, ex) -> {
      // Exactly one of response and ex is non-null here, so the parser receives whichever side
      // carries the failure.
      if (response != null && response.isSuccessful()) {
        return response.body();
      }
      // Throwing inside handle completes the returned future exceptionally, so the blocking
      // caller's get() reports it as an ExecutionException.
      throw exceptionParser.apply(response, ex);
    });
  }

  @Override
  public boolean generateLicense(LicenseRequest licenseRequest) {
    try {
      return generateLicenseAsync(licenseRequest).get();
    } catch (InterruptedException | ExecutionException e) {
      // Only the request is logged; the cause of the failure is dropped.
      logger.debug("Failed to generate license with request: {}", licenseRequest);
      return false;
    }
  }

  @Override
  public CompletableFuture<Boolean> generateLicenseAsync(LicenseRequest licenseRequest) {
    return api.generateLicense(licenseRequest).handle((response, ex) -> {
      if (response != null && response.isSuccessful()) {
        return Boolean.TRUE;
      }
      throw exceptionParser.apply(response, ex);
    });
  }
}
