/*
 * Maps each MongoDB operation onto a call on a Retrofit proxy and turns the HTTP outcome into a
 * result or an exception. Every async method takes the proxy's future of a Response and, in
 * handle, returns the body on a 2xx status (null for the Void operations, after the sample is
 * copied to its stream). Otherwise it throws whatever exceptionParser builds from the response and
 * the transport error. The blocking methods call get() on that future, restore the thread's
 * interrupt flag when interrupted, and then either log and fall back or rethrow as
 * ApiServiceException. The proxy and parser are set once in the constructor and shared by all
 * calls.
 */
package io.toro.martini.database.mongodb;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.io.ByteStreams;

import io.toro.common.data.Pageable;
import io.toro.martini.ApiServiceException;
import io.toro.martini.database.MongoDbDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * MongoDB client over HTTP. Each blocking method waits on its async counterpart. Listing and
 * sampling swallow failures, while query, create and drop throw ApiServiceException.
 */
public class DefaultMongoDatabaseApi implements MongoDatabaseApi {

    /**
     * Static, so one logger serves every instance. It is used only at debug level, for the
     * failures that the listing and sampling methods absorb.
     */
    private final static Logger logger = LoggerFactory.getLogger(DefaultMongoDatabaseApi.class);

    /**
     * Built by retrofit.create from the annotated interface. Each of its methods returns a
     * CompletableFuture of a Response, which the async methods chain with handle.
     */
    private final HttpMongoDatabaseApi api;
    /**
     * Receives the Response and the Throwable from handle, either of which may be null, and
     * returns the exception to throw. The blocking methods expect that exception back as the cause
     * of get()'s ExecutionException.
     */
    private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

