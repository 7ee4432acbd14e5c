/*
 * Wraps another factory so that each API object is fetched from it once and then reused. Each
 * doGet method looks up a concurrent map keyed by the API interface's class name and calls
 * computeIfAbsent, so the delegate is asked only on the first request for that key. Later calls,
 * including concurrent ones, get the same instance. Generator APIs get one entry per command.
 * Closing empties the cache and then closes the delegate; availability is passed straight through,
 * uncached.
 */
package io.toro.martini;

import com.google.common.base.Preconditions;

import io.toro.martini.access.AccessControlApi;
import io.toro.martini.auth.SessionApi;
import io.toro.martini.broker.BrokerApi;
import io.toro.martini.command.GeneratorApi;
import io.toro.martini.database.DatabaseApi;
import io.toro.martini.database.cassandra.CassandraDatabaseApi;
import io.toro.martini.database.jdbc.JdbcDatabaseApi;
import io.toro.martini.database.mongodb.MongoDatabaseApi;
import io.toro.martini.database.schema.DatabaseSchemaApi;
import io.toro.martini.deployment.DeploymentApi;
import io.toro.martini.deployment.RemoteServerApi;
import io.toro.martini.endpoint.EndpointApi;
import io.toro.martini.fs.FileSystemApi;
import io.toro.martini.invocation.InvocableServiceApi;
import io.toro.martini.ipackage.PackageApi;
import io.toro.martini.license.LicenseApi;
import io.toro.martini.mapping.MappingApi;
import io.toro.martini.marketplace.MarketplaceApi;
import io.toro.martini.monitor.MonitorApi;
import io.toro.martini.properties.PropertiesApi;
import io.toro.martini.report.ReportApi;
import io.toro.martini.search.CodeSearchApi;
import io.toro.martini.search.docs.DocsSearchApi;
import io.toro.martini.search.support.SupportSearchApi;
import io.toro.martini.system.SystemApi;
import io.toro.martini.throttling.ThrottlingApi;
import io.toro.martini.tracker.TrackerApi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caching wrapper for a {@link MartiniApiFactory} instance.
 */
class CachingMartiniApiFactory extends CloseableMartiniApiFactory{

    /**
     * The wrapped factory that builds every instance; this class closes it in doClose.
     */
    private final MartiniApiFactory delegate;
    /**
     * Maps a key to the cached API object. Each getter casts its value back to its own type, so a
     * key must only ever be written with an instance of that type. ConcurrentHashMap does not
     * store null values, so if the delegate returns null, nothing is cached, the caller gets null,
     * and the delegate is asked again on the next call.
     */
    private final Map<String, Object> instanceMap;

    CachingMartiniApiFactory(final MartiniApiFactory delegate){
        this.delegate = Preconditions.checkNotNull(delegate, "null MartiniApiFactory");
        // computeIfAbsent on a ConcurrentHashMap runs the mapping function at most once per absent
        // key and makes other threads that ask for the same key wait, so two threads cannot each
        // create their own instance.
        instanceMap = new ConcurrentHashMap<>(19);
    }

    @Override
    protected AccessControlApi doGetAccessControlApi(){
        // The lambda ignores its argument, which is the key, and calls the delegate. The cast
        // holds because this method is the only writer of this key. Every getter below follows the
        // same pattern.
        return (AccessControlApi)instanceMap.computeIfAbsent(AccessControlApi.class.getName(), clz -> delegate.getAccessControlApi());
    }

    @Override
    protected BrokerApi doGetBrokerApi(){
        return (BrokerApi)instanceMap.computeIfAbsent(BrokerApi.class.getName(), clz -> delegate.getBrokerApi());
    }

    @Override
    protected CodeSearchApi doGetCodeSearchApi(){
        return (CodeSearchApi) instanceMap.computeIfAbsent(CodeSearchApi.class.getName(), clz -> delegate.getCodeSearchApi());
    }

    @Override
    protected DatabaseApi doGetDatabaseApi(){
        return (DatabaseApi)instanceMap.computeIfAbsent(DatabaseApi.class.getName(), clz -> delegate.getDatabaseApi());
    }

    @Override
    protected DatabaseSchemaApi doGetDatabaseSchemaApi(){
        // Each interface has its own key, so the schema, Mongo, Cassandra and JDBC APIs are cached
        // separately from the general database API.
        return (DatabaseSchemaApi)instanceMap.computeIfAbsent(DatabaseSchemaApi.class.getName(), clz -> delegate.getDatabaseSchemaApi());
    }

    @Override
    protected MongoDatabaseApi doGetMongoDatabaseApi(){
        return (MongoDatabaseApi)instanceMap.computeIfAbsent(MongoDatabaseApi.class.getName(), clz -> delegate.getMongoDatabaseApi());
    }

    @Override
    protected CassandraDatabaseApi doGetCassandraDatabaseApi(){
        return (CassandraDatabaseApi)instanceMap.computeIfAbsent(CassandraDatabaseApi.class.getName(), clz -> delegate.getCassandraDatabaseApi());
    }

