/*
 * Supplies the JMS listener builder to ReifyingEndpointProcessor and accepts only endpoints whose
 * type is JMS_LISTENER.
 */
package io.toro.martini.endpoint;

public class JmsListenerEndpointProcessor extends ReifyingEndpointProcessor<JmsListenerEndpoint, JmsListenerEndpoint.Builder> {
    @Override
    JmsListenerEndpoint.Builder builder() {
        return JmsListenerEndpoint.builder();
    }

    @Override
    public boolean supports(Endpoint endpoint) {
        return endpoint.type() == Endpoint.Type.JMS_LISTENER;
    }
}
