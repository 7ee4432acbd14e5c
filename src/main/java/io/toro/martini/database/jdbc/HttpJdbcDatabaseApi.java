/*
 * Declares the single HTTP call behind the JDBC query client. The statement travels as a form
 * field, and paging travels as URL parameters.
 */
package io.toro.martini.database.jdbc;

import io.toro.martini.database.ColumnBasedQueryResults;

import java.util.concurrent.CompletableFuture;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface HttpJdbcDatabaseApi {

    /**
     * For example, connection c with page 0 and size 20 posts statement=… to
     * /esbapi/databases/jdbc/c/query?page=0&size=20.
     */
    @FormUrlEncoded
    @POST("/esbapi/databases/jdbc/{connectionName}/query")
    CompletableFuture<Response<ColumnBasedQueryResults>> query(
            @Path("connectionName") String connectionName,
            @Field("statement") String statement,
            @Query("page") int pageNumber,
            @Query("size") int pageSize);
}
