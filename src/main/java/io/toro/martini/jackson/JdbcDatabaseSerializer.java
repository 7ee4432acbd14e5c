/*
 * Writes a JdbcDatabase's settings as JSON fields by overriding serializeProperties of
 * DatabaseSerializer, using the same names JdbcDatabaseDeserializer reads. url, xa,
 * driverClassName and every numeric and boolean setting are always written. username, password,
 * testQuery, uniqueName and startupError are left out entirely when null, so reading the JSON back
 * leaves those builder fields unset.
 */
package io.toro.martini.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;

import io.toro.martini.database.JdbcDatabase;

import java.io.IOException;

final class JdbcDatabaseSerializer extends DatabaseSerializer<JdbcDatabase> {

	JdbcDatabaseSerializer() {
		// Registers JdbcDatabase with the base serializer as the type it handles.
		super(JdbcDatabase.class);
	}

	@Override
	void serializeProperties(
		final JdbcDatabase db,
		final JsonGenerator gen,
		final SerializerProvider provider
	) throws IOException {
		gen.writeStringField("url", db.url());
		gen.writeBooleanField("xa", db.xa());
		gen.writeStringField("driverClassName", db.driverClassName());
		// Skipping the key rather than writing null means the deserializer later finds no node for
		// it at all.
		if (db.username() != null) {
			gen.writeStringField("username", db.username());
		}
		if (db.password() != null) {
			gen.writeStringField("password", db.password());
		}
		gen.writeNumberField("acquireIncrement", db.acquireIncrement());
		gen.writeNumberField("acquisitionInterval", db.acquisitionInterval());
		gen.writeNumberField("acquisitionTimeout", db.acquisitionTimeout());
		gen.writeBooleanField("allowLocalTransactions", db.allowLocalTransactions());
		gen.writeBooleanField("applyTransactionTimeout", db.applyTransactionTimeout());
		gen.writeBooleanField("automaticEnlistingEnabled", db.automaticEnlistingEnabled());
		gen.writeBooleanField("deferConnectionRelease", db.deferConnectionRelease());
		gen.writeBooleanField("enableJdbc4ConnectionTest", db.enableJdbc4ConnectionTest());
		gen.writeBooleanField("ignoreRecoveryFailures", db.ignoreRecoveryFailures());
		// Written with toString and read back with IsolationLevel.valueOf, so a round trip works
		// only while toString returns the constant's name.
		gen.writeStringField("isolationLevel", db.isolationLevel().toString());
		gen.writeNumberField("maxIdleTime", db.maxIdleTime());
		gen.writeNumberField("minPoolSize", db.minPoolSize());
		gen.writeNumberField("maxPoolSize", db.maxPoolSize());
		gen.writeNumberField("preparedStatementCacheSize", db.preparedStatementCacheSize());
		gen.writeBooleanField("shareTransactionConnections", db.shareTransactionConnections());
		// Same null-means-absent rule as username and password.
		if (db.testQuery() != null) {
			gen.writeStringField("testQuery", db.testQuery());
		}
		gen.writeNumberField("twoPcOrderingPosition", db.twoPcOrderingPosition());
		// Same null-means-absent rule.
		if (db.uniqueName() != null) {
			gen.writeStringField("uniqueName", db.uniqueName());
		}
		gen.writeBooleanField("useTmJoin", db.useTmJoin());
		// Same null-means-absent rule. When present, this is the last field written, after all the
		// fixed settings.
		if (db.startupError() != null) {
			gen.writeStringField("startupError", db.startupError());
		}
	}
}
