/*
 * Read-only description of a package's configuration. It exposes the package descriptor, startup
 * state, documentation URI, dependencies, start-up and shutdown services, and per-feature settings
 * keyed by class. The name, version and marketplace id are read through the descriptor.
 */
package io.toro.martini.ipackage;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface PackageConfig {
    Map<Class<? extends FeatureConfig>, FeatureConfig> getFeatureConfigs();
    <R extends FeatureConfig> Optional<R> getFeatureConfig(Class<R> configType);
    /**
     * Unlike MartiniPackage.getFeature(String), an unknown class name gives an empty Optional
     * rather than an exception. A class that is not a FeatureConfig still throws a
     * RuntimeException.
     */
    default <R extends FeatureConfig> Optional<R> getFeatureConfig(String configClass) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(configClass);
        } catch (ClassNotFoundException e) {
            return Optional.empty();
        }
        if (!FeatureConfig.class.isAssignableFrom(clazz)) {
            throw new RuntimeException("The class [" + configClass + "] is not of type class [" + FeatureConfig.class.getName() + "]");
        }
        return (Optional<R>) getFeatureConfig((Class<FeatureConfig>) clazz);
    }

    PackageDescriptor getPackageDescriptor();

    PackageState getStateOnStartup();

    Optional<URI> getPackageDocumentationUri();
    Set<PackageDependency> getPackageDependencies();
    List<String> getStartUpServices();
    List<String> getShutdownServices();

    default String getName() {
        return getPackageDescriptor().getName();
    }

    default String getVersion() {
        return getPackageDescriptor().getVersion();
    }

    default String getMarketplaceId() {
        return getPackageDescriptor().getMarketPlaceId();
    }
}
