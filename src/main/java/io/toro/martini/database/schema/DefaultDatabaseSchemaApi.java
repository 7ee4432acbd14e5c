/*
 * Implements the schema lookups as calls to a remote HTTP service. A Retrofit proxy built from
 * HttpDatabaseSchemaApi issues each GET, and every async method turns the returned Response into
 * either its body or an exception built by the injected parser. Each blocking method waits on its
 * async counterpart. On any failure it logs at debug level and returns an empty list, so callers
 * of the blocking forms cannot tell a failed request from an empty result. The two fields are set
 * once in the constructor and only read afterwards.
 */
package io.toro.martini.database.schema;

import com.google.common.base.Preconditions;

import io.toro.martini.ApiServiceException;
import io.toro.martini.database.SchemaTableDatabase;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Every default async method of DatabaseSchemaApi is overridden here. The interface defaults call
 * the blocking form, and here the blocking form calls the async form, so each pair must stay
 * overridden together or the two would call each other without end.
 */
public class DefaultDatabaseSchemaApi implements DatabaseSchemaApi {

    private static final Logger logger = LoggerFactory.getLogger(DefaultDatabaseSchemaApi.class);
    /**
     * Proxy whose methods each send one HTTP GET; it is created once from the Retrofit instance
     * passed to the constructor.
     */
    private final HttpDatabaseSchemaApi api;
    /**
     * Builds the exception that fails each async future. It receives the response (null when no
     * response arrived) and the throwable (null when the server answered with a non-success
     * status). ApiServiceException must be unchecked, since it is thrown from inside lambdas.
     */
    private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

