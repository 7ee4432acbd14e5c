/*
 * Declares the HTTP call that Retrofit turns into the Cassandra query client: a form-encoded POST
 * with the statement in the body and paging in the query string.
 */
package io.toro.martini.database.cassandra;

import io.toro.martini.database.ColumnBasedQueryResults;

import java.util.concurrent.CompletableFuture;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface HttpCassandraDatabaseApi {

    /**
     * For example, connection c, keyspace k, page 2 and size 50 post statement=… to
     * /esbapi/databases/cassandra/c/k/query?page=2&size=50.
     */
    @FormUrlEncoded
    @POST("/esbapi/databases/cassandra/{connectionName}/{keyspace}/query")
    CompletableFuture<Response<ColumnBasedQueryResults>> query(
            @Path("connectionName") String connectionName,
            @Path("keyspace") String keyspace,
            @Field("statement") String statement,
            @Query("page") int pageNumber,
            @Query("size") int pageSize);
}
