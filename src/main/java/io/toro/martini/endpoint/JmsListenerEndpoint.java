/*
 * Holds a JMS listener endpoint's subscription settings as an immutable AutoValue object and
 * converts them to and from a flat string map. The destination can be set as a Destination, as a
 * qualified name string, or as a separate name and type that build() combines; destinationName()
 * and destinationType() read back from that single Destination. Builder.properties(Map) overlays
 * map entries onto the defaults from builder(). build() forces SESSION_TRANSACTED when transacted
 * is true and requires type JMS_LISTENER and a non-null destination.
 */
package io.toro.martini.endpoint;

import com.google.auto.value.AutoValue;
import com.google.common.base.Preconditions;

import io.toro.martini.broker.AcknowledgementMode;
import io.toro.martini.broker.Destination;
import io.toro.martini.broker.JmsDestination;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Defines the properties of an Endpoint of type JMS-listener.
 * A JMS-listener Endpoint will listen for new messages over a specific JMS destination.
 */
@AutoValue
public abstract class JmsListenerEndpoint extends Endpoint {
    /**
     * Map keys shared by properties() and Builder.properties(Map). The acknowledgement mode is
     * stored under "acknowledgement".
     */
    private static final String KEY_DESTINATION_NAME = "destinationName";
    private static final String KEY_DESTINATION_TYPE = "destinationType";
    private static final String KEY_TRANSACTED = "transacted";
    private static final String KEY_DURABLE = "durable";
    private static final String KEY_CONCURRENT_CONSUMERS = "concurrentConsumers";
    private static final String KEY_MAX_CONCURRENT_CONSUMERS = "maxConcurrentConsumers";
    private static final String KEY_ACKNOWLEDGEMENT_MODE = "acknowledgement";
    private static final String KEY_MESSAGE_SELECTOR = "messageSelector";

    /**
     * concurrentConsumers and maxConcurrentConsumers both default to 1. destination has no default
     * and must be set before build().
     */
    public static Builder builder() {
        return new AutoValue_JmsListenerEndpoint.Builder()
                .type(Type.JMS_LISTENER)
                .status(Status.UNRECOGNIZED)
                .modifiable(true)
                .enabled(true)
                .transacted(false)
                .concurrentConsumers(1)
                .maxConcurrentConsumers(1)
                .durable(false)
                .acknowledgementMode(AcknowledgementMode.AUTO_ACKNOWLEDGE)
                .properties(Collections.emptyMap())
                .documentType("JMS")
                .track(false);
    }

    public abstract Builder toBuilder();

    public abstract Destination destination();

    /**
     * @return the destination name from which to subscribe for new messages
     */
    public String destinationName() {
        return destination().name();
    }

    /**
     * @return the type of destination for the JMS broker
     */
    public JmsDestination.Type destinationType() {
        return destination().type();
    }

    /**
     * @return whether this Endpoint should create transacted JMS sessions for new messages
     */
    public abstract boolean transacted();

    /**
     * @return whether this Endpoint uses durable subscriptions
     */
    public abstract boolean durable();

    /**
     * @return the number of consumers for concurrent operations
     */
    public abstract int concurrentConsumers();

    /**
     * @return the maximum number of consumers for concurrent operations
     */
    public abstract int maxConcurrentConsumers();

    /**
     * @return the type of acknowledgement done when a message has been consumed
     */
    public abstract AcknowledgementMode acknowledgementMode();

    /**
     * @return the message selector to filter out consumed messages
     */
    @Nullable
    public abstract String messageSelector();

    /**
     * Starts from the parent's entries and appends the JMS keys, and LinkedHashMap keeps that
     * insertion order. The destination type is written with getKey() so
     * JmsDestination.Type.fromKey can read it back, and the acknowledgement mode is written as its
     * asInt() number. A null message selector is left out rather than stored, so reading the map
     * back keeps whatever selector the builder already has.
     */
    @Override
    public Map<String, String> properties() {
        final Map<String, String> props = new LinkedHashMap<>(super.properties());
        props.put(KEY_DESTINATION_NAME, destination().name());
        props.put(KEY_DESTINATION_TYPE, destination().type().getKey());
        props.put(KEY_TRANSACTED, transacted() + "");
        props.put(KEY_CONCURRENT_CONSUMERS, concurrentConsumers() + "");
        props.put(KEY_MAX_CONCURRENT_CONSUMERS, maxConcurrentConsumers() + "");
        props.put(KEY_DURABLE, durable() + "");
        props.put(KEY_ACKNOWLEDGEMENT_MODE, acknowledgementMode().asInt() + "");
        if (messageSelector() != null) {
            props.put(KEY_MESSAGE_SELECTOR, messageSelector());
        }
        return Collections.unmodifiableMap(props);
    }

