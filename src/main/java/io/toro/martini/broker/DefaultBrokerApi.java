/*
 * Blocking and asynchronous client for the broker's HTTP endpoints, built on a Retrofit proxy of
 * HttpBrokerApi. Every async method issues one HTTP call and, in handle(), either maps a
 * successful response or throws the ApiServiceException built by the injected exceptionParser.
 * Each blocking method waits on its async counterpart and turns the ExecutionException back into
 * that same ApiServiceException where possible. Destination lookups page through search results,
 * and sends post a string, bytes or a stream with an optional content type.
 */
package io.toro.martini.broker;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

import io.toro.common.data.DefaultPage;
import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.martini.ApiServiceException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;
import retrofit2.Retrofit;

public class DefaultBrokerApi implements BrokerApi {

  private static final Logger logger = LoggerFactory.getLogger(DefaultBrokerApi.class);

  private final HttpBrokerApi api;
  /**
   * Receives the response (null when the call itself failed) and the failure (null when the server
   * answered with an error status), and returns the exception to throw.
   */
  private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

  public DefaultBrokerApi(Retrofit retrofit,
      BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {

    Preconditions.checkNotNull(retrofit, "null retrofit");
    // The proxy is created once here and reused for every request.
    this.api = retrofit.create(HttpBrokerApi.class);
    this.exceptionParser = Preconditions.checkNotNull(exceptionParser, "null exceptionParser");
  }

  @Override
  public Page<Destination> getDestinations(DestinationSearchParam searchParam, Pageable pageable) {
    // Any failure, including a parser-built ApiServiceException, is logged at debug and becomes an
    // empty page, so callers cannot tell an error from a search with no matches.
    try {
      return getDestinationsAsync(searchParam, pageable).get();
    } catch (Exception ex) {
      logger.debug("Failed to fetch destinations from server", ex);
      return Page.empty();
    }
  }

  @Override
  public CompletableFuture<Page<Destination>> getDestinationsAsync(DestinationSearchParam searchParam, Pageable pageable) {
    // Page number and size come from pageable; the name and type filters come from searchParam.
    return api.getDestinations(pageable.getPageNumber(), pageable.getPageSize(), searchParam.name(), searchParam.typeAsString())
      .handle((response, ex) -> {
        if (response != null && response.isSuccessful()) {
          PaginatedDestination page = response.body();
          // The server's paginated payload is rebuilt as a DefaultPage, keeping its items, its own
          // pageable and the total result count.
          return new DefaultPage<Destination>(page.items(), page.toPageable(), page.totalResults());
        }
        // Reached both for a failed call and for an unsuccessful status; inside handle() the
        // thrown exception completes the returned future exceptionally.
        throw exceptionParser.apply(response, ex);
      });
  }

  @Override
  public Optional<Destination> getDestination(String name) {
    return getDestinations().stream().filter(d -> d.qualifiedName().equals(name)).findFirst();
  }

  @Override
  public void sendString(Destination destination, String content) {
    try {
      sendStringAsync(destination, content).get();
    } catch (InterruptedException e) {
      // Restores the interrupt flag that get() cleared, so code further up can still see the
      // interruption.
      Thread.currentThread().interrupt();
      logger.warn("Request to send string to '{}' was interrupted", destination.qualifiedName());
      throw new ApiServiceException("Request to send string to '" + destination.qualifiedName() + "' was interrupted", e);
    } catch (ExecutionException ex) {
      if (ex.getCause() != null) {
        // A cause that is already an ApiServiceException, such as one from exceptionParser, is
        // rethrown unwrapped; any other cause is wrapped with the destination name.
        Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
      }
      throw new ApiServiceException("Unable to send string to '" + destination.qualifiedName() + "'", ex);
    }
  }

  @Override
  public CompletableFuture<Void> sendStringAsync(Destination destination, String content) {
    // The string goes out as a text/plain body.
    RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), content);
    // Destination type and name fill the URL path, e.g. a QUEUE named "orders" posts to
    // /destinations/queue/orders/sendString.
    return api.sendString(destination.type().value(), destination.name(), requestBody)
      .handle((response, ex) -> {
        if (response != null && response.isSuccessful()) {
          Map<String, String> body = response.body();
          // On success only the "status" entry of the JSON reply is used, and only for logging.
          logger.info(body.get("status"));
          return null;
        }
        throw exceptionParser.apply(response, ex);
      });
  }

  @Override
  public void sendBytes(Destination destination, byte[] bytes) {
    try {
      sendBytesAsync(destination, bytes).get();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      logger.warn("Request to send bytes to '{}' was interrupted", destination.qualifiedName());
      throw new ApiServiceException("Request to send bytes to '" + destination.qualifiedName() + "' was interrupted", e);
    } catch (ExecutionException ex) {
      if (ex.getCause() != null) {
        Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
      }
      throw new ApiServiceException("Unable to send bytes to '" + destination.qualifiedName() + "'", ex);
    }  
  }

  @Override
  public CompletableFuture<Void> sendBytesAsync(Destination destination, byte[] content) {
    // Wraps the array in a stream so the same streamed request body serves both byte arrays and
    // stream inputs.
    return sendBytesAsync(destination, new ByteArrayInputStream(content));
  }

  private CompletableFuture<Void> sendBytesAsync(Destination destination, InputStream inputStream) {
    // Posts to sendBytes with no media type, because this body's contentType() returns null.
    return api.sendBytes(destination.type().value(), destination.name(), new InputStreamRequestBody(inputStream))
      .handle((response, ex) -> {
        if (response != null && response.isSuccessful()) {
          Map<String, String> body = response.body();
          logger.info(body.get("status"));
          return null;
        }
      throw exceptionParser.apply(response, ex);
    });
  }

  @Override
  public void sendObject(Destination destination, InputStream inputStream, String contentType) {
    try {
      sendObjectAsync(destination, inputStream, contentType).get();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      logger.warn("Request to send body to '{}' was interrupted", destination.qualifiedName());
      throw new ApiServiceException("Request to send body to '" + destination.qualifiedName() + "' was interrupted", e);
    } catch (ExecutionException ex) {
      if (ex.getCause() != null) {
        Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
      }
      throw new ApiServiceException("Unable to send body to '" + destination.qualifiedName() + "'", ex);
    }
  }

  @Override
  public CompletableFuture<Void> sendObjectAsync(Destination destination, InputStream content, String contentType) {
    if (contentType == null) {
      // With no content type the stream is posted to the sendBytes endpoint instead of sendObject.
      return sendBytesAsync(destination, content);
    }
    // The given type string, e.g. "application/json", becomes the Content-Type of the streamed
    // body.
    InputStreamRequestBody requestBody = new InputStreamRequestBody(content, MediaType.parse(contentType));
    return api.sendObject(destination.type().value(), destination.name(), requestBody)
        .handle((response, ex) -> {
          if (response != null && response.isSuccessful()) {
            Map<String, String> body = response.body();
            logger.info(body.get("status"));
            return null;
          }
          throw exceptionParser.apply(response, ex);
        });
  }

  /**
   * Request body that streams an InputStream straight into the HTTP request instead of loading it
   * into memory first.
   */
  private class InputStreamRequestBody extends RequestBody {

    private final MediaType mediaType;
    private final InputStream inputStream;

    private InputStreamRequestBody(InputStream inputStream) {
      this(inputStream, null);
    }

    private InputStreamRequestBody(InputStream inputStream, MediaType mediaType) {
      this.mediaType = mediaType;
      this.inputStream = inputStream;
    }

    @Override
    public MediaType contentType() {
      // May be null, in which case OkHttp sends no Content-Type for this body.
      return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
      // Copies the stream to the sink until end of stream, so the stream is consumed and the body
      // can be written only once.
      Source source = Okio.source(inputStream);
      sink.writeAll(source);
    }
  }
}
