/*
 * Declares the HTTP GET endpoints that Retrofit turns into a working client for
 * DefaultDatabaseSchemaApi, one endpoint per schema lookup. Each path names the database and, for
 * column lookups, the table, function or procedure, while filter fields become query parameters.
 * Every call returns a CompletableFuture of the raw Response, so a non-success status still
 * completes the future normally and is left for the caller to inspect.
 */
package io.toro.martini.database.schema;

import io.toro.martini.database.SchemaTableDatabase;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Package-private, so only code in this package builds the proxy. The paths start with '/', so
 * Retrofit resolves them against the host of the base URL and drops any path the base URL carries.
 */
interface HttpDatabaseSchemaApi {

    /* Schemas */
    @GET("/esbapi/databases/{name}/schemas")
    CompletableFuture<Response<List<SchemaTableDatabase.Schema>>> getSchemas(
            @Path("name") String databaseName,
            @Query("showAll") final boolean showAll);

    /* Tables */
    @GET("/esbapi/databases/{name}/tables")
    CompletableFuture<Response<List<SchemaTableDatabase.Table>>> getTables(
            @Path("name") String databaseName,
            @Query("catalogName") String catalogName,
            @Query("schemaPattern") String schemaPattern,
            @Query("tableNamePattern") String tableNamePattern,
            @Query("types") String[] types,
            @Query("showAll") final boolean showAll);

    /**
     * Both path placeholders are filled from the parameters annotated with the same names, and the
     * table name is URL-encoded before substitution.
     */
    @GET("/esbapi/databases/{name}/tables/{tableName}/columns")
    CompletableFuture<Response<List<SchemaTableDatabase.Table.Column>>> getTableColumns(
            @Path("name") String databaseName,
            @Path("tableName") String tableName,
            @Query("catalogName") String catalogName,
            @Query("schemaPattern") String schemaPattern,
            @Query("columnNamePattern") String columnNamePattern);

    /* Functions */
    @GET("/esbapi/databases/{name}/functions")
    CompletableFuture<Response<List<SchemaTableDatabase.Function>>> getFunctions(
            @Path("name") String databaseName,
            @Query("catalogName") String catalogName,
            @Query("schemaPattern") String schemaPattern,
            @Query("functionNamePattern") String functionNamePattern);

    /**
     * The function name fills its own path segment, while the optional catalog, schema and column
     * patterns go in the query string.
     */
    @GET("/esbapi/databases/{name}/functions/{functionName}/columns")
    CompletableFuture<Response<List<SchemaTableDatabase.Function.Column>>> getFunctionColumns(
            @Path("name") String databaseName,
            @Path("functionName") String functionName,
            @Query("catalogName") String catalogName,
            @Query("schemaPattern") String schemaPattern,
            @Query("columnNamePattern") String columnNamePattern);

    /* Procedures */
    @GET("/esbapi/databases/{name}/procedures")
    CompletableFuture<Response<List<SchemaTableDatabase.Function>>> getProcedures(
            @Path("name") String databaseName,
            @Query("catalogName") String catalogName,
            @Query("schemaPattern") String schemaPattern,
            @Query("procedureNamePattern") String functionNamePattern);

    /**
     * The Java parameter is named functionName but is bound to the procedureName placeholder; only
     * the annotation value decides where it goes.
     */
    @GET("/esbapi/databases/{name}/procedures/{procedureName}/columns")
    CompletableFuture<Response<List<SchemaTableDatabase.Function.Column>>> getProcedureColumns(
            @Path("name") String databaseName,
            @Path("procedureName") String functionName,
            @Query("catalogName") String catalogName,
            @Query("schemaPattern") String schemaPattern,
            @Query("columnNamePattern") String columnNamePattern);

    /* Keywords */
    @GET("/esbapi/databases/{name}/keywords")
    CompletableFuture<Response<List<String>>> getDatabaseKeywords(
            @Path("name") String databaseName,
            @Query("type") final String type);

}
