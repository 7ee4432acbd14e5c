/*
 * Wraps each Martini API getter in a closed check and then delegates to an abstract doGet hook, so
 * subclasses supply the API instances while this class tracks the factory's lifecycle. Each getter
 * calls checkNotClosed first, so after close() a getter throws IllegalStateException instead of
 * reaching a subclass hook. close() runs the doClose hook at most once under a ReentrantLock and
 * marks the factory closed even when the hook throws. available() reports the negation of that
 * flag under the same lock. The flag only goes from false to true, so a closed factory cannot be
 * reopened.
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

import java.util.concurrent.locks.ReentrantLock;

/**
 * Facade for an aggregation of all fluent Martini Management API classes.
 */
public abstract class CloseableMartiniApiFactory implements MartiniApiFactory{

    /**
     * Guards closed in available() and close().
     */
    private final ReentrantLock lock;

    /**
     * Set once in close() and never reset.
     */
    private volatile boolean closed = false;

    /**
     * The lock belongs to this instance, so closing one factory never blocks another.
     */
    public CloseableMartiniApiFactory(){
        lock = new ReentrantLock();
    }

    /**
     * Final, so subclasses customise this only through doGetAccessControlApi and cannot skip the
     * closed check.
     */
    @Override
    public final AccessControlApi getAccessControlApi(){
        // Throws IllegalStateException once the factory is closed.
        checkNotClosed();
        return doGetAccessControlApi();
    }

    /**
     * Called only after the closed check passes, and its result goes straight back to the caller;
     * whether an instance is cached or created each time is up to the subclass.
     */
    protected abstract AccessControlApi doGetAccessControlApi();

    @Override
    public final BrokerApi getBrokerApi(){
        checkNotClosed();
        // Same pattern as the other getters: check first, then delegate, so a closed factory never
        // reaches doGetBrokerApi.
        return doGetBrokerApi();
    }

    protected abstract BrokerApi doGetBrokerApi();

    @Override
    public final CodeSearchApi getCodeSearchApi(){
        checkNotClosed();
        return doGetCodeSearchApi();
    }

    protected abstract CodeSearchApi doGetCodeSearchApi();

    @Override
    public final DatabaseApi getDatabaseApi(){
        checkNotClosed();
        return doGetDatabaseApi();
    }

    protected abstract DatabaseApi doGetDatabaseApi();

    @Override
    public final DatabaseSchemaApi getDatabaseSchemaApi(){
        checkNotClosed();
        return doGetDatabaseSchemaApi();
    }

    protected abstract DatabaseSchemaApi doGetDatabaseSchemaApi();

    @Override
    public final MongoDatabaseApi getMongoDatabaseApi(){
        checkNotClosed();
        return doGetMongoDatabaseApi();
    }

    protected abstract MongoDatabaseApi doGetMongoDatabaseApi();

    @Override
    public final CassandraDatabaseApi getCassandraDatabaseApi(){
        checkNotClosed();
        return doGetCassandraDatabaseApi();
    }

    protected abstract CassandraDatabaseApi doGetCassandraDatabaseApi();

    @Override
    public final JdbcDatabaseApi getJdbcDatabaseApi(){
        checkNotClosed();
        return doGetJdbcDatabaseApi();
    }

    protected abstract JdbcDatabaseApi doGetJdbcDatabaseApi();

    @Override
    public final DocsSearchApi getDocsSearchApi(){
        checkNotClosed();
        return doGetDocsSearchApi();
    }

    protected abstract DocsSearchApi doGetDocsSearchApi();

    @Override
    public final EndpointApi getEndpointApi(){
        checkNotClosed();
        return doGetEndpointApi();
    }

    protected abstract EndpointApi doGetEndpointApi();

    @Override
    public final InvocableServiceApi getInvocableServiceApi(){
        checkNotClosed();
        return doGetInvocableServiceApi();
    }

    protected abstract InvocableServiceApi doGetInvocableServiceApi();

    @Override
    public final FileSystemApi getFileSystemApi(){
        checkNotClosed();
        return doGetFileSystemApi();
    }

    protected abstract FileSystemApi doGetFileSystemApi();

    @Override
    public final MarketplaceApi getMarketplaceApi(){
        checkNotClosed();
        return doGetMarketplaceApi();
    }

    protected abstract MarketplaceApi doGetMarketplaceApi();

    /**
     * Like the report, tracker, mapping, generator, deployment, remote-server and license getters,
     * this one is not final, so an override also replaces the closed check.
     */
    @Override
    public MonitorApi getMonitorApi(){
        checkNotClosed();
        return doGetMonitorApi();
    }

