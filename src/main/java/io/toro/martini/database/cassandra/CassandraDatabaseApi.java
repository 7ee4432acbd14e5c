package io.toro.martini.database.cassandra;

import io.toro.common.data.Pageable;
import io.toro.martini.database.ColumnBasedQueryResults;

import java.util.concurrent.CompletableFuture;

/**
 * Client for running CQL statements against a named Cassandra connection. Implementations must
 * supply query; queryAsync is derived from it unless overridden.
 */
public interface CassandraDatabaseApi {

    /**
     * Executes query specified against given Cassandra database connection and returns related results.
     *
     * @param connectionName a name of Cassandra database connection
     * @param keyspace a Cassandra keyspace
     * @param statement a CQL statement
     * @param pageable a paging parameters
     * @return query results if query was successful
     */
    ColumnBasedQueryResults query(String connectionName, String keyspace, String statement, Pageable pageable);

    /**
     * Executes query specified against given Cassandra database connection and returns related results.
     *
     * @param connectionName a name of Cassandra database connection
     * @param keyspace a Cassandra keyspace
     * @param statement a CQL statement
     * @param pageable a paging parameters
     * @return future of query results
     */
    default CompletableFuture<ColumnBasedQueryResults> queryAsync(String connectionName, String keyspace, String statement, Pageable pageable) {
        // Runs the blocking query on the common ForkJoinPool. An implementation whose query waits
        // on queryAsync must override this too, or every call would recurse.
        return CompletableFuture.supplyAsync(() -> {
            return query(connectionName, keyspace, statement, pageable);
        });
    }
}
