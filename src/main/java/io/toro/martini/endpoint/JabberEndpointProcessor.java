/*
 * Supplies the Jabber builder to ReifyingEndpointProcessor and claims only endpoints whose type is
 * JABBER.
 */
package io.toro.martini.endpoint;

public class JabberEndpointProcessor extends ReifyingEndpointProcessor<JabberEndpoint, JabberEndpoint.Builder> {
    @Override
    JabberEndpoint.Builder builder() {
        return JabberEndpoint.builder();
    }

    @Override
    public boolean supports(Endpoint endpoint) {
        return endpoint.type() == Endpoint.Type.JABBER;
    }
}