    @AutoValue.Builder
    public static abstract class Builder extends Endpoint.Builder<Builder, JmsListenerEndpoint> {
        /**
         * Name and type are held separately here, set either by the setters below or by
         * properties(Map). build() turns them into the destination only when both are non-null.
         */
        private String destinationName;
        private JmsDestination.Type destinationType;

        public Builder destinationName(String destinationName) {
            this.destinationName = destinationName;
            return this;
        }

        public Builder destinationType(JmsDestination.Type destinationType) {
            this.destinationType = destinationType;
            return this;
        }

        public abstract Builder destination(Destination destination);

        /**
         * Set the destination from its qualified name.
         *
         * @param qualifiedDestinationName the qualified destination name
         * @return self
         */
        public Builder destination(String qualifiedDestinationName) {
            destination(Destination.create(qualifiedDestinationName));
            return this;
        }

        public abstract Builder durable(boolean durable);

        public abstract Builder transacted(boolean transacted);

        /**
         * Builder getter read by build(). builder() sets transacted to false, so it always has a
         * value by then.
         */
        abstract boolean transacted();

        public abstract Builder concurrentConsumers(int concurrentConsumers);

        public abstract Builder maxConcurrentConsumers(int maxConcurrentConsumers);

        public abstract Builder acknowledgementMode(AcknowledgementMode acknowledgementMode);

        public abstract Builder messageSelector(String messageSelector);

        /**
         * Overlays present, non-null entries, and absent keys keep the builder's current values.
         * The destination name and type go only to the private fields, so a map carrying just one
         * of them sets no destination. Boolean.parseBoolean treats any text other than "true" as
         * false, and Integer.parseInt throws NumberFormatException on non-numeric counts. The full
         * map is then passed to the parent builder.
         */
        @Override
        public Builder properties(Map<String, String> props) {
            final String destinationName = props.get(KEY_DESTINATION_NAME);
            final String transacted = props.get(KEY_TRANSACTED);
            final String durable = props.get(KEY_DURABLE);
            final String messageSelector = props.get(KEY_MESSAGE_SELECTOR);
            final String acknowledgement = props.get(KEY_ACKNOWLEDGEMENT_MODE);
            final String destinationType = props.get(KEY_DESTINATION_TYPE);
            final String concurrentConsumers = props.get(KEY_CONCURRENT_CONSUMERS);
            final String maxConcurrentConsumers = props.get(KEY_MAX_CONCURRENT_CONSUMERS);
            if (destinationName != null) {
                destinationName(destinationName);
            }
            if (destinationType != null) {
                destinationType(JmsDestination.Type.fromKey(destinationType));
            }
            if (transacted != null) {
                transacted(Boolean.parseBoolean(transacted));
            }
            if (durable != null) {
                durable(Boolean.parseBoolean(durable));
            }
            if (acknowledgement != null) {
                acknowledgementMode(AcknowledgementMode.from(acknowledgement));
            }
            if (messageSelector != null) {
                messageSelector(messageSelector);
            }
            if (concurrentConsumers != null) {
                concurrentConsumers(Integer.parseInt(concurrentConsumers));
            }
            if (maxConcurrentConsumers != null) {
                maxConcurrentConsumers(Integer.parseInt(maxConcurrentConsumers));
            }
            return super.properties(props);
        }

        @Override
        abstract JmsListenerEndpoint autoBuild();

        /**
         * The destination is assembled from name and type before the parent build runs, so a
         * destination given only by map keys is present in the built object. When transacted is
         * true, the acknowledgement mode becomes SESSION_TRANSACTED whatever was set, including
         * the AUTO_ACKNOWLEDGE default.
         */
        @Override
        public JmsListenerEndpoint build() {
            if (destinationType != null && destinationName != null) {
                destination(Destination.create(destinationType, destinationName));
            }
            if (transacted()) {
                acknowledgementMode(AcknowledgementMode.SESSION_TRANSACTED);
            }
            final JmsListenerEndpoint endpoint = super.build();
            // Throws IllegalArgumentException if the type was changed away from JMS_LISTENER or if
            // neither route set a destination.
            Preconditions.checkArgument(endpoint.type() == Type.JMS_LISTENER, "expecting type jms-listener");
            Preconditions.checkArgument(endpoint.destination() != null, "null destination");
            return endpoint;
        }
    }
}
