/*
 * Reads a JSON object into a JdbcDatabase by overriding the DatabaseDeserializer hooks.
 * createBuilder supplies a fresh JdbcDatabase.Builder, and deserialize copies each known JSON
 * property onto that builder. It then finishes through build, which subclasses may override. The
 * property names match the ones JdbcDatabaseSerializer writes, so a written object can be read
 * back field for field.
 */
package io.toro.martini.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import io.toro.martini.database.JdbcDatabase;

public class JdbcDatabaseDeserializer extends DatabaseDeserializer<JdbcDatabase.Builder, JdbcDatabase> {
	/**
	 * Protected, so only this package or a subclass can create it. The JdbcDatabase.class passed
	 * up tells the base class which type this deserializer produces.
	 */
	protected JdbcDatabaseDeserializer() {
		super(JdbcDatabase.class);
	}

	@Override
	JdbcDatabase.Builder createBuilder() {
		// Returns a new builder each time, so values from one parsed object never leak into the
		// next.
		return JdbcDatabase.builder();
	}

	@Override
	JdbcDatabase deserialize(JdbcDatabase.Builder builder, JsonNode node, JsonParser parser) {
		// Jackson's get returns Java null for an absent key, and that possibly-null node is what
		// setIfNotNull receives for each property. Unknown keys in the object are never looked at.
		setIfNotNull(node.get("url"), n -> builder.url(n.asText()));
		// asBoolean yields true for a JSON true, for the text "true" and for a non-zero number,
		// and false for anything else.
		setIfNotNull(node.get("xa"), n -> builder.xa(n.asBoolean()));
		setIfNotNull(node.get("driverClassName"), n -> builder.driverClassName(n.asText()));
		setIfNotNull(node.get("username"), n -> builder.username(n.asText()));
		setIfNotNull(node.get("password"), n -> builder.password(n.asText()));
		// asInt and asLong coerce numeric text and give 0 when the value cannot be converted, so
		// "acquireIncrement": "abc" sets 0 rather than failing.
		setIfNotNull(node.get("acquireIncrement"), n -> builder.acquireIncrement(n.asInt()));
		setIfNotNull(node.get("acquisitionInterval"), n -> builder.acquisitionInterval(n.asLong()));
		setIfNotNull(node.get("acquisitionTimeout"), n -> builder.acquisitionTimeout(n.asLong()));
		setIfNotNull(node.get("allowLocalTransactions"), n -> builder.allowLocalTransactions(n.asBoolean()));
		setIfNotNull(node.get("applyTransactionTimeout"), n -> builder.applyTransactionTimeout(n.asBoolean()));
		setIfNotNull(node.get("automaticEnlistingEnabled"), n -> builder.automaticEnlistingEnabled(n.asBoolean()));
		setIfNotNull(node.get("deferConnectionRelease"), n -> builder.deferConnectionRelease(n.asBoolean()));
		setIfNotNull(node.get("enableJdbc4ConnectionTest"), n -> builder.enableJdbc4ConnectionTest(n.asBoolean()));
		setIfNotNull(node.get("ignoreRecoveryFailures"), n -> builder.ignoreRecoveryFailures(n.asBoolean()));
		// Enum.valueOf needs the exact, case-sensitive constant name and throws
		// IllegalArgumentException for any other text. That exception aborts the whole object.
		setIfNotNull(node.get("isolationLevel"), n -> builder.isolationLevel(JdbcDatabase.IsolationLevel.valueOf(n.asText())));
		setIfNotNull(node.get("maxIdleTime"), n -> builder.maxIdleTime(n.asLong()));
		setIfNotNull(node.get("minPoolSize"), n -> builder.minPoolSize(n.asInt()));
		setIfNotNull(node.get("maxPoolSize"), n -> builder.maxPoolSize(n.asInt()));
		setIfNotNull(node.get("preparedStatementCacheSize"), n -> builder.preparedStatementCacheSize(n.asInt()));
		setIfNotNull(node.get("shareTransactionConnections"), n -> builder.shareTransactionConnections(n.asBoolean()));
		setIfNotNull(node.get("testQuery"), n -> builder.testQuery(n.asText()));
		setIfNotNull(node.get("twoPcOrderingPosition"), n -> builder.twoPcOrderingPosition(n.asInt()));
		setIfNotNull(node.get("uniqueName"), n -> builder.uniqueName(n.asText()));
		setIfNotNull(node.get("useTmJoin"), n -> builder.useTmJoin(n.asBoolean()));
		setIfNotNull(node.get("startupError"), n -> builder.startupError(n.asText()));
		return build(builder);
	}

	/**
	 * deserialize always ends here, so a subclass can change how the filled builder becomes a
	 * JdbcDatabase without repeating the field mapping.
	 */
	protected JdbcDatabase build(JdbcDatabase.Builder builder) {
		return builder.build();
	}
}
