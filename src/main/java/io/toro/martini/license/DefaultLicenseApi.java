/*
 * Implements the license client on top of HttpLicenseApi. Each async method turns a Response
 * future into a result future, and each blocking method waits on its async counterpart. A missing
 * or unsuccessful response is passed, along with any transport error, to the injected
 * exceptionParser, and the exception it returns is thrown inside handle so that the returned
 * future fails with it. The blocking methods then unwrap ExecutionException: most rethrow an
 * ApiServiceException cause unchanged, while sync and download rethrow the root cause when it is
 * unchecked and wrap it otherwise.
 */
package io.toro.martini.license;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.io.ByteStreams;

import io.toro.martini.ApiServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Response;

public class DefaultLicenseApi implements LicenseApi {

  /**
   * Maps a failed exchange to an exception. It gets a null response and the error when the request
   * itself failed, or a non-2xx response and a null throwable.
   */
  private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

  protected HttpLicenseApi api;

  public DefaultLicenseApi(
          HttpLicenseApi httpLicenseApi,
          BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {

    Preconditions.checkNotNull(httpLicenseApi, "null httpLicenseApi");
    Preconditions.checkNotNull(exceptionParser, "null exceptionParser");

    this.exceptionParser = exceptionParser;
    this.api = httpLicenseApi;
  }

  @Override
  public License getLicense() {
    try {
      return getLicenseAsync().get();
    } catch (InterruptedException e) {
      throw new ApiServiceException("Getting of license was interrupted.", e);
    } catch (ExecutionException e) {
      // get() unwraps the CompletionException that handle produces, so the cause here is the
      // ApiServiceException thrown in the lambda, and it is rethrown unchanged; any other failure
      // is wrapped around its root cause.
      if (e.getCause() != null) {
        Throwables.throwIfInstanceOf(e.getCause(), ApiServiceException.class);
      }

      Throwable cause = Throwables.getRootCause(e);
      throw new ApiServiceException("Unable to retrieve license.", cause);
    }
  }

  @Override
  public String syncLicense() {
    try {
      return syncLicenseAsync().get();
    } catch (InterruptedException e) {
      throw new ApiServiceException("Syncing of license was interrupted.", e);
    } catch (ExecutionException e) {
      // Example: an IOException while reading the body becomes a LicenseSyncException with that
      // IOException as its cause. The root cause is then the checked IOException, so it is wrapped
      // here. A LicenseSyncException without a cause is its own root and is rethrown as is.
      Throwable cause = Throwables.getRootCause(e);
      Throwables.throwIfUnchecked(cause);
      throw new ApiServiceException("Syncing of license failed.", cause);
    }
  }

  @Override
  public void installLicense(InputStream source) {
    try {
      installLicenseAsync(source).get();
    } catch (InterruptedException e) {
      throw new ApiServiceException("Installation of license was interrupted.", e);
    } catch (ExecutionException e) {
      if (e.getCause() != null) {
        Throwables.throwIfInstanceOf(e.getCause(), ApiServiceException.class);
      }

      Throwable cause = Throwables.getRootCause(e);
      throw new ApiServiceException("Installation of license failed.", cause);
    }
  }

  @Override
  public String getProductKey() {
    try {
      return getProductKeyAsync().get();
    } catch (InterruptedException e) {
      throw new ApiServiceException("Retrieval of product key was interrupted.", e);
    } catch (ExecutionException e) {
      if (e.getCause() != null) {
        Throwables.throwIfInstanceOf(e.getCause(), ApiServiceException.class);
      }

      Throwable cause = Throwables.getRootCause(e);
      throw new ApiServiceException("Retrieval of product key failed.", cause);
    }
  }

  @Override
  public CompletableFuture<License> getLicenseAsync() {
    CompletableFuture<License> future =
            api.getLicense()
            .handle((response, ex) -> {
              // With a Response return type, a non-2xx reply still completes the future normally,
              // so isSuccessful must be checked here; a null response means the call failed with
              // ex.
              if (response == null || !response.isSuccessful()) {
                ApiServiceException ae = exceptionParser.apply(response, ex);
                throw ae;
              }

              return response.body();
            });

    return future;
  }

  @Override
  public CompletableFuture<String> syncLicenseAsync() {
    CompletableFuture<String> future =
            api.syncLicense()
            .handle((response, ex) -> {
              if (response == null || !response.isSuccessful()) {
                ApiServiceException ae = exceptionParser.apply(response, ex);
                // Only the parsed message is kept; the ApiServiceException and its cause are not
                // attached.
                throw new LicenseSyncException(ae.getMessage());
              }

              try {
                try (ResponseBody body = response.body()) {
                  // The body is closed after reading, and a missing body yields the empty string.
                  return body != null ? body.string() : "";
                }
              } catch (IOException e) {
                throw new LicenseSyncException("Unexpected I/O exception", e);
              }
            });

    return future;
  }

  @Override
  public CompletableFuture<Void> installLicenseAsync(InputStream source) {
    // The whole source is read into memory on the calling thread before the request is sent, and
    // it is not closed here. A read failure is thrown directly, not through the future.
    BufferedSource buffer = Okio.buffer(Okio.source(source));

    try {
      RequestBody requestBody =
              RequestBody.create(MediaType.parse("text/plain"), buffer.readByteString());

      CompletableFuture<Void> future =
              api.installLicense(requestBody)
              .handle((response, ex) -> {
                if (response == null || !response.isSuccessful()) {
                  ApiServiceException ae = exceptionParser.apply(response, ex);
                  throw ae;
                }

                // Completes the Void future with null once the server accepts the upload.
                return null;
              });

      return future;
    } catch (IOException e) {
      throw new ApiServiceException("Unable to read license from source.", e);
    }
  }

  @Override
  public void downloadLicense(OutputStream sink) {
    try {
      downloadLicenseAsync(sink).get();
    } catch (InterruptedException e) {
      throw new ApiServiceException("Downloading of license was interrupted.", e);
    } catch (ExecutionException e) {
      Throwable cause = Throwables.getRootCause(e);
      Throwables.throwIfUnchecked(cause);
      throw new ApiServiceException("Downloading of license failed.", cause);
    }
  }

  @Override
  public CompletableFuture<Void> downloadLicenseAsync(OutputStream sink) {
    CompletableFuture<Void> future =
            api.downloadLicense()
            .handle((response, ex) -> {
              if (response == null || !response.isSuccessful()) {
                ApiServiceException ae = exceptionParser.apply(response, ex);
                throw ae;
              }

              try {
                // The body and its stream are closed after the copy, but sink is only written to
                // and never closed, which stays the caller's job.
                try (ResponseBody body = response.body();
                     InputStream src = body.byteStream()) {

                  if (src != null) {
                    ByteStreams.copy(src, sink);
                  }
                }

                return null;
              } catch (IOException e) {
                throw new ApiServiceException("Could not download license due to i/o exception", e);
              }
            });

    return future;
  }

  @Override
  public CompletableFuture<String> getProductKeyAsync() {
    CompletableFuture<String> future =
            api.getProductKey()
            .handle((response, ex) -> {
              if (response == null || !response.isSuccessful()) {
                ApiServiceException ae = exceptionParser.apply(response, ex);
                throw ae;
              }

              try {
                try (ResponseBody body = response.body()) {
                  // As with sync, a missing body gives the empty string rather than null.
                  return body != null ? body.string() : "";
                }
              } catch (IOException e) {
                throw new ApiServiceException("Unable to read product key from the response body.", e);
              }
            });

    return future;
  }

}
