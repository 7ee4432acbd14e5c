package io.toro.martini.database.mongodb;

import io.toro.common.data.Pageable;
import io.toro.martini.database.MongoDbDatabase;

import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Operations on a named MongoDB connection. Each async default runs its blocking twin on the
 * common ForkJoinPool. An implementation whose blocking method waits on the async one must
 * override both, as DefaultMongoDatabaseApi does.
 */
public interface MongoDatabaseApi {

    /**
     * Get definition of all databases for a specified MongoDB connection.
     *
     * @param connectionName the connection definition name.
     * @return current definition of all databases for a specify connection.
     */
    Set<MongoDbDatabase.DatabaseMetadata> getDatabases(String connectionName);

    /**
     * Get definition of all databases for a specified MongoDB connection.
     *
     * @param connectionName the connection definition name.
     * @return future of current definition of all databases for a specify connection.
     */
    default CompletableFuture<Set<MongoDbDatabase.DatabaseMetadata>> getDatabasesAsync(String connectionName) {
        // An exception thrown by getDatabases completes the returned future exceptionally.
        return CompletableFuture.supplyAsync(() -> getDatabases(connectionName));
    }

    /**
     * Get definition of all collections for a specified MongoDB database.
     *
     * @param connectionName the connection definition name.
     * @param databaseName the database definition name.
     * @return current definition of all collections for a specify database.
     */
    Set<MongoDbDatabase.CollectionMetadata> getCollections(String connectionName, String databaseName);

    /**
     * Get definition of all collections for a specified MongoDB database.
     *
     * @param connectionName the connection definition name.
     * @param databaseName the database definition name.
     * @return future of current definition of all collections for a specify database.
     */
    default CompletableFuture<Set<MongoDbDatabase.CollectionMetadata>> getCollectionsAsync(String connectionName, String databaseName) {
        // Runs getCollections on a pool thread. Its result or exception becomes the future's
        // outcome.
        return CompletableFuture.supplyAsync(() -> getCollections(connectionName, databaseName));
    }

    /**
     * Load a sample document from specified MongoDB collection into provided output stream object.
     *
     * @param connectionName the connection definition name.
     * @param databaseName the database definition name.
     * @param collectionName the collection definition name.
     * @param scanNumber the number of documents to be scanned for schema generation.
     * @param outputStream the target stream to write scanned schema.
     */
    void getSampleDocument(String connectionName, String databaseName, String collectionName, Integer scanNumber, OutputStream outputStream);

    /**
     * Load a sample document from specified MongoDB collection into provided output stream object.
     *
     * @param connectionName the connection definition name.
     * @param databaseName the database definition name.
     * @param collectionName the collection definition name.
     * @param scanNumber the number of documents to be scanned for schema generation.
     * @param outputStream the target stream to write scanned schema.
     * @return future of operation execution.
     */
    default CompletableFuture<Void> getSampleDocumentAsync(String connectionName, String databaseName, String collectionName, Integer scanNumber, OutputStream outputStream) {
        // outputStream is written from a pool thread. The caller should not touch it until the
        // future completes, which happens with null once getSampleDocument returns.
        return CompletableFuture.supplyAsync(() -> {
            getSampleDocument(connectionName, databaseName, collectionName, scanNumber, outputStream);
            return null;
        });
    }

    /**
     * Executes the query specified against given collection and returns related results.
     *
     * @param connectionName the connection definition name.
     * @param databaseName the database definition name.
     * @param collectionName the the collection definition name.
     * @param pageable a paging parameters.
     * @param queryConfiguration a query configuration.
     * @return query results.
     */
    MongoDbQueryResults query(String connectionName, String databaseName, String collectionName, Pageable pageable, QueryConfiguration queryConfiguration);

    /**
     * Executes the query specified against given collection and returns related results.
     *
     * @param connectionName the connection definition name.
     * @param databaseName the database definition name.
     * @param collectionName the the collection definition name.
     * @param pageable a paging parameters.
     * @param queryConfiguration a query configuration.
     * @return a future of query results.
     */
    default CompletableFuture<MongoDbQueryResults> queryAsync(String connectionName, String databaseName, String collectionName, Pageable pageable, QueryConfiguration queryConfiguration) {
        // With only query overridden, this runs it asynchronously. A query that waits on
        // queryAsync would recurse here without an override.
        return CompletableFuture.supplyAsync(() -> {
            return query(connectionName, databaseName, collectionName, pageable, queryConfiguration);
        });
    }

    /**
     * Creates collection within a MongoDB database.
     *
     * @param connectionName the connection definition name.
     * @param databaseName The database definition name.
     * @param collectionName The collection definition name.
     * @param createOptions MongoDB collection creation parameters.
     */
    void createCollection(String connectionName, String databaseName, String collectionName, CreateCollectionOptions createOptions);

    /**
     * Creates collection within a MongoDB database.
     *
     * @param connectionName the connection definition name.
     * @param databaseName The database definition name.
     * @param collectionName The collection definition name.
     * @param createOptions MongoDB collection creation parameters.
     */
    default CompletableFuture<Void> createCollectionAsync(String connectionName, String databaseName, String collectionName, CreateCollectionOptions createOptions) {
        // Completes with null on success. An exception from createCollection completes the future
        // exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            createCollection(connectionName, databaseName, collectionName, createOptions);
            return null;
        });
    }

    /**
     * Drop collection from a MongoDB database.
     *
     * @param connectionName the connection definition name.
     * @param databaseName The database definition name.
     * @param collectionName The collection definition name.
     */
    void dropCollection(String connectionName, String databaseName, String collectionName);

    /**
     * Drop collection from a MongoDB database.
     *
     * @param connectionName the connection definition name.
     * @param databaseName The database definition name.
     * @param collectionName The collection definition name.
     */
    default CompletableFuture<Void> dropCollectionAsync(String connectionName, String databaseName, String collectionName) {
        // Completes with null once dropCollection returns, or exceptionally if it throws.
        return CompletableFuture.supplyAsync(() -> {
            dropCollection(connectionName, databaseName, collectionName);
            return null;
        });
    }

    /**
     * Drop database with all its collections from a MongoDB server.
     *
     * @param connectionName the connection definition name.
     * @param databaseName the database definition name.
     */
    void dropDatabase(String connectionName, String databaseName);

    /**
     * Drop database with all its collections from a MongoDB server.
     *
     * @param connectionName the connection definition name.
     * @param databaseName the database definition name.
     */
    default CompletableFuture<Void> dropDatabaseAsync(String connectionName, String databaseName) {
        // Completes with null once dropDatabase returns, or exceptionally if it throws.
        return CompletableFuture.supplyAsync(() -> {
            dropDatabase(connectionName, databaseName);
            return null;
        });
    }
}
