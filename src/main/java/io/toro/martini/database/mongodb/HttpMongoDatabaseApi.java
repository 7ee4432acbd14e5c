/*
 * Declares the HTTP endpoints that Retrofit turns into the MongoDB client. They cover reading
 * database and collection metadata, downloading a raw sample document, running a paged query, and
 * creating or dropping collections and databases. Each returns a future of the Retrofit Response
 * itself, so the caller checks the status and reads the body. Calls with nothing to read back use
 * Response<Void>.
 */
package io.toro.martini.database.mongodb;

import io.toro.martini.database.MongoDbDatabase;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface HttpMongoDatabaseApi {

    /**
     * A path starting with "/" is resolved against the host of the client's base URL, not appended
     * to any base path.
     */
    @GET("/esbapi/databases/mongo/{connectionName}/databases")
    CompletableFuture<Response<Set<MongoDbDatabase.DatabaseMetadata>>> getDatabases(@Path("connectionName") String connectionName);

    @GET("/esbapi/databases/mongo/{connectionName}/{databaseName}/collections")
    CompletableFuture<Response<Set<MongoDbDatabase.CollectionMetadata>>> getCollections(@Path("connectionName") String connectionName, @Path("databaseName") String databaseName);

    /**
     * The Accept header asks for raw bytes, and ResponseBody hands them back unconverted so the
     * caller can copy them to a stream.
     */
    @Headers("Accept: application/octet-stream")
    @GET("/esbapi/databases/mongo/{connectionName}/{databaseName}/{collectionName}/sample")
    CompletableFuture<Response<ResponseBody>> getSampleDocument(@Path("connectionName") String connectionName,
                                                                @Path("databaseName") String databaseName,
                                                                @Path("collectionName") String collectionName,
                                                                @Query("sampleSize") Integer scanNumber);

    /**
     * The query configuration is serialized into the request body by the converter the Retrofit
     * client was built with. Page and size stay in the query string.
     */
    @POST("/esbapi/databases/mongo/{connectionName}/{databaseName}/{collectionName}/query")
    CompletableFuture<Response<MongoDbQueryResults>> query(@Path("connectionName") String connectionName,
                                                           @Path("databaseName") String databaseName,
                                                           @Path("collectionName") String collectionName,
                                                           @Query("page") int pageNumber,
                                                           @Query("size") int pageSize,
                                                           @Body QueryConfiguration queryConfiguration);

    /**
     * Creating and dropping a collection use the same path and differ only in method: POST with an
     * options body here, DELETE below.
     */
    @POST("/esbapi/databases/mongo/{connectionName}/{databaseName}/collection/{collectionName}")
    CompletableFuture<Response<Void>> createCollection(@Path("connectionName") String connectionName,
                                                       @Path("databaseName") String databaseName,
                                                       @Path("collectionName") String collectionName,
                                                       @Body CreateCollectionOptions createOptions);

    @DELETE("/esbapi/databases/mongo/{connectionName}/{databaseName}/collection/{collectionName}")
    CompletableFuture<Response<Void>> dropCollection(@Path("connectionName") String connectionName,
                                                     @Path("databaseName") String databaseName,
                                                     @Path("collectionName") String collectionName);

    /**
     * Dropping a database uses the path without the collection segment, so it targets the whole
     * database.
     */
    @DELETE("/esbapi/databases/mongo/{connectionName}/{databaseName}")
    CompletableFuture<Response<Void>> dropDatabase(@Path("connectionName") String connectionName,
                                                   @Path("databaseName") String databaseName);

}
