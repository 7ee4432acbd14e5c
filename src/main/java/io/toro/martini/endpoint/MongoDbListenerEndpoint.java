/*
 * Holds a MongoDB listener endpoint's connection, database, collection, lookup mode and pipeline
 * list as an immutable AutoValue object, and converts them to and from a flat string map.
 * properties() flattens the pipeline list into numbered keys pipeline0, pipeline1 and so on, and
 * Builder.properties(Map) gathers every key with that prefix back into a list in numeric order.
 * connectionName and databaseName have no defaults in builder() and are not nullable, so they must
 * come from a setter or from the map.
 */
package io.toro.martini.endpoint;

import com.google.auto.value.AutoValue;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Defines a MongoDb Listener Endpoint.
 */
@AutoValue
public abstract class MongoDbListenerEndpoint extends Endpoint {
    private static final String KEY_CONNECTION_NAME = "connectionName";
    private static final String KEY_DATABASE_NAME = "databaseName";
    private static final String KEY_COLLECTION_NAME = "collectionName";
    private static final String KEY_FULL_DOCUMENT_LOOKUP = "fullDocumentLookup";
    private static final String KEY_KEEP_ALIVE = "keepAlive";
    /**
     * Prefix for the numbered pipeline keys. The index is appended directly, with no separator.
     */
    private static final String KEY_PIPELINE = "pipeline";

    public abstract String connectionName();

    public abstract String databaseName();

    @Nullable
    public abstract String collectionName();

    public abstract FullDocument fullDocumentLookup();

    public abstract boolean keepAlive();

    public abstract List<String> pipelines();

    /**
     * Each pipeline entry i is stored under "pipeline" + i, so a two-stage list gives pipeline0
     * and pipeline1. The lookup mode is written by its enum name, and a null collection is left
     * out.
     */
    @Override
    public Map<String, String> properties() {
        final Map<String, String> props = new HashMap<>(super.properties());
        props.put(KEY_CONNECTION_NAME, connectionName());
        props.put(KEY_DATABASE_NAME, databaseName());
        props.put(KEY_FULL_DOCUMENT_LOOKUP, fullDocumentLookup().name());
        props.put(KEY_KEEP_ALIVE, keepAlive() + "");
        if (collectionName() != null) {
            props.put(KEY_COLLECTION_NAME, collectionName());
        }
        for (int i = 0; i < pipelines().size(); i++) {
            props.put(KEY_PIPELINE + i, pipelines().get(i));
        }
        return Collections.unmodifiableMap(props);
    }

    public static Builder builder() {
        return new AutoValue_MongoDbListenerEndpoint.Builder()
                .type(Type.MONGODB_LISTENER)
                .status(Status.UNRECOGNIZED)
                .modifiable(true)
                .enabled(true)
                .properties(Collections.emptyMap())
                .documentType("MongoDB Listener")
                .track(false)
                .fullDocumentLookup(FullDocument.DEFAULT)
                .keepAlive(true)
                .pipelines(Collections.emptyList());
    }

    @AutoValue.Builder
    public static abstract class Builder extends Endpoint.Builder<Builder, MongoDbListenerEndpoint> {

        public abstract Builder connectionName(String connectionName);

        public abstract Builder databaseName(String databaseName);

        public abstract Builder collectionName(String collectionName);

        public abstract Builder fullDocumentLookup(FullDocument fullDocumentLookup);

        public abstract Builder keepAlive(boolean keepAlive);

        public abstract Builder pipelines(List<String> pipelines);

        @Override
        public Builder properties(Map<String, String> props) {
            final String connectionName = props.get(KEY_CONNECTION_NAME);
            final String databaseName = props.get(KEY_DATABASE_NAME);
            final String collectionName = props.get(KEY_COLLECTION_NAME);
            final String fullDocumentLookup = props.get(KEY_FULL_DOCUMENT_LOOKUP);
            final String keepAlive = props.get(KEY_KEEP_ALIVE);

            // Set the retrieved values
            if (connectionName != null) {
                connectionName(connectionName);
            }
            if (databaseName != null) {
                databaseName(databaseName);
            }
            if (collectionName != null) {
                collectionName(collectionName);
            }
            // FullDocument.valueOf needs an exact constant name and throws
            // IllegalArgumentException otherwise, so "update_lookup" fails.
            if (fullDocumentLookup != null) {
                fullDocumentLookup(FullDocument.valueOf(fullDocumentLookup));
            }
            if (keepAlive != null) {
                keepAlive(Boolean.parseBoolean(keepAlive));
            }

            // Shorter keys first so that "pipeline10" follows "pipeline9"
            final List<String> pipelineKeys = props.keySet().stream()
                    .filter(k -> k.startsWith(KEY_PIPELINE))
                    .sorted(Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()))
                    .collect(Collectors.toList());
            // Any key that starts with "pipeline" is collected, so keys pipeline2, pipeline10 and
            // pipeline1 yield their values in the order pipeline1, pipeline2, pipeline10. When
            // there are no such keys, the builder keeps its current list, which builder() sets to
            // empty.
            if (!pipelineKeys.isEmpty()) {
                pipelines(pipelineKeys.stream().map(props::get).collect(Collectors.toList()));
            }
            return super.properties(props);
        }
    }

    /**
     * Stored in the property map by constant name, so renaming a constant stops older maps from
     * reading back.
     */
    public enum FullDocument {
        DEFAULT,
        UPDATE_LOOKUP
    }
}
