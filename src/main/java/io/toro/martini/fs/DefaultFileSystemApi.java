/*
 * Adapts the Retrofit-generated HTTP client for directory listings to the FileSystemApi contract.
 * The async methods send the request and turn each reply into either its decoded body or an
 * exception built by the injected parser. The blocking methods just wait on those futures, so
 * every network call goes through listAsync. The two blocking paths differ only in how they fail:
 * the no-argument list throws, while the directory variants return a bare listing for the
 * requested directory.
 */
package io.toro.martini.fs;

import com.google.common.base.Preconditions;

import io.toro.martini.ApiServiceException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;
import retrofit2.Retrofit;

public class DefaultFileSystemApi
        implements FileSystemApi {

    private static final Logger logger =
            LoggerFactory.getLogger(DefaultFileSystemApi.class);
    private final HttpFileSystemApi api;
    /**
     * Builds the exception for a failed call; it gets the response (null when no response arrived)
     * and the transport error (null when a response arrived but its status was not successful).
     */
    private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

    public DefaultFileSystemApi(
            Retrofit retrofit,
            BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {
        Preconditions.checkNotNull(retrofit, "api can't be null");
        this.api = retrofit.create(HttpFileSystemApi.class);
        this.exceptionParser = Preconditions.checkNotNull(exceptionParser, "null exceptionParser");
    }

    @Override
    public PathListing list() {
        try {
            // Blocks until the async call completes; the parser's exception comes back wrapped in
            // ExecutionException, which is why its cause is rethrown below.
            return this.listAsync().get();
        } catch (InterruptedException | ExecutionException ex) {
            if (ex instanceof InterruptedException) {
                // Restores the interrupt flag so code further up the stack can still see that the
                // thread was interrupted.
                Thread.currentThread().interrupt();
            }
            logger.debug("Failed to fetch files", ex);
            throw new ApiServiceException("Unable to fetch default director listing", ex.getCause());
        }
    }

    @Override
    public PathListing list(String dir) {
        // Defaults to directories only, with hidden entries excluded.
        return this.list(dir, true, false);
    }

    @Override
    public PathListing list(String dir, boolean dirOnly) {
        return this.list(dir, dirOnly, false);
    }

    @Override
    public PathListing list(String dir, boolean dirOnly, boolean includeHidden) {
        try {
            return this.listAsync(dir, dirOnly, includeHidden).get();
        } catch (InterruptedException | ExecutionException ex) {
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.debug("Failed to fetch files", dir, ex);
            // Unlike list(), a failure is not rethrown; the caller gets a listing whose only set
            // value is the requested directory as current.
            return PathListing.builder()
                    .current(dir)
                    .build();
        }
    }

    @Override
    public CompletableFuture<PathListing> listAsync() {
        return this.api.ls()
                .<PathListing>handle((response, ex) -> {
                    // A successful HTTP status yields the decoded body; anything else, including a
                    // transport failure where response is null, throws the parser's exception and
                    // completes the returned future exceptionally.
                    if (response != null && response.isSuccessful()) {
                        return response.body();
                    } else {
                        throw this.exceptionParser.apply(response, ex);

                    }
                });
    }

    @Override
    public CompletableFuture<PathListing> listAsync(String dir) {
        return this.listAsync(dir, true, false);
    }

    @Override
    public CompletableFuture<PathListing> listAsync(String dir, boolean dirOnly) {
        return this.listAsync(dir, dirOnly, false);
    }

    @Override
    public CompletableFuture<PathListing> listAsync(String dir, boolean dirOnly, boolean includeHidden) {
        // Uses the same success and failure mapping as the no-argument listAsync, with the three
        // options sent as query parameters.
        return this.api.ls(dir, dirOnly, includeHidden)
                .<PathListing>handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        return response.body();
                    } else {
                        throw this.exceptionParser.apply(response, ex);
                    }
                });
    }
}
