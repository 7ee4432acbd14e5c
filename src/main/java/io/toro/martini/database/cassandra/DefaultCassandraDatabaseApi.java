/*
 * Runs CQL queries against a named Cassandra connection by sending them to a remote HTTP endpoint
 * through a Retrofit-generated client. queryAsync issues the request and turns any failed or
 * unsuccessful reply into the exception built by exceptionParser. query blocks on that future and
 * rewraps failures as ApiServiceException.
 */
package io.toro.martini.database.cassandra;

import com.google.common.base.Preconditions;

import io.toro.common.data.Pageable;
import io.toro.martini.ApiServiceException;
import io.toro.martini.database.ColumnBasedQueryResults;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import retrofit2.Response;
import retrofit2.Retrofit;

public class DefaultCassandraDatabaseApi implements CassandraDatabaseApi {

    private final HttpCassandraDatabaseApi api;
    private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

    public DefaultCassandraDatabaseApi(Retrofit retrofit, BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {
        Preconditions.checkNotNull(retrofit, "null retrofit");
        // Retrofit builds the client proxy once here, and each call on it sends one HTTP request.
        this.api = retrofit.create(HttpCassandraDatabaseApi.class);
        this.exceptionParser = Preconditions.checkNotNull(exceptionParser, "null api");
    }

    @Override
    public ColumnBasedQueryResults query(String connectionName, String keyspace, String statement, Pageable pageable) {
        try {
            // get() unwraps the CompletionException, so getCause() is the exception built by
            // exceptionParser.
            return queryAsync(connectionName, keyspace, statement, pageable).get();
        } catch (InterruptedException ex) {
            // Restoring the interrupt flag lets code further up the stack still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new ApiServiceException("Query was interrupted", ex);
        } catch (ExecutionException e) {
            throw new ApiServiceException("Query failed", e.getCause());
        }
    }

    @Override
    public CompletableFuture<ColumnBasedQueryResults> queryAsync(String connectionName, String keyspace, String statement, Pageable pageable) {
        // pageable must not be null; a null one throws here, directly from queryAsync, instead of
        // failing the returned future.
        CompletableFuture<Response<ColumnBasedQueryResults>> resultsCallback =
                api.query(connectionName, keyspace, statement, pageable.getPageNumber(), pageable.getPageSize());
        // handle runs on both outcomes. A transport failure gives a null response and a set ex,
        // while a non-2xx reply gives a response and a null ex, so the parser receives either
        // shape. Throwing from here fails the returned future.
        return resultsCallback.handle((response, ex) -> {
            if (response != null && response.isSuccessful()) {
                return response.body();
            } else {
                throw exceptionParser.apply(response, ex);
            }
        });
    }
}
