/*
 * Abstract runtime view of a loaded package. Public getters expose its name, info, state, class
 * loader, service registry, parent packages and features, with features keyed by their class.
 * Package-private setters and feature add, set and remove methods let code in this package rewire
 * the package.
 */
package io.toro.martini.ipackage;

import io.toro.martini.invoker.CompositeServiceContainerRegistry;
import io.toro.martini.ipackage.exception.FeatureNotSupported;

import java.util.Collection;
import java.util.Map;

public abstract class MartiniPackage {
    public abstract <R extends Feature> R getFeature(Class<R> featureType) throws FeatureNotSupported;
    /**
     * The name is resolved with Class.forName, which uses the loader that defined MartiniPackage
     * rather than getClassLoader(), and initialises the class. A missing class becomes
     * FeatureNotSupported, which must be unchecked because this method declares nothing. A class
     * that is not a Feature becomes a plain RuntimeException.
     */
    public <R extends Feature> R getFeature(String featureClass) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(featureClass);
        } catch (ClassNotFoundException e) {
            throw new FeatureNotSupported("Feature class [" + featureClass + "] not found in classloader");
        }
        if (!Feature.class.isAssignableFrom(clazz)) {
            throw new RuntimeException("The class [" + featureClass + "] is not of type class [" + Feature.class.getName() + "]");
        }
        return (R) getFeature((Class<Feature>) clazz);
    }
    public abstract Map<Class<? extends Feature>, Feature> getFeatures();

    public abstract String getName();
    public abstract PackageInfo getInfo();
    public abstract ClassLoader getClassLoader();
    public abstract PackageState getState();
    public abstract CompositeServiceContainerRegistry getServiceContainerRegistry();
    public abstract Collection<MartiniPackage> getParentPackages();

    abstract PackageErrorCollector getErrorCollector();
    abstract void setServiceContainerRegistry(final CompositeServiceContainerRegistry currentServiceRegistry);
    abstract void setParentPackages(final Collection<MartiniPackage> parentPackages);
    abstract Class<? extends Feature> addFeature(final Feature feature);
    abstract Feature setFeature(Feature feature);
    abstract Feature removeFeature(final Class<? extends Feature> featureType);
    abstract void setClassloader(ClassLoader classLoader);
    abstract void setLifeCycleStateViewer(PackageStateView mutablePackageStateView);
}