    protected abstract MonitorApi doGetMonitorApi();

    /**
     * Also not final, so a subclass override replaces the closed check here too.
     */
    @Override
    public ThrottlingApi getThrottlingApi(){
        checkNotClosed();
        return doGetThrottlingApi();
    }

    protected abstract ThrottlingApi doGetThrottlingApi();

    @Override
    public final PackageApi getPackageApi(){
        checkNotClosed();
        return doGetPackageApi();
    }

    protected abstract PackageApi doGetPackageApi();

    @Override
    public final PropertiesApi getPropertiesApi(){
        checkNotClosed();
        return doGetPropertiesApi();
    }

    protected abstract PropertiesApi doGetPropertiesApi();

    @Override
    public ReportApi getReportApi(){
        checkNotClosed();
        return doGetReportApi();
    }

    protected abstract ReportApi doGetReportApi();

    @Override
    public final SessionApi getSessionApi(){
        checkNotClosed();
        return doGetSessionApi();
    }

    protected abstract SessionApi doGetSessionApi();

    @Override
    public final SupportSearchApi getSupportSearchApi(){
        checkNotClosed();
        return doGetSupportSearchApi();
    }

    protected abstract SupportSearchApi doGetSupportSearchApi();

    @Override
    public final SystemApi getSystemApi(){
        checkNotClosed();
        return doGetSystemApi();
    }

    protected abstract SystemApi doGetSystemApi();

    @Override
    public TrackerApi getTrackerApi(){
        checkNotClosed();
        return doGetTrackerApi();
    }

    protected abstract TrackerApi doGetTrackerApi();

    @Override
    public MappingApi getMappingApi(){
        checkNotClosed();
        return doGetMappingApi();
    }

    protected abstract MappingApi doGetMappingApi();

    /**
     * The type argument goes unchanged to doGetGeneratorApi, so the subclass picks the generator
     * per type, and the closed check runs before the type is used.
     */
    @Override
    public GeneratorApi getGeneratorApi(GeneratorApi.Type type){
        checkNotClosed();
        return doGetGeneratorApi(type);
    }

    /**
     * Receives whatever Type value the caller passed, including null, because this class does not
     * check it.
     */
    protected abstract GeneratorApi doGetGeneratorApi(GeneratorApi.Type type);

    @Override
    public DeploymentApi getDeploymentApi(){
        checkNotClosed();
        return doGetDeploymentApi();
    }

    protected abstract DeploymentApi doGetDeploymentApi();

    @Override
    public RemoteServerApi getRemoteServerApi(){
        checkNotClosed();
        return doGetRemoteServerApi();
    }

    protected abstract RemoteServerApi doGetRemoteServerApi();

    @Override
    public LicenseApi getLicenseApi() {
        checkNotClosed();
        return doGetLicenseApi();
    }

    protected abstract  LicenseApi doGetLicenseApi();

    @Override
    public boolean available(){
        // Taken so the read sees the value written under the same lock in close().
        lock.lock();
        try{
            // True from construction until close() has run, whether or not doClose succeeded.
            return !closed;
        }
        finally{
            lock.unlock();
        }
    }

    /**
     * Final, so the run-once and always-mark-closed rules hold for every subclass; extra cleanup
     * belongs in doClose.
     */
    @Override
    public final void close() throws Exception{
        // Holding the lock means two concurrent close calls run doClose once: the second waits,
        // then sees closed set and returns.
        lock.lock();
        try{
            // A repeated close is a no-op, so doClose runs at most once.
            if(closed){ return; }

            // Runs inside the lock, so an available() call made during cleanup waits and then
            // returns false; getters do not take the lock, so they still pass their check until
            // closed is set below.
            doClose();
        }
        finally{
            // Set in finally, so a failing doClose still leaves the factory closed while its
            // exception propagates. It is never retried.
            closed = true;

            // Released after the flag is written, so a waiting available() or close() sees closed
            // as true.
            lock.unlock();
        }
    }

    /**
     * Hook for releasing resources. It runs with the lock held and does nothing by default.
     */
    protected void doClose() throws Exception{}

    /**
     * Protected and not final, so subclasses can call it from their own methods; it reads the
     * volatile flag without the lock and sees a close as soon as the flag is written.
     */
    protected void checkNotClosed(){
        // Throws IllegalStateException, not a checked exception, so callers need no handling.
        Preconditions.checkState(!closed, "Factory is already closed");
    }

}
