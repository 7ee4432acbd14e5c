/*
 * Fetches the current member's details over HTTP with a fixed product key, offering a future-based
 * call and a blocking call built on it. meAsync returns the body of a successful response. A
 * failed response, or a transport error with no response, becomes the ApiServiceException built by
 * the injected parser. me waits for that future, rethrows an ApiServiceException cause unchanged
 * and wraps other failures in a RuntimeException.
 */
package io.toro.marketplace.core.member;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Throwables;

import io.toro.marketplace.core.ApiServiceException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Default implementation for {@link MemberApi}.
 */
public class DefaultMemberApi implements MemberApi {

    private static final Logger logger = LoggerFactory.getLogger(MemberApi.class);

    private final HttpMemberApi api;
    private final String productKey;
    private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

    public DefaultMemberApi(HttpMemberApi api, String productKey, BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {
        this.api = checkNotNull(api, "null api");
        this.productKey = checkNotNull(productKey, "null product key");
        this.exceptionParser = checkNotNull(exceptionParser, "null exception parser");
    }

    @Override
    public Member me() {
        try {
            return meAsync().get();
        } catch (InterruptedException ex) {
            throw new RuntimeException("Request was interrupted", ex);
        } catch (ExecutionException ex) {
            // Rethrows the cause as is when it is an ApiServiceException, a RuntimeException or an
            // Error, so only a checked cause of another type reaches the wrapping throw below.
            Throwables.propagateIfPossible(ex.getCause(), ApiServiceException.class);
            throw new RuntimeException("Encountered an exception while fetching current user details", Throwables.getRootCause(ex));
        }
    }

    @Override
    public CompletableFuture<Member> meAsync() {
        return api.me(productKey)
                .handle((response, ex) -> {
                    // A null response means the call itself failed; a non-2xx response also lands
                    // here, and the parser gets both values, either of which may be null.
                    if (response != null && response.isSuccessful()) {
                        return response.body();
                    }

                    throw exceptionParser.apply(response, ex);
                });
    }

}
