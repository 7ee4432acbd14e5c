/*
 * Holds the settings of an XMPP/Jabber endpoint as an immutable AutoValue object and converts them
 * to and from a flat string map. builder() seeds defaults, the Builder's properties(Map) overlays
 * any keys present in a map, and build() rejects a result whose type is not JABBER. properties()
 * on the built object writes every setting back under the same KEY_ constants, so the writer and
 * the reader must stay in step when a key is added or renamed. The three durations are stored as
 * milliseconds, and the TimeUnit overloads convert on the way in and out.
 */
package io.toro.martini.endpoint;

import com.google.auto.value.AutoValue;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * Defines a XMPP/Jabber Endpoint.
 */
@AutoValue
public abstract class JabberEndpoint extends Endpoint {
    /**
     * Map keys shared by properties() and Builder.properties(Map). A key changed in only one of
     * them makes that setting fall back to its builder default when a map is read back.
     * allowEmptyUsername() is stored under allowEmptyOrNullUsernames, not under its own name.
     */
    private static final String KEY_COMPRESSION_ENABLED = "compressionEnabled";
    private static final String KEY_REPLY_SERVICE_RESPONSE = "replyServiceResponse";
    private static final String KEY_USE_OBJECT_CONVERTER = "useObjectConverter";
    private static final String KEY_ALLOW_EMPTY_USERNAMES = "allowEmptyOrNullUsernames";
    private static final String KEY_ALLOW_RECONNECTION = "allowReconnection";
    private static final String KEY_RESOURCE_NAME = "resourceName";
    private static final String KEY_PING_INTERVAL = "pingInterval";
    private static final String KEY_CONNECT_TIMEOUT = "connectTimeout";
    private static final String KEY_HOST = "host";
    private static final String KEY_PORT = "port";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_KEYSTORE_PATH = "keystorePath";
    private static final String KEY_KEYSTORE_TYPE = "keystoreType";
    private static final String KEY_PKCS11_LIBRARY = "pkcs11Library";
    private static final String KEY_SECURITY_MODE = "securityMode";
    private static final String KEY_SERVICE_NAME = "serviceName";
    private static final String KEY_SEND_PRESENCE = "sendPresence";
    private static final String KEY_PACKET_REPLY_TIMEOUT = "packetReplyTimeout";
    private static final String KEY_PACKAGE_NAME = "packageName";
    /**
     * Storage unit for pingInterval, connectTimeout and packetReplyTimeout. The raw long setters
     * and getters take and return milliseconds, and each TimeUnit overload converts through this
     * constant.
     */
    private static final TimeUnit DEFAULT_TIME_UNIT = TimeUnit.MILLISECONDS;

    public static Builder builder() {
        // Starts with Jabber defaults. Timeouts go through the raw setters, so they are
        // milliseconds: connectTimeout 50000 is 50 s and packetReplyTimeout 10000 is 10 s. The ping
        // interval is 20 s.
        return new AutoValue_JabberEndpoint.Builder()
                .type(Type.JABBER)
                .status(Status.UNRECOGNIZED)
                .modifiable(true)
                .enabled(true)
                .username("")
                .securityMode(SecurityMode.DEFAULT)
                .sendPresence(false)
                .allowReconnection(true)
                .replyWithServiceResponse(false)
                .useObjectConverterOnServiceResponse(false)
                .port(5222)
                .pingInterval(20, TimeUnit.SECONDS)
                .connectTimeout(50000)
                .packetReplyTimeout(10000)
                .enableCompression(false)
                .allowEmptyUsername(true)
                .properties(Collections.emptyMap())
                .documentType("Jabber")
                .track(false);
    }

    /**
     * Returns a builder prefilled with this endpoint's values, so a caller can change one field
     * and build a new instance.
     */
    public abstract Builder toBuilder();

    /**
     * @return the keystore file path
     */
    @Nullable
    public abstract String keystorePath();

    /**
     * @return the keystore type
     */
    @Nullable
    public abstract String keystoreType();

    /**
     * @return the pkcs11 library path
     */
    @Nullable
    public abstract String pkcs11Library();

    /**
     * @return the method used to secure this Jabber connection
     */
    @Nullable
    public abstract SecurityMode securityMode();