    @Override
    protected JdbcDatabaseApi doGetJdbcDatabaseApi(){
        return (JdbcDatabaseApi)instanceMap.computeIfAbsent(JdbcDatabaseApi.class.getName(), clz -> delegate.getJdbcDatabaseApi());
    }

    @Override
    protected DocsSearchApi doGetDocsSearchApi(){
        return (DocsSearchApi)instanceMap.computeIfAbsent(DocsSearchApi.class.getName(), clz -> delegate.getDocsSearchApi());
    }

    @Override
    protected EndpointApi doGetEndpointApi(){
        return (EndpointApi)instanceMap.computeIfAbsent(EndpointApi.class.getName(), clz -> delegate.getEndpointApi());
    }

    @Override
    protected FileSystemApi doGetFileSystemApi(){
        return (FileSystemApi)instanceMap.computeIfAbsent(FileSystemApi.class.getName(), clz -> delegate.getFileSystemApi());
    }

    @Override
    protected InvocableServiceApi doGetInvocableServiceApi(){
        return (InvocableServiceApi)instanceMap.computeIfAbsent(InvocableServiceApi.class.getName(), clz -> delegate.getInvocableServiceApi());
    }

    @Override
    protected MarketplaceApi doGetMarketplaceApi(){
        return (MarketplaceApi)instanceMap.computeIfAbsent(MarketplaceApi.class.getName(), clz -> delegate.getMarketplaceApi());
    }

    @Override
    protected MonitorApi doGetMonitorApi(){
        return (MonitorApi)instanceMap.computeIfAbsent(MonitorApi.class.getName(), clz -> delegate.getMonitorApi());
    }

    @Override
    protected ThrottlingApi doGetThrottlingApi(){
        return (ThrottlingApi)instanceMap.computeIfAbsent(ThrottlingApi.class.getName(), clz -> delegate.getThrottlingApi());
    }

    @Override
    protected PackageApi doGetPackageApi(){
        return (PackageApi)instanceMap.computeIfAbsent(PackageApi.class.getName(), clz -> delegate.getPackageApi());
    }

    @Override
    protected PropertiesApi doGetPropertiesApi(){
        return (PropertiesApi)instanceMap.computeIfAbsent(PropertiesApi.class.getName(), clz -> delegate.getPropertiesApi());
    }

    @Override
    protected ReportApi doGetReportApi(){
        return (ReportApi)instanceMap.computeIfAbsent(ReportApi.class.getName(), clz -> delegate.getReportApi());
    }

    @Override
    protected SessionApi doGetSessionApi(){
        return (SessionApi)instanceMap.computeIfAbsent(SessionApi.class.getName(), clz -> delegate.getSessionApi());
    }

    @Override
    protected SupportSearchApi doGetSupportSearchApi(){
        return (SupportSearchApi)instanceMap.computeIfAbsent(SupportSearchApi.class.getName(), clz -> delegate.getSupportSearchApi());
    }

    @Override
    protected SystemApi doGetSystemApi(){
        return (SystemApi)instanceMap.computeIfAbsent(SystemApi.class.getName(), clz -> delegate.getSystemApi());
    }

    @Override
    protected TrackerApi doGetTrackerApi(){
        return (TrackerApi)instanceMap.computeIfAbsent(TrackerApi.class.getName(), clz -> delegate.getTrackerApi());
    }

    @Override
    protected MappingApi doGetMappingApi(){
        return (MappingApi)instanceMap.computeIfAbsent(MappingApi.class.getName(), clz -> delegate.getMappingApi());
    }

    @Override
    protected GeneratorApi doGetGeneratorApi(GeneratorApi.Type type){
        // A type whose command is x gets the key io.toro.martini.command.GeneratorApi_x, so types
        // with different commands get separate cached instances and types sharing a command share
        // one. A null type throws NullPointerException here, before the map is touched.
        String key = String.format("%s_%s", GeneratorApi.class.getName(), type.getCommand());
        return (GeneratorApi)instanceMap.computeIfAbsent(key, clz -> delegate.getGeneratorApi(type));
    }

    @Override
    protected DeploymentApi doGetDeploymentApi(){
        return (DeploymentApi)instanceMap.computeIfAbsent(DeploymentApi.class.getName(), clz -> delegate.getDeploymentApi());
    }

    @Override
    protected RemoteServerApi doGetRemoteServerApi(){
        return (RemoteServerApi)instanceMap.computeIfAbsent(RemoteServerApi.class.getName(), clz -> delegate.getRemoteServerApi());
    }

    @Override
    protected LicenseApi doGetLicenseApi() {
        return (LicenseApi)instanceMap.computeIfAbsent(LicenseApi.class.getName(), clz -> delegate.getLicenseApi());
    }

    @Override
    public final boolean available(){
        // Not cached, so the delegate is asked on every call; final so subclasses cannot change
        // this.
        return delegate.available();
    }

    @Override
    public void doClose() throws Exception{
        // Clearing first drops the cached references even if the delegate's close throws.
        instanceMap.clear();
        delegate.close();
    }

}
