/*
 * Supplies KafkaListenerEndpoint.builder() to ReifyingEndpointProcessor and accepts only endpoints
 * whose type is KAFKA_LISTENER for processing.
 */
package io.toro.martini.endpoint;

public class KafkaListenerEndpointProcessor extends ReifyingEndpointProcessor<KafkaListenerEndpoint, KafkaListenerEndpoint.Builder> {
    @Override
    KafkaListenerEndpoint.Builder builder() {
        return KafkaListenerEndpoint.builder();
    }

    @Override
    public boolean supports(Endpoint endpoint) {
        return endpoint.type() == Endpoint.Type.KAFKA_LISTENER;
    }
}