    /**
     * @return the name of the service provided by this Jabber endpoint.
     */
    @Nullable
    public abstract String serviceName();

    /**
     * @return whether to notify other entities of some presence events
     */
    public abstract boolean sendPresence();

    /**
     * @return whether compression is enabled
     */
    public abstract boolean enableCompression();

    /**
     * @return whether the object converter is used on the ServiceResponse
     */
    public abstract boolean useObjectConverterOnServiceResponse();

    /**
     * @return true if send back a ServiceResponse
     */
    public abstract boolean replyWithServiceResponse();

    /**
     * @return whether empty or null usernames should be supported
     */
    public abstract boolean allowEmptyUsername();

    /**
     * @return whether automatic reconnection operations should be made
     */
    public abstract boolean allowReconnection();

    /**
     * @return the xmpp host
     */
    @Nullable
    public abstract String host();

    /**
     * @return the xmpp port
     */
    public abstract int port();

    /**
     * @return the xmpp username
     */
    @Nullable
    public abstract String username();

    /**
     * @return the xmpp password
     */
    @Nullable
    public abstract String password();

    /**
     * @return the xmpp resource name
     */
    @Nullable
    public abstract String resourceName();

    /**
     * @return the ping interval
     */
    public abstract long pingInterval();

    /**
     * @param unit time unit
     * @return the ping interval
     */
    public long pingInterval(TimeUnit unit) {
        // TimeUnit.convert truncates toward zero, so a 1500 ms interval reads as 1 in SECONDS; the
        // two timeout getters below behave the same way.
        return unit.convert(pingInterval(), DEFAULT_TIME_UNIT);
    }

    /**
     * @return the connection timeout
     */
    public abstract long connectTimeout();

    /**
     * @param unit the time unit
     * @return the connection timeout
     */
    public long connectTimeout(TimeUnit unit) {
        return unit.convert(connectTimeout(), DEFAULT_TIME_UNIT);
    }

    /**
     * @return the default packet reply timeout.
     */
    public abstract long packetReplyTimeout();

    /**
     * @param unit the time unit
     * @return the packet reply timeout.
     */
    public long packetReplyTimeout(TimeUnit unit) {
        return unit.convert(packetReplyTimeout(), DEFAULT_TIME_UNIT);
    }

    /**
     * Starts from the parent's map and adds every Jabber setting, overwriting any parent entry
     * with the same key. Nullable fields such as host or password are stored as null values, which
     * HashMap accepts. The ping interval is written in whole seconds while the two timeouts stay
     * in milliseconds, which matches how Builder.properties reads them back: 20000 ms becomes
     * "20", and the reader turns that back into 20000 ms. A sub-second part is lost, so 2500 ms is
     * written as "2" and reads back as 2000 ms.
     */
    @Override
    public Map<String, String> properties() {
        final Map<String, String> props = new HashMap<>(super.properties());
        props.put(KEY_CONNECT_TIMEOUT, String.valueOf(connectTimeout()));
        props.put(KEY_HOST, host());
        props.put(KEY_KEYSTORE_PATH, keystorePath());
        props.put(KEY_KEYSTORE_TYPE, keystoreType());
        props.put(KEY_PACKET_REPLY_TIMEOUT, String.valueOf(packetReplyTimeout()));
        props.put(KEY_PASSWORD, password());
        props.put(KEY_PING_INTERVAL, String.valueOf(pingInterval(TimeUnit.SECONDS)));
        props.put(KEY_PKCS11_LIBRARY, pkcs11Library());
        props.put(KEY_PORT, String.valueOf(port()));
        // A null mode is written as "null" and DEFAULT as the empty string, and
        // SecurityMode.fromKey maps both back to DEFAULT.
        props.put(KEY_SECURITY_MODE, String.valueOf(securityMode()));
        props.put(KEY_SERVICE_NAME, serviceName());
        props.put(KEY_USERNAME, username());
        props.put(KEY_COMPRESSION_ENABLED, String.valueOf(enableCompression()));
        props.put(KEY_REPLY_SERVICE_RESPONSE, String.valueOf(replyWithServiceResponse()));
        props.put(KEY_USE_OBJECT_CONVERTER, String.valueOf(useObjectConverterOnServiceResponse()));
        props.put(KEY_ALLOW_EMPTY_USERNAMES, String.valueOf(allowEmptyUsername()));
        props.put(KEY_RESOURCE_NAME, resourceName());
        props.put(KEY_PACKAGE_NAME, packageName());
        props.put(KEY_ALLOW_RECONNECTION, String.valueOf(allowReconnection()));
        props.put(KEY_SEND_PRESENCE, String.valueOf(sendPresence()));
        // The result is a read-only view of a fresh copy, so callers cannot alter it, and later
        // changes to the parent's map do not show through.
        return Collections.unmodifiableMap(props);
    }

