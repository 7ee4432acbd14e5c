package io.toro.martini.database.schema;

import io.toro.martini.database.SchemaTableDatabase;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Reads database metadata (schemas, tables, functions, procedures, their columns and keywords) by
 * database name. Each query has a blocking form and a CompletableFuture form. The default async
 * forms only run the blocking method. An implementation whose blocking method waits on its own
 * async form must therefore override both, or each will call the other without end.
 */
public interface DatabaseSchemaApi {

    /**
     * Get Schema (Synchronous)
     *
     * @param databaseName
     *     database name
     *
     * @return database schema list
     */
    List<SchemaTableDatabase.Schema> getSchemas(
            final String databaseName,
            final boolean showAll);

    /**
     * Get Schema (Asynchronous)
     *
     * @param databaseName
     *     database name
     *
     * @return asynchronous database schema list
     */
    default CompletableFuture<List<SchemaTableDatabase.Schema>> getSchemasAsync(
            final String databaseName,
            final boolean showAll) {
        // supplyAsync with no executor runs on the common ForkJoinPool, so a slow lookup holds one
        // of its shared threads for the whole call. An exception from getSchemas completes the
        // future exceptionally and is not thrown to the caller.
        return CompletableFuture.supplyAsync(() -> getSchemas(databaseName, showAll));
    }

    /**
     * Get Table (Synchronous)
     *
     * @param databaseName
     *     database name
     * @param filter
     *     filter
     *
     * @return table list
     */
    List<SchemaTableDatabase.Table> getTables(
            final String databaseName,
            final SchemaTableDatabase.Table.Filter filter);

    /**
     * Get Table (Asynchronous)
     *
     * @param databaseName
     *     database name
     * @param filter
     *     filter
     *
     * @return asynchronous table list
     */
    default CompletableFuture<List<SchemaTableDatabase.Table>> getTablesAsync(
            final String databaseName,
            final SchemaTableDatabase.Table.Filter filter) {
        // As in getSchemasAsync, the blocking call is moved onto the common pool.
        return CompletableFuture.supplyAsync(() -> getTables(databaseName, filter));
    }

    /**
     * Get Table Columns (Synchronous)
     *
     * @param databaseName
     *     database name
     * @param tableName
     *     table name
     * @param filter
     *     filter
     *
     * @return table column list
     */
    List<SchemaTableDatabase.Table.Column> getTableColumns(
            final String databaseName,
            final String tableName,
            final SchemaTableDatabase.Table.Column.Filter filter);

    /**
     * Get Table Columns (Asynchronous)
     *
     * @param databaseName
     *     database name
     * @param tableName
     *     table name
     * @param filter
     *     filter
     *
     * @return asynchronous table column list
     */
    default CompletableFuture<List<SchemaTableDatabase.Table.Column>> getTableColumnsAsync(
            final String databaseName,
            final String tableName,
            final SchemaTableDatabase.Table.Column.Filter filter) {
        // As in getSchemasAsync, the blocking call is moved onto the common pool.
        return CompletableFuture.supplyAsync(() -> getTableColumns(databaseName, tableName, filter));
    }

    /**
     * Get Function (Synchronous)
     *
     * @param databaseName
     *     database name
     * @param filter
     *     filter
     *
     * @return function list
     */
    List<SchemaTableDatabase.Function> getFunctions(
            final String databaseName,
            final SchemaTableDatabase.Function.Filter filter);


    /**
     * Get Function (Asynchronous)
     *
     * @param databaseName
     *     database name
     * @param filter
     *     filter
     *
     * @return asynchronous function list
     */
    default CompletableFuture<List<SchemaTableDatabase.Function>> getFunctionsAsync(
            final String databaseName,
            final SchemaTableDatabase.Function.Filter filter) {
        return CompletableFuture.supplyAsync(() -> getFunctions(databaseName, filter));
    }

    /**
     * Get Function Columns (Synchronous)
     *
     * @param databaseName
     *     database name
     * @param functionName
     *     function name
     * @param filter
     *     filter
     *
     * @return function column list
     */
    List<SchemaTableDatabase.Function.Column> getFunctionColumns(
            final String databaseName,
            final String functionName,
            final SchemaTableDatabase.Function.Column.Filter filter);

    /**
     * Get Function Columns (Asynchronous)
     *
     * @param databaseName
     *     database name
     * @param functionName
     *     function name
     * @param filter
     *     filter
     *
     * @return asynchronous function column list
     */
    default CompletableFuture<List<SchemaTableDatabase.Function.Column>> getFunctionColumnsAsync(
            final String databaseName,
            final String functionName,
            final SchemaTableDatabase.Function.Column.Filter filter) {
        return CompletableFuture.supplyAsync(() -> getFunctionColumns(databaseName, functionName, filter));
    }

    /**
     * Get Procedure (Synchronous)
     *
     * @param databaseName
     *     database name
     * @param filter
     *     filter
     *
     * @return procedure list
     */
    List<SchemaTableDatabase.Function> getProcedures(
            final String databaseName,
            final SchemaTableDatabase.Function.Filter filter);


    /**
     * Get Procedure (Asynchronous)
     *
     * @param databaseName
     *     database name
     * @param filter
     *     filter
     *
     * @return asynchronous procedure list
     */
    default CompletableFuture<List<SchemaTableDatabase.Function>> getProceduresAsync(
            final String databaseName,
            final SchemaTableDatabase.Function.Filter filter) {
        // Procedures reuse the Function model and Function filter types.
        return CompletableFuture.supplyAsync(() -> getProcedures(databaseName, filter));
    }

    /**
     * Get Procedure Columns (Synchronous)
     *
     * @param databaseName
     *     database name
     * @param procedureName
     *     procedure name
     * @param filter
     *     filter
     *
     * @return procedure column list
     */
    List<SchemaTableDatabase.Function.Column> getProcedureColumns(
            final String databaseName,
            final String procedureName,
            final SchemaTableDatabase.Function.Column.Filter filter);

    /**
     * Get Procedure Columns (Asynchronous)
     *
     * @param databaseName
     *     database name
     * @param procedureName
     *     procedure name
     * @param filter
     *     filter
     *
     * @return asynchronous procedure column list
     */
    default CompletableFuture<List<SchemaTableDatabase.Function.Column>> getProcedureColumnsAsync(
            final String databaseName,
            final String procedureName,
            final SchemaTableDatabase.Function.Column.Filter filter) {
        return CompletableFuture.supplyAsync(() -> getProcedureColumns(databaseName, procedureName, filter));
    }

    /**
     * Get Keywords (Synchronous)
     *
     * @param databaseName
     *     database name
     * @param keywordType
     *     keyword type
     *
     * @return keyword list
     */
    List<String> getDatabaseKeywords(
            final String databaseName,
            final SchemaTableDatabase.KeywordType keywordType);

    /**
     * Get Keywords (Asynchronous)
     *
     * @param databaseName
     *     database name
     * @param keywordType
     *     keyword type
     *
     * @return asynchronous keyword list
     */
    default CompletableFuture<List<String>> getDatabaseKeywordsAsync(
            final String databaseName,
            final SchemaTableDatabase.KeywordType keywordType) {
        // As in getSchemasAsync, the blocking call is moved onto the common pool.
        return CompletableFuture.supplyAsync(() -> getDatabaseKeywords(databaseName, keywordType));
    }
}
