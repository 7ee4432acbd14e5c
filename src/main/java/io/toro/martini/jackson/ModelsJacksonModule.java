/*
 * A Jackson SimpleModule that gathers this package's custom serializers, deserializers and mix-in
 * annotations for the endpoint, database, event, package, monitor and throttling model types, so
 * registering one module on an ObjectMapper configures them all. A static initializer works out
 * the module version once, trying a properties resource first, then the package manifest, then
 * "0.0.0", and parses it as a semantic version. The constructor then makes one registration per
 * type. Endpoint types share EndpointImplMixin, and the concrete database types share
 * DatabaseImplMixIn.
 */
package io.toro.martini.jackson;

import com.fasterxml.jackson.databind.module.SimpleModule;
import com.github.zafarkhaja.semver.Version;

import io.toro.martini.database.CassandraDatabase;
import io.toro.martini.database.Database;
import io.toro.martini.database.DatabaseImpl;
import io.toro.martini.database.JdbcDatabase;
import io.toro.martini.database.MongoDbDatabase;
import io.toro.martini.database.RedisDatabase;
import io.toro.martini.database.mongodb.QueryConfiguration;
import io.toro.martini.endpoint.DirectoryWatcherEndpoint;
import io.toro.martini.endpoint.EmailEndpoint;
import io.toro.martini.endpoint.Endpoint;
import io.toro.martini.endpoint.EndpointImpl;
import io.toro.martini.endpoint.FtpClientEndpoint;
import io.toro.martini.endpoint.FtpServerEndpoint;
import io.toro.martini.endpoint.JabberEndpoint;
import io.toro.martini.endpoint.JmsListenerEndpoint;
import io.toro.martini.endpoint.KafkaListenerEndpoint;
import io.toro.martini.endpoint.MongoDbListenerEndpoint;
import io.toro.martini.endpoint.RssEndpoint;
import io.toro.martini.endpoint.SchedulerEndpoint;
import io.toro.martini.endpoint.TrackerResubmitEndpoint;
import io.toro.martini.endpoint.UrlAliasEndpoint;
import io.toro.martini.event.ExceptionMessage;
import io.toro.martini.ipackage.PackageDependency;
import io.toro.martini.monitor.AbstractRuleMetadataQuery;
import io.toro.martini.monitor.EndpointFilterRuleMetadata;
import io.toro.martini.monitor.EndpointFilterRuleMetadataQuery;
import io.toro.martini.monitor.EndpointInvokeDocument;
import io.toro.martini.monitor.EndpointInvokeDocumentQuery;
import io.toro.martini.monitor.FilterRuleMetadataQuery;
import io.toro.martini.monitor.GenericFilterMetadata;
import io.toro.martini.monitor.HttpFilterRuleMetadata;
import io.toro.martini.monitor.HttpFilterRuleMetadataQuery;
import io.toro.martini.monitor.HttpInvokeDocument;
import io.toro.martini.monitor.HttpInvokeDocumentQuery;
import io.toro.martini.monitor.InvokeDocument;
import io.toro.martini.monitor.InvokeDocumentQuery;
import io.toro.martini.monitor.MonitorRuleMetadata;
import io.toro.martini.monitor.MonitorRuleMetadataQuery;
import io.toro.martini.monitor.Range;
import io.toro.martini.monitor.Term;
import io.toro.martini.throttling.CalendarInvocationRule;
import io.toro.martini.throttling.CalendarInvocationRuleQuery;
import io.toro.martini.throttling.ChronoPeriodDuration;
import io.toro.martini.throttling.InvocationRuleQuery;
import io.toro.martini.throttling.RollingInvocationRule;
import io.toro.martini.throttling.RollingInvocationRuleQuery;
import io.toro.martini.throttling.ThrottlingRuleMetadata;
import io.toro.martini.throttling.ThrottlingRuleMetadataQuery;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class ModelsJacksonModule extends SimpleModule {
	/**
	 * Assigned once by the static block. Class initialization finishes before any constructor
	 * runs, so super(..., VERSION) never sees it unset.
	 */
	private static com.fasterxml.jackson.core.Version VERSION;

	static {
		// null marks "not found yet" for each value, and the fallbacks below test for it.
		String version = null;
		String groupId = null;
		String artifactId = null;
		Properties properties = new Properties();
		// The leading slash resolves the resource from the classpath root, and getResourceAsStream
		// returns null when it is absent. An IOException while loading is swallowed, so version
		// falls through to the fallbacks below.
		try (InputStream is = ModelsJacksonModule.class.getResourceAsStream("/io.toro.martini.models.properties")) {
			if (is != null) {
				properties.load(is);
				version = properties.getProperty("version");
				groupId = properties.getProperty("groupId");
				artifactId = properties.getProperty("artifactId");
			}
		} catch (IOException ignored) {
		} 
		// Falls back to the JAR manifest: Implementation-Version first, then
		// Specification-Version. getPackage can return null, hence the check.
		if (version == null) {
			Package thePackage = ModelsJacksonModule.class.getPackage();
			if (thePackage != null) {
				version = thePackage.getImplementationVersion();
				if (version == null) {
					version = thePackage.getSpecificationVersion();
				}
			}
		}
		// Last resort, so Version.valueOf always receives a non-null string.
		if (version == null) {
			version = "0.0.0";
		}
		// valueOf throws on text that is not full semver, such as "1.2". Because this runs in a
		// static initializer, that failure surfaces as ExceptionInInitializerError and the class
		// becomes unusable.
		final Version semver = Version.valueOf(version);
		// For "1.4.2+build.7" this gives major 1, minor 2's predecessor 4, patch 2, and "build.7"
		// in Jackson's snapshot-info slot. A pre-release tag, as in "1.4.2-SNAPSHOT", is not
		// carried over. groupId and artifactId stay null when the properties resource was missing.
		VERSION = new com.fasterxml.jackson.core.Version(
			semver.getMajorVersion(),
			semver.getMinorVersion(),
			semver.getPatchVersion(),
			semver.getBuildMetadata(),
			groupId,
			artifactId
		);
	}

	public ModelsJacksonModule() {
		// The fully qualified class name becomes the module name, and VERSION is the value
		// resolved in the static block.
		super(ModelsJacksonModule.class.getName(), VERSION);
		// EndpointImpl
		this.addSerializer(EndpointImpl.class, new EndpointImplSerializer());
		// SimpleModule looks deserializers up by exact class, which is why every endpoint subtype
		// below gets its own deserializer instead of relying on this one.
		this.addDeserializer(EndpointImpl.class, new EndpointImplDeserializer());
		// A mix-in lets Jackson read annotations from EndpointImplMixin as if they were declared
		// on EndpointImpl, without touching that class.
		this.setMixInAnnotation(EndpointImpl.class, EndpointImplMixin.class);
		// Directory Watcher Endpoint
		this.addSerializer(DirectoryWatcherEndpoint.class, new DirectoryWatcherEndpointSerializer());
		this.addDeserializer(DirectoryWatcherEndpoint.class, new DirectoryWatcherEndpointDeserializer());
		// The same EndpointImplMixin is applied to every endpoint subtype in this constructor, so
		// changing it changes the JSON of all of them.
		this.setMixInAnnotation(DirectoryWatcherEndpoint.class, EndpointImplMixin.class);
		// Email Endpoint
		this.addSerializer(EmailEndpoint.class, new EmailEndpointSerializer());
		this.addDeserializer(EmailEndpoint.class, new EmailEndpointDeserializer());
		this.setMixInAnnotation(EmailEndpoint.class, EndpointImplMixin.class);
		// FTP Client Endpoint
		this.addSerializer(FtpClientEndpoint.class, new FtpClientEndpointSerializer());
		this.addDeserializer(FtpClientEndpoint.class, new FtpClientEndpointDeserializer());
		this.setMixInAnnotation(FtpClientEndpoint.class, EndpointImplMixin.class);
		// FTP Server Endpoint
		this.addSerializer(FtpServerEndpoint.class, new FtpServerEndpointSerializer());
		this.addDeserializer(FtpServerEndpoint.class, new FtpServerEndpointDeserializer());
		this.setMixInAnnotation(FtpServerEndpoint.class, EndpointImplMixin.class);
		// Jabber Endpoint
		this.addSerializer(JabberEndpoint.class, new JabberEndpointSerializer());
		this.addDeserializer(JabberEndpoint.class, new JabberEndpointDeserializer());
		this.setMixInAnnotation(JabberEndpoint.class, EndpointImplMixin.class);
		// JMS Listener Endpoint
		this.addSerializer(JmsListenerEndpoint.class, new JmsListenerEndpointSerializer());
		this.addDeserializer(JmsListenerEndpoint.class, new JmsListenerEndpointDeserializer());
		this.setMixInAnnotation(JmsListenerEndpoint.class, EndpointImplMixin.class);
		// MongoDb Listener Endpoint
		this.addSerializer(MongoDbListenerEndpoint.class, new MongoDbListenerEndpointSerializer());
		this.addDeserializer(MongoDbListenerEndpoint.class, new MongoDbListenerEndpointDeserializer());
		this.setMixInAnnotation(MongoDbListenerEndpoint.class, EndpointImplMixin.class);
		// Kafka Listener Endpoint
		this.addSerializer(KafkaListenerEndpoint.class, new KafkaListenerEndpointSerializer());
		this.addDeserializer(KafkaListenerEndpoint.class, new KafkaListenerEndpointDeserializer());
		this.setMixInAnnotation(KafkaListenerEndpoint.class, EndpointImplMixin.class);
		// Rss Endpoint
		this.addSerializer(RssEndpoint.class, new RssEndpointSerializer());
		this.addDeserializer(RssEndpoint.class, new RssEndpointDeserializer());
		this.setMixInAnnotation(RssEndpoint.class, EndpointImplMixin.class);
		// Scheduler Endpoint
		this.addSerializer(SchedulerEndpoint.class, new SchedulerEndpointSerializer());
		this.addDeserializer(SchedulerEndpoint.class, new SchedulerEndpointDeserializer());
		this.setMixInAnnotation(SchedulerEndpoint.class, EndpointImplMixin.class);
		// Tracker Resubmit Endpoint
		this.addSerializer(TrackerResubmitEndpoint.class, new TrackerResubmitEndpointSerializer());
		this.addDeserializer(TrackerResubmitEndpoint.class, new TrackerResubmitEndpointDeserializer());
		this.setMixInAnnotation(TrackerResubmitEndpoint.class, EndpointImplMixin.class);
		// Url Alias Endpoint
		this.addSerializer(UrlAliasEndpoint.class, new UrlAliasEndpointSerializer());
		this.addDeserializer(UrlAliasEndpoint.class, new UrlAliasEndpointDeserializer());
		this.setMixInAnnotation(UrlAliasEndpoint.class, EndpointImplMixin.class);
		// Endpoint
		this.setMixInAnnotation(Endpoint.class, EndpointMixin.class);
		// Payload
		this.addSerializer(Endpoint.Payload.class, new EndpointPayloadSerializer());
		// Endpoint.Payload gets a serializer and deserializer but no mix-in. The Endpoint
		// interface itself, just above, gets only EndpointMixin.
		this.addDeserializer(Endpoint.Payload.class, new EndpointPayloadDeserializer());
		// database
		this.addDeserializer(DatabaseImpl.class, new DatabaseImplDeserializer());
		// DatabaseImpl follows the endpoint pattern: its own serializer, its own deserializer, and
		// DatabaseImplMixIn.
		this.addSerializer(DatabaseImpl.class, new DatabaseImplSerializer());
		this.setMixInAnnotation(DatabaseImpl.class, DatabaseImplMixIn.class);
		// Cassandra Database
		this.addDeserializer(CassandraDatabase.class, new CassandraDatabaseDeserializer());
		this.addSerializer(CassandraDatabase.class, new CassandraDatabaseSerializer());
		// DatabaseImplMixIn is shared by CassandraDatabase, JdbcDatabase, MongoDbDatabase and
		// RedisDatabase as well as DatabaseImpl.
		this.setMixInAnnotation(CassandraDatabase.class, DatabaseImplMixIn.class);
		// Jdbc Database
		this.addDeserializer(JdbcDatabase.class, new JdbcDatabaseDeserializer());
		// JdbcDatabaseSerializer has a package-private constructor and JdbcDatabaseDeserializer a
		// protected one; both are reachable here because this class is in the same package.
		this.addSerializer(JdbcDatabase.class, new JdbcDatabaseSerializer());
		this.setMixInAnnotation(JdbcDatabase.class, DatabaseImplMixIn.class);
		// MongoDb Database
		this.addDeserializer(MongoDbDatabase.class, new MongoDbDatabaseDeserializer());
		this.addSerializer(MongoDbDatabase.class, new MongoDbDatabaseSerializer());
		this.setMixInAnnotation(MongoDbDatabase.class, DatabaseImplMixIn.class);
		// QueryConfiguration
		this.addSerializer(QueryConfiguration.class, new QueryConfigurationSerializer());
		// QueryConfiguration is a nested MongoDB type with its own serializer pair and no mix-in.
		// The Database interface below gets only DatabaseMixIn.
		this.addDeserializer(QueryConfiguration.class, new QueryConfigurationDeserializer());
		// RedisDatabase
		this.addDeserializer(RedisDatabase.class, new RedisDatabaseDeserializer());
		this.addSerializer(RedisDatabase.class, new RedisDatabaseSerializer());
		this.setMixInAnnotation(RedisDatabase.class, DatabaseImplMixIn.class);
		// Database
		this.setMixInAnnotation(Database.class, DatabaseMixIn.class);
		// ExceptionMessage
		this.addSerializer(ExceptionMessage.class, new ExceptionMessageSerializer());
		// ExceptionMessage, PackageDependency and ChronoPeriodDuration rely only on their custom
		// serializer pairs, with no mix-ins.
		this.addDeserializer(ExceptionMessage.class, new ExceptionMessageDeserializer());
		// PackageDependency
		this.addSerializer(PackageDependency.class, new PackageDependencySerializer());
		this.addDeserializer(PackageDependency.class, new PackageDependencyDeserializer());
		// ChronoPeriodDuration
		this.addSerializer(ChronoPeriodDuration.class, new ChronoPeriodDurationSerializer());
		this.addDeserializer(ChronoPeriodDuration.class, new ChronoPeriodDurationDeserializer());
		// ThrottlingRuleMetadata
		this.setMixInAnnotation(ThrottlingRuleMetadata.class, ThrottlingRuleMetadataMixIn.class);
		// From here on, most monitor and throttling types get one mix-in for the type and another
		// for its nested Builder, with no custom serializer. Their JSON shape therefore comes only
		// from the annotations in those mix-in classes.
		this.setMixInAnnotation(ThrottlingRuleMetadata.Builder.class, ThrottlingRuleMetadataBuilderMixIn.class);
		// GenericFilterMetadata
		this.setMixInAnnotation(GenericFilterMetadata.class, FilterRuleMetadataMixIn.class);
		this.setMixInAnnotation(GenericFilterMetadata.Builder.class, FilterRuleMetadataBuilderMixIn.class);
		// HttpFilterRuleMetadata
		this.setMixInAnnotation(HttpFilterRuleMetadata.class, HttpFilterRuleMetadataMixIn.class);
		// Same type-plus-Builder mix-in pairing as ThrottlingRuleMetadata above.
		this.setMixInAnnotation(HttpFilterRuleMetadata.Builder.class, HttpFilterRuleMetadataBuilderMixIn.class);
		// EndpointFilterRuleMetadata
		this.setMixInAnnotation(EndpointFilterRuleMetadata.class, EndpointFilterRuleMetadataMixIn.class);
		this.setMixInAnnotation(EndpointFilterRuleMetadata.Builder.class, EndpointFilterRuleMetadataBuilderMixIn.class);
		// CalendarInvocationRule
		this.setMixInAnnotation(CalendarInvocationRule.class, CalendarInvocationRuleMixIn.class);
		// RollingInvocationRule
		this.addSerializer(RollingInvocationRule.class, new RollingInvocationRuleSerializer());
		// Unlike CalendarInvocationRule just above, which has only a mix-in, RollingInvocationRule
		// is handled by a hand-written serializer pair.
		this.addDeserializer(RollingInvocationRule.class, new RollingInvocationRuleDeserializer());
		// MonitorRuleMetadata
		this.setMixInAnnotation(MonitorRuleMetadata.class, MonitorRuleMetadataMixIn.class);
		this.setMixInAnnotation(MonitorRuleMetadata.Builder.class, MonitorRuleMetadataBuilderMixIn.class);
		// InvokeDocument
		this.setMixInAnnotation(InvokeDocument.class, InvokeDocumentMixIn.class);
		// InvokeDocument and its Endpoint and Http variants below each get separate mix-ins for
		// the type and for its Builder.
		this.setMixInAnnotation(InvokeDocument.Builder.class, InvokeDocumentBuilderMixIn.class);
		// EndpointInvokeDocument
		this.setMixInAnnotation(EndpointInvokeDocument.class, EndpointInvokeDocumentMixIn.class);
		this.setMixInAnnotation(EndpointInvokeDocument.Builder.class, EndpointInvokeDocumentBuilderMixIn.class);
		// HttpInvokeDocument
		this.setMixInAnnotation(HttpInvokeDocument.class, HttpInvokeDocumentMixIn.class);
		this.setMixInAnnotation(HttpInvokeDocument.Builder.class, HttpInvokeDocumentBuilderMixIn.class);
		// InvokeDocumentQuery
		this.setMixInAnnotation(InvokeDocumentQuery.class, InvokeDocumentQueryMixIn.class);
		// The query types mirror the document types above, each with a type mix-in and a Builder
		// mix-in.
		this.setMixInAnnotation(InvokeDocumentQuery.Builder.class, InvokeDocumentQueryBuilderMixIn.class);
		// EndpointInvokeDocumentQuery
		this.setMixInAnnotation(EndpointInvokeDocumentQuery.class, EndpointInvokeDocumentQueryMixIn.class);
		this.setMixInAnnotation(EndpointInvokeDocumentQuery.Builder.class, EndpointInvokeDocumentQueryBuilderMixIn.class);
		// HttpInvokeDocumentQuery
		this.setMixInAnnotation(HttpInvokeDocumentQuery.class, HttpInvokeDocumentQueryMixIn.class);
		this.setMixInAnnotation(HttpInvokeDocumentQuery.Builder.class, HttpInvokeDocumentQueryBuilderMixIn.class);
		// Term
		this.setMixInAnnotation(Term.class, TermMixIn.class);
		// Range
		this.setMixInAnnotation(Range.class, RangeMixIn.class);
		// AbstractRuleMetadataQuery
		this.addSerializer(AbstractRuleMetadataQuery.class, new AbstractRuleMetadataQuerySerializer());
		// MonitorRuleMetadataQuery
		this.setMixInAnnotation(MonitorRuleMetadataQuery.class, MonitorRuleMetadataQueryMixIn.class);
		// Serializer lookup in SimpleModule also walks superclasses. Any subclass of
		// AbstractRuleMetadataQuery without a serializer of its own is therefore written by the
		// AbstractRuleMetadataQuerySerializer registered just above; it has no matching
		// deserializer.
		this.setMixInAnnotation(MonitorRuleMetadataQuery.Builder.class, MonitorRuleMetadataQueryBuilderMixIn.class);
		// FilterRuleMetadataQuery
		this.setMixInAnnotation(FilterRuleMetadataQuery.class, FilterRuleMetadataQueryMixIn.class);
		this.setMixInAnnotation(FilterRuleMetadataQuery.Builder.class, FilterRuleMetadataQueryBuilderMixIn.class);
		// EndpointFilterRuleMetadataQuery
		this.setMixInAnnotation(EndpointFilterRuleMetadataQuery.class, EndpointFilterRuleMetadataQueryMixIn.class);
		this.setMixInAnnotation(EndpointFilterRuleMetadataQuery.Builder.class, EndpointFilterRuleMetadataQueryBuilderMixIn.class);
		// HttpFilterRuleMetadataQuery
		this.setMixInAnnotation(HttpFilterRuleMetadataQuery.class, HttpFilterRuleMetadataQueryMixIn.class);
		// Same pairing as the other filter query types.
		this.setMixInAnnotation(HttpFilterRuleMetadataQuery.Builder.class, HttpFilterRuleMetadataQueryBuilderMixIn.class);
		// InvocationRuleQuery
		this.setMixInAnnotation(InvocationRuleQuery.class, InvocationRuleQueryMixIn.class);
		// CalendarInvocationRuleQuery
		this.setMixInAnnotation(CalendarInvocationRuleQuery.class, CalendarInvocationRuleQueryMixIn.class);
		// RollingInvocationRuleQuery
		this.addSerializer(RollingInvocationRuleQuery.class, new RollingInvocationRuleQuerySerializer());
		// As with the rules, the calendar query (above) is mix-in only, while the rolling query
		// uses a custom serializer and deserializer.
		this.addDeserializer(RollingInvocationRuleQuery.class, new RollingInvocationRuleQueryDeserializer());
		// ThrottlingRuleMetadataQuery
		this.setMixInAnnotation(ThrottlingRuleMetadataQuery.class, ThrottlingRuleMetadataQueryMixIn.class);
		// Registrations here are keyed by class. Adding a second serializer or mix-in for a class
		// already listed would replace the earlier one rather than combine with it.
		this.setMixInAnnotation(ThrottlingRuleMetadataQuery.Builder.class, ThrottlingRuleMetadataQueryBuilderMixIn.class);
	}
}
