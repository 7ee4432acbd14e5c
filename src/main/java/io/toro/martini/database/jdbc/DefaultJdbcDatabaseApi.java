/*
 * Runs SQL statements against a named JDBC connection through a Retrofit-generated HTTP client.
 * queryAsync returns the remote call's future, mapped so that only a successful reply yields
 * results and anything else fails with the exception from exceptionParser. query waits on that
 * future and reports failure or interruption as ApiServiceException.
 */
package io.toro.martini.database.jdbc;

import com.google.common.base.Preconditions;

import io.toro.common.data.Pageable;
import io.toro.martini.ApiServiceException;
import io.toro.martini.database.ColumnBasedQueryResults;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import retrofit2.Response;
import retrofit2.Retrofit;

public class DefaultJdbcDatabaseApi implements JdbcDatabaseApi {

    private final HttpJdbcDatabaseApi api;
    private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

    public DefaultJdbcDatabaseApi(Retrofit retrofit, BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {
        Preconditions.checkNotNull(retrofit, "null retrofit");
        // The proxy is created once and reused for every query made through this instance.
        this.api = retrofit.create(HttpJdbcDatabaseApi.class);
        this.exceptionParser = Preconditions.checkNotNull(exceptionParser, "null api");
    }

    @Override
    public ColumnBasedQueryResults query(String connectionName, String statement, Pageable pageable) {
        try {
            // A failed request rethrows with the parser's exception as the cause.
            return queryAsync(connectionName, statement, pageable).get();
        } catch (InterruptedException ex) {
            // Re-setting the interrupt status keeps the interruption visible to callers after it
            // is turned into an exception.
            Thread.currentThread().interrupt();
            throw new ApiServiceException("Query was interrupted", ex);
        } catch (ExecutionException e) {
            throw new ApiServiceException("Query failed", e.getCause());
        }
    }

    @Override
    public CompletableFuture<ColumnBasedQueryResults> queryAsync(String connectionName, String statement, Pageable pageable) {
        // Reading the page number and size here means a null pageable throws straight out of
        // queryAsync rather than through the future.
        CompletableFuture<Response<ColumnBasedQueryResults>> resultsCallback =
                api.query(connectionName, statement, pageable.getPageNumber(), pageable.getPageSize());
        // Either response or ex is null, depending on whether the server answered. Both a non-2xx
        // answer and a failed call reach the parser, and its result, once thrown, completes the
        // future exceptionally.
        return resultsCallback.handle((response, ex) -> {
            if (response != null && response.isSuccessful()) {
                return response.body();
            } else {
                throw exceptionParser.apply(response, ex);
            }
        });
    }
}
