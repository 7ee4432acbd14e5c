/*
 * Checks mapping strings against a remote validity endpoint through a client that Retrofit builds
 * from HttpMappingApi. validMappingAsync sends the request and, in a handle stage, either throws
 * the exception built by exceptionParser or reads the body. validMapping blocks on that future and
 * reports any failure as false, including interruption and a parsed service error.
 */
package io.toro.martini.mapping;

import com.google.common.base.Preconditions;

import io.toro.martini.ApiServiceException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import retrofit2.Response;
import retrofit2.Retrofit;

public class DefaultMappingApi implements MappingApi {

    private final HttpMappingApi api;

    private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

    public DefaultMappingApi(Retrofit retrofit, BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {
        Preconditions.checkNotNull(retrofit, "null api");
        this.api = retrofit.create(HttpMappingApi.class);
        this.exceptionParser = Preconditions.checkNotNull(exceptionParser, "null exception parser");
    }

    @Override
    public boolean validMapping(String mapping) {
        try {
            return validMappingAsync(mapping).get();
        } catch (InterruptedException | ExecutionException e) {
            return false;
        }
    }

    @Override
    public CompletableFuture<Boolean> validMappingAsync(String mapping) {
        return api.validMapping(mapping).handle((response, ex) -> {
            // A null response means the call itself failed, so the parser gets (null, ex); a
            // non-2xx status gives it the response with a null ex.
            if (response == null || !response.isSuccessful()) {
                throw exceptionParser.apply(response, ex);
            }

            // The body is a map read by its "valid" key; a missing key counts as not valid.
            return Boolean.TRUE.equals(response.body().get("valid"));
        });
    }

}
