package io.toro.martini.ipackage;

import io.toro.martini.ipackage.fs.PackagePath;
import io.toro.properties.ToroProperties;

/**
 * Information about a MartiniPackage
 */
public interface PackageInfo {

    /**
     * Returns the package home directory.
     *
     * The package home directory is a directory on the OS file system that
     * identifies various contents specific to this package; including
     * the package classpath, package property file, artifacts, etc.
     *
     * @return a PackagePath as the package home directory. Or null, if this package
     *         does not have a home directory
     */
    PackagePath getHome();

    /**
     * Retrieves an artifact located inside the {@linkplain PackageInfo#getHome() package home}
     * directory.
     *
     * @param filename filename of the file
     * @param pathElement  path location of the file relative to package home. can be empty or null
     */
    PackagePath getFile(final String filename, final String... pathElement);

    /**
     * Returns the package service file.
     * This is a JSON file containing service definitions
     *
     * @return a PackagePath if this package contains service definition file.
     *         Otherwise, null.
     */
    PackagePath getServiceFile();

    /**
     * Returns the location of a service file located under
     * the /_service directory somewhere under the Home directory.
     *
     * @param pathElement denotes the path elements relative to the /_service
     * @return a PackagePath representing the location
     */
    PackagePath getServiceFile(String... pathElement);

    /**
     * Returns the package configuration
     */
    PackageConfig getConfig();

    /**
     * Returns the package name
     */
    default String getName() {
       // The name comes from the config, so getConfig() must not return null for this to work.
       return getConfig().getName();
    }

    /**
     * Whether this package is a system package
     */
    boolean isSystemPackage();

    /**
     * Returns a package-specific {@linkplain ToroProperties} which is
     * a merged properties of all properties declared by this package;
     * including inner SDK and its dependencies (SDK props, dependency props, and locally-declared props)
     *
     * Properties from its dependencies are overridable but properties
     * declared by the package overrides them (if declared the same key)
     *
     * Note that system properties always takes precedence. System properties
     * can't be overriden.
     *
     * @return a ToroProperties representing all properties available to this package.
     */
    ToroProperties getPackageProperties();
}