    /**
     * Both arguments are checked for null up front, so a misconfigured instance fails at
     * construction rather than on the first lookup.
     */
    public DefaultDatabaseSchemaApi(
            final Retrofit retrofit,
            final BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {
        Preconditions.checkNotNull(retrofit, "null retrofit");
        this.api = retrofit.create(HttpDatabaseSchemaApi.class);
        this.exceptionParser = Preconditions.checkNotNull(exceptionParser, "null api");
    }

    @Override
    public List<SchemaTableDatabase.Schema> getSchemas(
            final String databaseName,
            final boolean showAll) {
        try {
            // get() blocks the calling thread until the request finishes. An exception thrown from
            // the handle stage arrives here as an ExecutionException whose cause is the parser's
            // exception.
            return getSchemasAsync(databaseName, showAll).get();
        } catch (final InterruptedException | ExecutionException ex) {
            // Restores the interrupt flag that get() cleared when it threw, so code further up the
            // stack can still see the interruption.
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.debug("Failed to fetch schemas from server due to exception", ex);
            // Collections.emptyList() is immutable, so a caller that tries to add to the result of
            // a failed lookup gets an UnsupportedOperationException.
            return Collections.emptyList();
        }
    }

    @Override
    public CompletableFuture<List<SchemaTableDatabase.Schema>> getSchemasAsync(
            final String databaseName,
            final boolean showAll) {
        // Retrofit completes this future normally for any HTTP status and exceptionally only when
        // no response was obtained, such as on an I/O error. handle sees both cases, so the parser
        // can build an exception from either.
        return api.getSchemas(databaseName, showAll)
                  .handle((response, ex) -> {
                      // Only a 2xx status counts as success, and the body is returned without a
                      // null check.
                      if (response != null && response.isSuccessful()) {
                          return response.body();
                      } else {
                          // Throwing here completes the returned future exceptionally instead of
                          // giving it a value.
                          throw exceptionParser.apply(response, ex);
                      }
                  });
    }

    @Override
    public List<SchemaTableDatabase.Table> getTables(
            final String databaseName,
            final SchemaTableDatabase.Table.Filter filter) {
        try {
            return getTablesAsync(databaseName, filter).get();
        } catch (final InterruptedException | ExecutionException ex) {
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.debug("Failed to fetch tables from server due to exception", ex);
            return Collections.emptyList();
        }
    }

    @Override
    public CompletableFuture<List<SchemaTableDatabase.Table>> getTablesAsync(
            final String databaseName,
            final SchemaTableDatabase.Table.Filter filter) {
        // filter is dereferenced at once, so a null filter, or a null types(), throws
        // NullPointerException from this call before any request is sent, and the blocking
        // getTables does not catch it. types is turned into an array so Retrofit repeats the query
        // parameter once per element; for example, TABLE and VIEW give types=TABLE&types=VIEW. Any
        // null String among these arguments is left out of the URL.
        return api.getTables(
                databaseName,
                filter.catalogName(),
                filter.schemaPattern(),
                filter.tableNamePattern(),
                filter.types().toArray(new String[0]),
                filter.showAll())
                  .handle((response, ex) -> {
                      if (response != null && response.isSuccessful()) {
                          return response.body();
                      } else {
                          throw exceptionParser.apply(response, ex);
                      }
                  });
    }

    @Override
    public List<SchemaTableDatabase.Table.Column> getTableColumns(
            final String databaseName,
            final String tableName,
            final SchemaTableDatabase.Table.Column.Filter filter) {
        try {
            return getTableColumnsAsync(databaseName, tableName, filter).get();
        } catch (final InterruptedException | ExecutionException ex) {
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.debug("Failed to fetch columns from server due to exception", ex);
            return Collections.emptyList();
        }
    }

    @Override
    public CompletableFuture<List<SchemaTableDatabase.Table.Column>> getTableColumnsAsync(
            final String databaseName,
            final String tableName,
            final SchemaTableDatabase.Table.Column.Filter filter) {
        // tableName goes into the URL path, while the filter's three fields become query
        // parameters. As in getTablesAsync, a null filter fails before the request is sent.
        return api.getTableColumns(
                databaseName,
                tableName,
                filter.catalogName(),
                filter.schemaPattern(),
                filter.columnNamePattern())
                  .handle((response, ex) -> {
                      if (response != null && response.isSuccessful()) {
                          return response.body();
                      } else {
                          throw exceptionParser.apply(response, ex);
                      }
                  });
    }

    @Override
    public List<SchemaTableDatabase.Function> getFunctions(
            final String databaseName,
            final SchemaTableDatabase.Function.Filter filter) {
        try {
            return getFunctionsAsync(databaseName, filter).get();
        } catch (final InterruptedException | ExecutionException ex) {
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.debug("Failed to fetch functions from server due to exception", ex);
            return Collections.emptyList();
        }
    }

    @Override
    public CompletableFuture<List<SchemaTableDatabase.Function>> getFunctionsAsync(
            final String databaseName,
            final SchemaTableDatabase.Function.Filter filter) {
        // Same request shape as getProceduresAsync but against the functions endpoint. Both take a
        // Function.Filter and return Function records.
        return api.getFunctions(
                databaseName,
                filter.catalogName(),
                filter.schemaPattern(),
                filter.functionNamePattern())
                  .handle((response, ex) -> {
                      if (response != null && response.isSuccessful()) {
                          return response.body();
                      } else {
                          throw exceptionParser.apply(response, ex);
                      }
                  });
    }

    @Override
    public List<SchemaTableDatabase.Function.Column> getFunctionColumns(
            final String databaseName,
            final String functionName,
            final SchemaTableDatabase.Function.Column.Filter filter) {
        try {
            return getFunctionColumnsAsync(databaseName, functionName, filter).get();
        } catch (final InterruptedException | ExecutionException ex) {
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.debug("Failed to fetch function columns from server due to exception", ex);
            return Collections.emptyList();
        }
    }

    @Override
    public CompletableFuture<List<SchemaTableDatabase.Function.Column>> getFunctionColumnsAsync(
            final String databaseName,
            final String functionName,
            final SchemaTableDatabase.Function.Column.Filter filter) {
        return api.getFunctionColumns(
                databaseName,
                functionName,
                filter.catalogName(),
                filter.schemaPattern(),
                filter.columnNamePattern())
                  .handle((response, ex) -> {
                      if (response != null && response.isSuccessful()) {
                          return response.body();
                      } else {
                          throw exceptionParser.apply(response, ex);
                      }
                  });
    }

    @Override
    public List<SchemaTableDatabase.Function> getProcedures(
            final String databaseName,
            final SchemaTableDatabase.Function.Filter filter) {
        try {
            return getProceduresAsync(databaseName, filter).get();
        } catch (final InterruptedException | ExecutionException ex) {
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.debug("Failed to fetch procedures from server due to exception", ex);
            return Collections.emptyList();
        }
    }

    @Override
    public CompletableFuture<List<SchemaTableDatabase.Function>> getProceduresAsync(
            final String databaseName,
            final SchemaTableDatabase.Function.Filter filter) {
        // The filter's functionNamePattern is sent as the procedureNamePattern query parameter, so
        // procedures are matched with the same filter type as functions.
        return api.getProcedures(
                databaseName,
                filter.catalogName(),
                filter.schemaPattern(),
                filter.functionNamePattern())
                  .handle((response, ex) -> {
                      if (response != null && response.isSuccessful()) {
                          return response.body();
                      } else {
                          throw exceptionParser.apply(response, ex);
                      }
                  });
    }

    @Override
    public List<SchemaTableDatabase.Function.Column> getProcedureColumns(
            final String databaseName,
            final String procedureName,
            final SchemaTableDatabase.Function.Column.Filter filter) {
        try {
            return getProcedureColumnsAsync(databaseName, procedureName, filter).get();
        } catch (final InterruptedException | ExecutionException ex) {
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.debug("Failed to fetch procedure columns from server due to exception", ex);
            return Collections.emptyList();
        }
    }

    @Override
    public CompletableFuture<List<SchemaTableDatabase.Function.Column>> getProcedureColumnsAsync(
            final String databaseName,
            final String procedureName,
            final SchemaTableDatabase.Function.Column.Filter filter) {
        return api.getProcedureColumns(
                databaseName,
                procedureName,
                filter.catalogName(),
                filter.schemaPattern(),
                filter.columnNamePattern())
                  .handle((response, ex) -> {
                      if (response != null && response.isSuccessful()) {
                          return response.body();
                      } else {
                          throw exceptionParser.apply(response, ex);
                      }
                  });
    }

    @Override
    public List<String> getDatabaseKeywords(final String databaseName, final SchemaTableDatabase.KeywordType type) {
        try {
            return getDatabaseKeywordsAsync(databaseName, type).get();
        } catch (final InterruptedException | ExecutionException ex) {
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.debug("Failed to fetch numeric function for database {}", databaseName, ex);
            // Like the other blocking forms, a failure gives an empty list.
            return Collections.emptyList();
        }
    }

    @Override
    public CompletableFuture<List<String>> getDatabaseKeywordsAsync(
            final String databaseName,
            final SchemaTableDatabase.KeywordType type) {
        // type.name() sends the enum constant's declared name, so a null type throws
        // NullPointerException here, and renaming a KeywordType constant changes the value the
        // server receives.
        return api.getDatabaseKeywords(databaseName, type.name())
                  .handle((response, ex) -> {
                      if (response != null && response.isSuccessful()) {
                          return response.body();
                      } else {
                          throw exceptionParser.apply(response, ex);
                      }
                  });
    }
}
