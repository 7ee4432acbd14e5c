/*
 * Writes a Redis database's connection settings as JSON fields. The URI is always written and the
 * password only when set. When client options exist, they go into a nested clientOptions object:
 * the flags and queue size come first, then optional socketOptions, sslOptions, connectionOptions
 * and connectionPoolOptions objects, each written only when its getter returns non-null. Null
 * strings are left out rather than written as JSON null, so a reader must treat a missing key as
 * unset. Each writeObjectFieldStart is paired with a writeEndObject inside the same null check,
 * which keeps the nesting balanced whatever subset of options is present.
 */
package io.toro.martini.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;

import io.toro.martini.database.RedisDatabase;

import java.io.IOException;

final class RedisDatabaseSerializer extends DatabaseSerializer<RedisDatabase> {

  /**
   * Hands RedisDatabase.class to DatabaseSerializer, fixing the type this instance handles.
   */
  RedisDatabaseSerializer() {
    super(RedisDatabase.class);
  }

  /**
   * Writes only field name/value pairs and never opens or closes the enclosing object, so the
   * generator must already be inside an object when this runs; Jackson rejects field writes
   * anywhere else.
   */
  @Override
  void serializeProperties(
          RedisDatabase db,
          JsonGenerator gen,
          SerializerProvider provider) throws IOException {

    // The URI is written without a null check, so a null URI comes out as a JSON null value.
    gen.writeStringField("uri", db.uri());

    if (db.password() != null) {
      gen.writeStringField("password", db.password());
    }

    if (db.clientOptions() != null) {
      RedisDatabase.ClientOptions clientOptions = db.clientOptions();
      gen.writeObjectFieldStart("clientOptions");

      gen.writeBooleanField("pingBeforeActivateConnection",
              clientOptions.pingBeforeActivateConnection());
      // The flags and the request queue size are written without any check, so they appear even at
      // default values, unlike the optional nested sections below.
      gen.writeBooleanField("autoReconnect", clientOptions.autoReconnect());
      gen.writeBooleanField("cancelCommandsOnReconnectFailure",
              clientOptions.cancelCommandsOnReconnectFailure());
      gen.writeBooleanField("publishOnScheduler", clientOptions.publishOnScheduler());
      gen.writeBooleanField("suspendReconnectOnProtocolFailure",
              clientOptions.suspendReconnectOnProtocolFailure());
      gen.writeNumberField("requestQueueSize", clientOptions.requestQueueSize());

      // The JSON value is the text that toString() gives for the disconnected behavior.
      if (clientOptions.disconnectedBehavior() != null) {
        gen.writeStringField("disconnectedBehavior",
                clientOptions.disconnectedBehavior().toString());
      }

      if (clientOptions.socketOptions() != null) {
        io.toro.martini.database.RedisDatabase.SocketOptions socketOptions =
                clientOptions.socketOptions();
        gen.writeObjectFieldStart("socketOptions");

        gen.writeNumberField("connectTimeoutMillis", socketOptions.connectTimeoutMillis());
        gen.writeBooleanField("keepAlive", socketOptions.keepAlive());
        gen.writeBooleanField("tcpNoDelay", socketOptions.tcpNoDelay());

        gen.writeEndObject();
      }

      if (clientOptions.sslOptions() != null) {
        io.toro.martini.database.RedisDatabase.SslOptions sslOptions = clientOptions.sslOptions();
        gen.writeObjectFieldStart("sslOptions");

        gen.writeStringField("sslProvider", sslOptions.sslProvider().toString());

        // Each of the four keystore and truststore entries is optional and left out when null, so
        // an sslOptions object may hold only sslProvider and startTls.
        if (sslOptions.keystoreFile() != null) {
          gen.writeStringField("keystoreFile", sslOptions.keystoreFile());
        }

        if (sslOptions.keystorePassword() != null) {
          gen.writeStringField("keystorePassword", sslOptions.keystorePassword());
        }

        if (sslOptions.truststoreFile() != null) {
          gen.writeStringField("truststoreFile", sslOptions.truststoreFile());
        }

        if (sslOptions.truststorePassword() != null) {
          gen.writeStringField("truststorePassword", sslOptions.truststorePassword());
        }

        gen.writeBooleanField("startTls", sslOptions.startTls());

        gen.writeEndObject();
      }

      if (clientOptions.connectionOptions() != null) {
        RedisDatabase.ConnectionOptions connectionOptions = clientOptions.connectionOptions();
        gen.writeObjectFieldStart("connectionOptions");

        gen.writeBooleanField("autoFlushCommands", connectionOptions.autoFlushCommands());
        gen.writeNumberField("connectionTimeoutMillis", connectionOptions.connectionTimeoutMillis());

        gen.writeEndObject();
      }

      // Pool section order: counts, then the LIFO and fairness flags, wait and eviction timings,
      // the test flags, and last the optional eviction-policy and JMX names; the output follows
      // this order.
      if (clientOptions.connectionPoolOptions() != null) {
        io.toro.martini.database.RedisDatabase.ConnectionPoolOptions connectionPoolOptions =
                clientOptions.connectionPoolOptions();
        gen.writeObjectFieldStart("connectionPoolOptions");

        gen.writeNumberField("maxTotal", connectionPoolOptions.maxTotal());
        gen.writeNumberField("maxIdle", connectionPoolOptions.maxIdle());
        gen.writeNumberField("minIdle", connectionPoolOptions.minIdle());

        gen.writeBooleanField("lifo", connectionPoolOptions.lifo());
        gen.writeBooleanField("fairness", connectionPoolOptions.fairness());

        gen.writeNumberField("maxWaitMillis", connectionPoolOptions.maxWaitMillis());
        gen.writeNumberField("minEvictableIdleTimeMillis",
                connectionPoolOptions.minEvictableIdleTimeMillis());
        gen.writeNumberField("softMinEvictableIdleTimeMillis",
                connectionPoolOptions.softMinEvictableIdleTimeMillis());

        gen.writeNumberField("numTestsPerEvictionRun", connectionPoolOptions.numTestsPerEvictionRun());
        gen.writeNumberField("evictorShutdownTimeoutMillis",
                connectionPoolOptions.evictorShutdownTimeoutMillis());

        gen.writeBooleanField("testOnCreate", connectionPoolOptions.testOnCreate());
        gen.writeBooleanField("testOnBorrow", connectionPoolOptions.testOnBorrow());
        gen.writeBooleanField("testOnReturn", connectionPoolOptions.testOnReturn());
        gen.writeBooleanField("testWhileIdle", connectionPoolOptions.testWhileIdle());

        gen.writeNumberField("timeBetweenEvictionRunsMillis",
                connectionPoolOptions.timeBetweenEvictionRunsMillis());

        if (connectionPoolOptions.evictionPolicyClassName() != null) {
          gen.writeStringField("evictionPolicyClassName", connectionPoolOptions.evictionPolicyClassName());
        }

        gen.writeBooleanField("blockWhenExhausted", connectionPoolOptions.blockWhenExhausted());
        gen.writeBooleanField("jmxEnabled", connectionPoolOptions.jmxEnabled());

        if (connectionPoolOptions.jmxNameBase() != null) {
          gen.writeStringField("jmxNameBase", connectionPoolOptions.jmxNameBase());
        }

        if (connectionPoolOptions.jmxNamePrefix() != null) {
          gen.writeStringField("jmxNamePrefix", connectionPoolOptions.jmxNamePrefix());
        }

        gen.writeEndObject();
      }

      // Closes clientOptions. It sits inside the same null check as the opening call, so nothing
      // is closed when no client options were written.
      gen.writeEndObject();
    }
  }
}