    /**
     * The generated AutoValue class implements the abstract setters. The concrete methods here
     * only convert units or parse strings before calling them.
     */
    @AutoValue.Builder
    public static abstract class Builder extends Endpoint.Builder<Builder, JabberEndpoint> {

        public abstract Builder keystorePath(String keystorePath);

        public abstract Builder keystoreType(String type);

        public abstract Builder pkcs11Library(String library);

        public abstract Builder serviceName(String serviceName);

        public abstract Builder securityMode(SecurityMode securityMode);

        public abstract Builder sendPresence(boolean sendPresence);

        public abstract Builder enableCompression(boolean enableCompression);

        public abstract Builder useObjectConverterOnServiceResponse(boolean useObjectConverter);

        public abstract Builder replyWithServiceResponse(boolean replyWithServiceResponse);

        public abstract Builder allowEmptyUsername(boolean allowEmptyUsername);

        public abstract Builder allowReconnection(boolean allowReconnect);

        public abstract Builder host(String host);

        public abstract Builder port(int port);

        public abstract Builder username(String username);

        public abstract Builder password(String password);

        public abstract Builder resourceName(String name);

        public abstract Builder pingInterval(long pingInterval);

        /**
         * Converts to milliseconds before storing, so (20, SECONDS) stores 20000. TimeUnit.convert
         * saturates at Long.MAX_VALUE instead of overflowing.
         */
        public Builder pingInterval(long interval, TimeUnit unit) {
            return pingInterval(DEFAULT_TIME_UNIT.convert(interval, unit));
        }

        public abstract Builder connectTimeout(long connectTimeout);

        /**
         * Uses the same conversion as pingInterval(long, TimeUnit), so (50, SECONDS) stores 50000,
         * the builder() default.
         */
        public Builder connectTimeout(long timeout, TimeUnit unit) {
            return connectTimeout(DEFAULT_TIME_UNIT.convert(timeout, unit));
        }

        public abstract Builder packetReplyTimeout(long packetReplyTimeout);

        /**
         * (10, SECONDS) stores 10000, the builder() default.
         */
        public Builder packetReplyTimeout(long timeout, TimeUnit unit) {
            return packetReplyTimeout(DEFAULT_TIME_UNIT.convert(timeout, unit));
        }

