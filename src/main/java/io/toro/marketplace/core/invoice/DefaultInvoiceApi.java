/*
 * Fetches an organization's billing items over HTTP and falls back to an empty list on failure.
 * The items are read from the response body under its "items" key. Errors are logged at debug
 * level rather than thrown.
 */
package io.toro.marketplace.core.invoice;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.Collections.emptyList;

import io.toro.marketplace.core.ApiServiceException;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Invoice API implementation over HTTP
 */
public class DefaultInvoiceApi implements InvoiceApi {

  private static final Logger logger = LoggerFactory.getLogger(InvoiceApi.class);
  private final HttpInvoiceApi api;
  private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

  public DefaultInvoiceApi(HttpInvoiceApi api, BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {
    this.api = checkNotNull(api, "null api");
    this.exceptionParser = checkNotNull(exceptionParser, "null exception parser");
  }

  @Override
  public List<BillingItem> getBillingItems(String organizationCode) {
    try {
      return api.getBillingItems(organizationCode)
          .handle(((res, ex) -> {
            if (res != null && res.isSuccessful()) {
              return res.body();
            }
            // A non-success status or a transport failure becomes a parser-built exception, which
            // fails the chain and ends in the catch below.
            throw exceptionParser.apply(res, ex);
          }))
          .thenApply(r -> r.get("items"))
          .get();
    } catch (InterruptedException | ExecutionException ex) {
      // Interruption and request failures both end here, so callers get an empty list and cannot
      // tell "no items" apart from an error.
      logger.debug("Failed to fetch billing items from server", ex);
      return emptyList();
    }
  }
}