    public DefaultMongoDatabaseApi(Retrofit retrofit, BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {
        // retrofit is checked before use, so a null fails with this message rather than inside
        // create. exceptionParser is checked after the proxy is built, and a null parser still
        // fails construction.
        Preconditions.checkNotNull(retrofit, "null retrofit");
        this.api = retrofit.create(HttpMongoDatabaseApi.class);
        this.exceptionParser = Preconditions.checkNotNull(exceptionParser, "null api");
    }

    @Override
    public Set<MongoDbDatabase.DatabaseMetadata> getDatabases(String connectionName) {
        try {
            // Any failure, including an HTTP error, yields an empty set logged at debug level, so
            // callers cannot tell an empty server from a failed request.
            return this.getDatabasesAsync(connectionName).get();
        } catch (InterruptedException | ExecutionException ex) {
            // The multi-catch shares one fallback. Only an InterruptedException needs the
            // interrupt flag restored, so that code higher up can still see it.
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            // Only the connection name is logged; the exception itself is not passed to the
            // logger.
            logger.debug("Failed to fetch database list for MongoDB connection {}", connectionName);
            return Collections.emptySet();
        }
    }

    @Override
    public CompletableFuture<Set<MongoDbDatabase.DatabaseMetadata>> getDatabasesAsync(String connectionName) {
        // A successful response with no body completes the future with null rather than an empty
        // set.
        return api.getDatabases(connectionName).handle((response, ex) -> {
            // response is null when the request never got an HTTP answer. A 2xx with a body
            // returns that set as it is.
            if (response != null && response.isSuccessful()) {
                return response.body();
            } else {
                throw exceptionParser.apply(response, ex);
            }
        });
    }

    @Override
    public Set<MongoDbDatabase.CollectionMetadata> getCollections(String connectionName, String databaseName) {
        try {
            // As with getDatabases, every failure becomes an empty set.
            return this.getCollectionsAsync(connectionName, databaseName).get();
        } catch (InterruptedException | ExecutionException ex) {
            // Same interrupt handling as getDatabases: restore the flag, then fall back to the
            // empty set.
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.debug("Failed to fetch database list for MongoDB connection {}", connectionName);
            return Collections.emptySet();
        }
    }

    @Override
    public CompletableFuture<Set<MongoDbDatabase.CollectionMetadata>> getCollectionsAsync(String connectionName, String databaseName) {
        // Same mapping as getDatabasesAsync, with databaseName also sent.
        return api.getCollections(connectionName, databaseName).handle((response, ex) -> {
            if (response != null && response.isSuccessful()) {
                return response.body();
            } else {
                throw exceptionParser.apply(response, ex);
            }
        });
    }

    @Override
    public void getSampleDocument(String connectionName, String databaseName, String collectionName, Integer scanNumber, OutputStream outputStream) {
        try {
            // Failures are only logged. outputStream may then hold nothing or a partial copy of
            // the body.
            getSampleDocumentAsync(connectionName, databaseName, collectionName, scanNumber, outputStream).get();
        } catch (InterruptedException | ExecutionException ex) {
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.debug("Failed to fetch database list for MongoDB connection {}", connectionName);
        }
    }

    @Override
    public CompletableFuture<Void> getSampleDocumentAsync(String connectionName, String databaseName, String collectionName, Integer scanNumber, OutputStream outputStream) {
        // Success means the whole body was copied to outputStream. An IOException during the copy
        // fails the future.
        return api.getSampleDocument(connectionName, databaseName, collectionName, scanNumber).handle((response, ex) -> {
            if (response != null && response.isSuccessful()) {
                // The copy runs inside handle, so it blocks whichever thread completes the request
                // future, or the caller if the future is already done. Its boolean result is not
                // needed because the status was checked just above.
                writeSchema(outputStream, response);
                return null;
            } else {
                throw exceptionParser.apply(response, ex);
            }
        });
    }

    /**
     * Copies the body into sink and closes the body stream but not sink, which stays with the
     * caller. The CompletionException passes through handle unchanged, so get() reports the
     * IOException as the cause. Returns false for a missing or non-2xx response.
     */
    private boolean writeSchema(OutputStream sink, Response<ResponseBody> response) {
        if (response != null && response.isSuccessful()) {
            // Example: a body arriving in three chunks is copied chunk by chunk into sink. If the
            // second write fails, sink keeps the first chunk and the future fails with the
            // IOException as cause.
            try (InputStream is = response.body().byteStream()) {
                ByteStreams.copy(is, sink);
                return true;
            } catch (IOException e) {
                throw new CompletionException("Failed to write schema to output stream", e);
            }
        }
        return false;
    }

    @Override
    public MongoDbQueryResults query(String connectionName, String databaseName, String collectionName, Pageable pageable, QueryConfiguration queryConfiguration) {
        try {
            // On failure, the parser's exception becomes the cause.
            return queryAsync(connectionName, databaseName, collectionName, pageable, queryConfiguration).get();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new ApiServiceException("Query of MongoDB collection '" + collectionName + "' was interrupted", ex);
        } catch (ExecutionException e) {
            // Unlike createCollection, this unwraps the cause before wrapping. An
            // ApiServiceException from the parser therefore ends up nested one level inside a new
            // one.
            throw new ApiServiceException("Query failed", e.getCause());
        }
    }

    @Override
    public CompletableFuture<MongoDbQueryResults> queryAsync(String connectionName, String databaseName, String collectionName, Pageable pageable, QueryConfiguration queryConfiguration) {
        // pageable must be non-null. Its page number and size are read here and sent with
        // queryConfiguration in one request.
        CompletableFuture<Response<MongoDbQueryResults>> resultsCallback =
                api.query(connectionName, databaseName, collectionName, pageable.getPageNumber(), pageable.getPageSize(), queryConfiguration);
        return resultsCallback.handle((response, ex) -> {
            if (response != null && response.isSuccessful()) {
                return response.body();
            } else {
                throw exceptionParser.apply(response, ex);
            }
        });
    }

    @Override
    public void createCollection(String connectionName, String databaseName, String collectionName, CreateCollectionOptions createOptions) {
        try {
            // get() blocks until the request completes. A create that the server rejects surfaces
            // below as an ExecutionException.
            createCollectionAsync(connectionName, databaseName, collectionName, createOptions).get();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new ApiServiceException("Request to create MongoDB collection '" + collectionName + "' was interrupted", ex);
        } catch (ExecutionException ex) {
            // throwIfInstanceOf rejects a null throwable, hence the check. An ApiServiceException
            // from exceptionParser is rethrown unchanged. Anything else is wrapped with the
            // collection name.
            if (ex.getCause() != null) {
                Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
            }
            // For a cause that is not an ApiServiceException, the whole ExecutionException is
            // wrapped, so the underlying error sits two levels down, at getCause().getCause().
            throw new ApiServiceException("Unable to create MongoDB collection '" + collectionName + "'", ex);
        }
    }

    @Override
    public CompletableFuture<Void> createCollectionAsync(String connectionName, String databaseName, String collectionName, CreateCollectionOptions createOptions) {
        // Success needs only a 2xx status; there is no body to read.
        return api.createCollection(connectionName, databaseName, collectionName, createOptions).handle((response, ex) -> {
            if (response != null && response.isSuccessful()) {
                // null completes the Void future; any response body is ignored.
                return null;
            } else {
                throw exceptionParser.apply(response, ex);
            }
        });
    }

    @Override
    public void dropCollection(String connectionName, String databaseName, String collectionName) {
        try {
            // Errors are mapped as in createCollection.
            dropCollectionAsync(connectionName, databaseName, collectionName).get();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new ApiServiceException("Request to drop MongoDB collection '" + collectionName + "' was interrupted", ex);
        } catch (ExecutionException ex) {
            if (ex.getCause() != null) {
                Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
            }
            throw new ApiServiceException("Unable to drop MongoDB collection '" + collectionName + "'", ex);
        }
    }

    @Override
    public CompletableFuture<Void> dropCollectionAsync(String connectionName, String databaseName, String collectionName) {
        // Same status check as createCollectionAsync; only the HTTP call differs.
        return api.dropCollection(connectionName, databaseName, collectionName).handle((response, ex) -> {
            if (response != null && response.isSuccessful()) {
                return null;
            } else {
                throw exceptionParser.apply(response, ex);
            }
        });
    }

    @Override
    public void dropDatabase(String connectionName, String databaseName) {
        try {
            // Both interruption and failure surface as ApiServiceException. One already built by
            // exceptionParser passes through unchanged.
            dropDatabaseAsync(connectionName, databaseName).get();
        } catch (InterruptedException ex) {
            // The flag is restored first, so it is set whatever is thrown next.
            Thread.currentThread().interrupt();
            if (ex.getCause() != null) {
                Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
            }
            throw new ApiServiceException("Request to drop MongoDB database '" + databaseName + "' was interrupted", ex);
        } catch (ExecutionException ex) {
            if (ex.getCause() != null) {
                Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
            }
            // Here too the ExecutionException, not its cause, becomes the cause of the new
            // exception.
            throw new ApiServiceException("Unable to drop MongoDB database '" + databaseName + "'", ex);
        }
    }

    @Override
    public CompletableFuture<Void> dropDatabaseAsync(String connectionName, String databaseName) {
        // Example: a 404 gives a non-null response with isSuccessful false and ex null, so
        // exceptionParser(response, null) decides the exception that dropDatabase rethrows.
        return api.dropDatabase(connectionName, databaseName).handle((response, ex) -> {
            if (response != null && response.isSuccessful()) {
                return null;
            } else {
                throw exceptionParser.apply(response, ex);
            }
        });
    }
}
