package io.toro.martini.database.jdbc;

import io.toro.common.data.Pageable;
import io.toro.martini.database.ColumnBasedQueryResults;

import java.util.concurrent.CompletableFuture;

/**
 * Client for running SQL statements against a named JDBC connection. Only query is required.
 */
public interface JdbcDatabaseApi {

    /**
     * Executes query specified against given JDBC database connection and returns related results.
     *
     * @param connectionName a name of JDBC database connection
     * @param statement a SQL statement
     * @param pageable a paging parameters
     * @return query results if query was successful
     */
    ColumnBasedQueryResults query(String connectionName, String statement, Pageable pageable);

    /**
     * Executes query specified against given JDBC database connection and returns related results.
     *
     * @param connectionName a name of JDBC database connection
     * @param statement a SQL statement
     * @param pageable a paging parameters
     * @return future of query results
     */
    default CompletableFuture<ColumnBasedQueryResults> queryAsync(String connectionName, String statement, Pageable pageable) {
        // Runs query on the common ForkJoinPool. Implementations whose query waits on queryAsync
        // must override this method to avoid endless recursion.
        return CompletableFuture.supplyAsync(() -> {
            return query(connectionName, statement, pageable);
        });
    }
}
