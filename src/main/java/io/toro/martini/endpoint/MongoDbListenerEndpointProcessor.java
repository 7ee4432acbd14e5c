/*
 * Supplies the MongoDB listener builder to ReifyingEndpointProcessor and accepts only endpoints
 * whose type is MONGODB_LISTENER.
 */
package io.toro.martini.endpoint;

public class MongoDbListenerEndpointProcessor extends ReifyingEndpointProcessor<MongoDbListenerEndpoint, MongoDbListenerEndpoint.Builder> {
    @Override
    MongoDbListenerEndpoint.Builder builder() {
        return MongoDbListenerEndpoint.builder();
    }

    @Override
    public boolean supports(Endpoint endpoint) {
        return endpoint.type() == Endpoint.Type.MONGODB_LISTENER;
    }
}
