/*
 * Marker type for feature configuration; it declares no methods.
 */
package io.toro.martini.ipackage;

public interface FeatureConfig {
}