        /**
         * Overlays values from a string map onto this builder. A key that is absent or maps to
         * null leaves the current value alone, so defaults from builder() or values from
         * toBuilder() survive. Numeric values go through Long.parseLong or Integer.parseInt and
         * throw NumberFormatException on malformed text. Boolean values use Boolean.parseBoolean,
         * so only a case-insensitive "true" yields true, and any other text, such as "yes", yields
         * false.
         */
        @Override
        public Builder properties(Map<String, String> props) {
            final String connectTimeout = props.get(KEY_CONNECT_TIMEOUT);
            final String host = props.get(KEY_HOST);
            final String keystorePath = props.get(KEY_KEYSTORE_PATH);
            final String keystoreType = props.get(KEY_KEYSTORE_TYPE);
            final String packetReplyTimeout = props.get(KEY_PACKET_REPLY_TIMEOUT);
            final String password = props.get(KEY_PASSWORD);
            final String pingInterval = props.get(KEY_PING_INTERVAL);
            final String pkcs11Library = props.get(KEY_PKCS11_LIBRARY);
            final String port = props.get(KEY_PORT);
            final String serviceName = props.get(KEY_SERVICE_NAME);
            final String username = props.get(KEY_USERNAME);
            final String compressionEnabled = props.get(KEY_COMPRESSION_ENABLED);
            final String replyServiceResponse = props.get(KEY_REPLY_SERVICE_RESPONSE);
            final String useObjectConverter = props.get(KEY_USE_OBJECT_CONVERTER);
            final String allowEmptyOrNullUsernames = props.get(KEY_ALLOW_EMPTY_USERNAMES);
            final String resourceName = props.get(KEY_RESOURCE_NAME);
            final String packageName = props.get(KEY_PACKAGE_NAME);
            final String securityMode = props.get(KEY_SECURITY_MODE);
            final String allowReconnection = props.get(KEY_ALLOW_RECONNECTION);
            final String sendPresence = props.get(KEY_SEND_PRESENCE);

            // Set the retrieved values
            if (connectTimeout != null) {
                // Read as raw milliseconds, the same unit that properties() writes.
                connectTimeout(Long.parseLong(connectTimeout));
            }
            if (host != null) {
                host(host);
            }
            if (keystorePath != null) {
                keystorePath(keystorePath);
            }
            if (keystoreType != null) {
                keystoreType(keystoreType);
            }
            if (packetReplyTimeout != null) {
                packetReplyTimeout(Long.parseLong(packetReplyTimeout));
            }
            if (password != null) {
                password(password);
            }
            if (pingInterval != null) {
                // Read as seconds because properties() writes pingInterval(TimeUnit.SECONDS), so
                // "20" becomes 20000 ms.
                pingInterval(Long.parseLong(pingInterval), TimeUnit.SECONDS);
            }
            if (pkcs11Library != null) {
                pkcs11Library(pkcs11Library);
            }
            if (port != null) {
                port(Integer.parseInt(port));
            }
            if (securityMode != null) {
                // Unrecognized text, including "null" or "", yields DEFAULT instead of failing.
                securityMode(SecurityMode.fromKey(securityMode));
            }
            if (serviceName != null) {
                serviceName(serviceName);
            }
            if (username != null) {
                username(username);
            }

            if (compressionEnabled != null) {
                enableCompression(Boolean.parseBoolean(compressionEnabled));
            }
            if (replyServiceResponse != null) {
                replyWithServiceResponse(Boolean.parseBoolean(replyServiceResponse));
            }
            if (useObjectConverter != null) {
                useObjectConverterOnServiceResponse(Boolean.parseBoolean(useObjectConverter));
            }
            if (allowEmptyOrNullUsernames != null) {
                allowEmptyUsername(Boolean.parseBoolean(allowEmptyOrNullUsernames));
            }
            if (resourceName != null) {
                resourceName(resourceName);
            }
            if (packageName != null) {
                packageName(packageName);
            }
            if (allowReconnection != null) {
                allowReconnection(Boolean.parseBoolean(allowReconnection));
            }
            if (sendPresence != null) {
                sendPresence(Boolean.parseBoolean(sendPresence));
            }
            // The whole map, Jabber keys included, is then passed to the parent builder's
            // properties(Map), and its return value is returned.
            return super.properties(props);
        }

        @Override
        abstract JabberEndpoint autoBuild();

        /**
         * Builds through the parent, then requires type JABBER. If type(...) changed the type
         * after builder(), this throws IllegalArgumentException with "expecting type jabber".
         */
        @Override
        public JabberEndpoint build() {
            final JabberEndpoint ep = super.build();
            Preconditions.checkArgument(ep.type() == Type.JABBER, "expecting type jabber");
            return ep;
        }
    }

    /**
     * Defined the Jabber security mode.
     */
    public enum SecurityMode {
        /**
         * Each constant carries the key used in the property map. toString() returns that key, and
         * properties() writes it through String.valueOf.
         */
        DEFAULT(""),
        REQUIRED("required"),
        IF_POSSIBLE("ifpossible"),
        DISABLED("disabled");
        private final String key;

        SecurityMode(String key) {
            this.key = key;
        }

        /**
         * Searches the four constants in order for an exact, case-sensitive key match. A null key
         * or any unmatched key returns DEFAULT, so "Required" gives DEFAULT, not REQUIRED.
         */
        public static SecurityMode fromKey(String key) {
            for (SecurityMode type : SecurityMode.values()) {
                if (type.key.equals(key)) {
                    return type;
                }
            }
            return DEFAULT;
        }

        @Override
        public String toString() {
            return key;
        }
    }
}
