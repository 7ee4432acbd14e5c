/*
 * Turns a failed Retrofit call into an ApiServiceException, built either from the thrown exception
 * when there is no response or from the HTTP error body. It posts a CredentialsRejectedEvent on
 * the event bus whenever credentials are refused. With no response it throws; with a response it
 * returns the exception for the caller to throw.
 */
package io.toro.marketplace.core;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.function.BiFunction;

import okhttp3.ResponseBody;

import retrofit2.Response;

final class ResponseToApiServiceException implements BiFunction<Response, Throwable, ApiServiceException> {

    private final ObjectMapper objectMapper;
    private final EventBus eventBus;

    ResponseToApiServiceException(final ObjectMapper objectMapper,
                                  final EventBus eventBus) {
        this.objectMapper = Preconditions.checkNotNull(objectMapper, "null objectMapper");
        this.eventBus = Preconditions.checkNotNull(eventBus, "null eventBus");
    }

    @Override
    public ApiServiceException apply(final Response response, final Throwable originalEx) {
        if (null == response) {
            // Tested before the rethrow below because ApiAuthenticationException is itself an
            // ApiServiceException, which would otherwise be rethrown without the event being
            // posted.
            if (originalEx instanceof ApiAuthenticationException) {
                final ApiAuthenticationException exception = ApiAuthenticationException.class.cast(originalEx);
                eventBus.post(new CredentialsRejectedEvent(exception));
                throw exception;
            }
            Throwables.throwIfInstanceOf(originalEx, ApiServiceException.class);
            // Any other failure is wrapped with an empty message and the original as its cause.
            throw new ApiServiceException("", originalEx);
        }

        // Callers must pass only unsuccessful responses; a successful one raises
        // IllegalArgumentException.
        Preconditions.checkArgument(!response.isSuccessful(), "No exception can be constructed from a successful response");

        final ResponseBody errorBody = response.errorBody();
        // OkHttp reports -1 for an unknown length, so such bodies still go on to be parsed.
        if (errorBody == null || errorBody.contentLength() == 0) {
            return defaultApiException(response);
        }
        try (final InputStream ins = errorBody.byteStream()) {
            @SuppressWarnings("unchecked")
            final Map<String, Object> body = objectMapper.readValue(ins, Map.class);

            // Later checks override earlier ones, so a body
            // {"error_description":"a","message":"b"} gives the description b.
            if (response.code() == 401) {
                String description = "Credentials was rejected by server";
                    if (body.containsKey("error_description")) {
                        description = String.valueOf(body.get("error_description"));
                    }
                    if (body.containsKey("message")) {
                        description = String.valueOf(body.get("message"));
                    }
                final ApiAuthenticationException ex = new ApiAuthenticationException(description, originalEx);
                eventBus.post(new CredentialsRejectedEvent(ex));
                return ex;
            }
            // For other codes, content wins over message, and a body with neither is reported as
            // the whole map's toString.
            if (body.containsKey("content")) {
                final String msg = String.valueOf(body.get("content"));
                return new ApiServiceException(msg, originalEx);
            }
            if (body.containsKey("message")) {
                final String msg = String.valueOf(body.get("message"));
                return new ApiServiceException(msg, originalEx);
            }
            return new ApiServiceException(body.toString(), originalEx);
        } catch (IOException ioException) {
            // An unreadable or non-JSON body yields the generic message, with the parse error as
            // the cause in place of originalEx.
            return defaultApiException(response, ioException);
        }
    }

    private ApiServiceException defaultApiException(final Response response) {
        return defaultApiException(response, null);
    }

    private ApiServiceException defaultApiException(final Response response, final Throwable cause) {
        return new ApiServiceException("API call returned " + response.code() + ", with no body", cause);
    }
}
