package io.toro.martini.ipackage;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Default implementation of {@link PackageConfig}.
 */
public final class DefaultPackageConfig implements PackageConfig {

	private final Map<Class<? extends FeatureConfig>, FeatureConfig> featureMetadatas;
	private final PackageDescriptor packageDescriptor;
	private final PackageState stateOnStartup;
	private final URI packageDocumentationUri;
	private final Set<PackageDependency> packageDependencies;
	private final List<String> startUpServices;
	private final List<String> shutdownServices;

	/**
	 * The descriptor is mandatory. A null state on startup defaults to UNLOADED. Null collections
	 * become empty immutable ones, and non-null collections are stored as given, without copying.
	 */
	private DefaultPackageConfig(final Builder builder) {
		this.packageDescriptor = Objects.requireNonNull(builder.descriptor, "packageDescriptor is null");

		// Only UNLOADED, LOADED, and STARTED PackageStates are supported as the state on startup
		PackageState stateOnStartup = builder.stateOnStartup;
		if (stateOnStartup == null) {
			stateOnStartup = PackageState.UNLOADED;
		}
		if (!isStateOnStartupSupported(stateOnStartup)) {
			// The descriptor was checked non-null above, so building this message cannot fail on
			// it.
			throw new IllegalArgumentException("State on startup [" + stateOnStartup + "] of Martini package ["
					+ builder.descriptor.getName() + "] is not supported. "
					+ "Only allowed states are [" + PackageState.UNLOADED.toString() + ", "
					+ PackageState.LOADED.toString() + ", " + PackageState.STARTED.toString() + "]");
		}

		this.stateOnStartup = stateOnStartup;
		this.packageDocumentationUri = builder.packageDocumentationUri;

		this.featureMetadatas = (builder.featureMetadatas == null) ? Collections.emptyMap() :
				builder.featureMetadatas;
		this.packageDependencies = (builder.packageDependencies == null) ? Collections.emptySet() :
				builder.packageDependencies;
		this.startUpServices = (builder.startUpServices == null ) ? Collections.emptyList() :
				builder.startUpServices;
		this.shutdownServices = (builder.shutdownServices == null) ? Collections.emptyList() :
				builder.shutdownServices;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <R extends FeatureConfig> Optional<R> getFeatureConfig(final Class<R> configClass) {
		Objects.requireNonNull(configClass, "featureClass is null");
		FeatureConfig feature = this.featureMetadatas.get(configClass);
		return Optional.ofNullable((R) feature);
	}

	@Override
	public Map<Class<? extends FeatureConfig>, FeatureConfig> getFeatureConfigs() {
		// The map is returned as a read-only view over the stored map.
		return Collections.unmodifiableMap(this.featureMetadatas);
	}

	@Override
	public PackageDescriptor getPackageDescriptor() {
		return this.packageDescriptor;
	}

	@Override
	public PackageState getStateOnStartup() {
		return this.stateOnStartup;
	}

	@Override
	public Optional<URI> getPackageDocumentationUri() {
		return Optional.ofNullable(this.packageDocumentationUri);
	}

	@Override
	public Set<PackageDependency> getPackageDependencies() {
		return Collections.unmodifiableSet(this.packageDependencies);
	}

	@Override
	public List<String> getStartUpServices() {
		return Collections.unmodifiableList(this.startUpServices);
	}

	@Override
	public List<String> getShutdownServices() {
		return Collections.unmodifiableList(this.shutdownServices);
	}

	@Override
	public String getName() {
		return this.packageDescriptor.getName();
	}

	@Override
	public String getVersion() {
		return this.packageDescriptor.getVersion();
	}

	@Override
	public String getMarketplaceId() {
		return this.packageDescriptor.getMarketPlaceId();
	}

	/**
	 * A null state is not supported. Only UNLOADED, LOADED and STARTED pass this check.
	 */
	public static boolean isStateOnStartupSupported(final PackageState stateOnStartup) {
		return PackageState.UNLOADED.equals(stateOnStartup)
				|| PackageState.LOADED.equals(stateOnStartup)
				|| PackageState.STARTED.equals(stateOnStartup);
	}

	/**
	 * The descriptor is fixed when the builder is created. A null descriptor is only rejected at
	 * build().
	 */
	public static class Builder {

		private final PackageDescriptor descriptor;
		private Map<Class<? extends FeatureConfig>, FeatureConfig> featureMetadatas;
		private PackageState stateOnStartup;
		private URI packageDocumentationUri;
		private Set<PackageDependency> packageDependencies;
		private List<String> startUpServices;
		private List<String> shutdownServices;

		/**
		 * Construct builder from {@link PackageDescriptor} object.
		 *
		 * @param descriptor package descriptor.
		 */
		public Builder(final PackageDescriptor descriptor) {
			this.descriptor = descriptor;
			this.featureMetadatas = new HashMap<>();
		}

		/**
		 * Construct builder using another instance of {@link PackageConfig}.
		 *
		 * @param packageConfig instance of package config.
		 */
		public Builder(final PackageConfig packageConfig) {
			this.descriptor = packageConfig.getPackageDescriptor();
			this.featureMetadatas = new HashMap<>(packageConfig.getFeatureConfigs());
			this.stateOnStartup = packageConfig.getStateOnStartup();
			this.packageDocumentationUri = packageConfig.getPackageDocumentationUri().orElse(null);
			this.packageDependencies = new LinkedHashSet<>(packageConfig.getPackageDependencies());
			this.startUpServices = new ArrayList<>(packageConfig.getStartUpServices());
			this.shutdownServices = new ArrayList<>(packageConfig.getShutdownServices());
		}

		/**
		 * Copy package configuration from {@link PackageConfig} (except for package descriptor).
		 *
		 * @param packageConfig instance of package config.
		 * @return builder object.
		 */
		public Builder copyConfig(final PackageConfig packageConfig) {
			this.featureMetadatas = new HashMap<>(packageConfig.getFeatureConfigs());
			this.stateOnStartup = packageConfig.getStateOnStartup();
			this.packageDocumentationUri = packageConfig.getPackageDocumentationUri().orElse(null);
			this.packageDependencies = new LinkedHashSet<>(packageConfig.getPackageDependencies());
			this.startUpServices = new ArrayList<>(packageConfig.getStartUpServices());
			this.shutdownServices = new ArrayList<>(packageConfig.getShutdownServices());
			return this;
		}

		/**
		 * Replace the current feature configs with the given list, keyed by feature class.
		 *
		 * @param featureConfigs a list of feature configurations.
		 * @return builder object.
		 */
		public Builder featureMetadata(final List<FeatureConfig> featureConfigs) {
			// Configs of the same class replace each other, so the last one in the list wins. A
			// null list throws.
			this.featureMetadatas = new HashMap<>();
			featureConfigs.forEach(fc -> this.featureMetadatas.put(fc.getClass(), fc));
			return this;
		}

		/**
		 * Put a list of feature config into the current list of feature configs.
		 *
		 * @param featureConfigs a list of feature configs.
		 * @return builder object.
		 */
		public Builder putFeatureMetadata(final List<FeatureConfig> featureConfigs) {
			featureConfigs.forEach(fc -> this.featureMetadatas.put(fc.getClass(), fc));
			return this;
		}

		/**
		 * Put a feature config into the current feature list by feature class.
		 *
		 * @param featureConfig a feature config.
		 * @return builder object.
		 */
		public Builder putFeatureMetadata(final FeatureConfig featureConfig) {
			// An existing config of the same runtime class is replaced.
			featureMetadatas.put(featureConfig.getClass(), featureConfig);
			return this;
		}

		/**
		 * Sets the state of the Martini package on startup.
		 *
		 * @param stateOnStartup {@link PackageState} state of the Martini package on startup.
		 * @return builder object.
		 */
		public Builder stateOnStartup(final PackageState stateOnStartup) {
			this.stateOnStartup = stateOnStartup;
			return this;
		}

		/**
		 * Sets the external URI of Martini package documentation.
		 *
		 * @param packageDocumentationUri {@link URI} of the Martini package documentation.
		 * @return builder object.
		 */
		public Builder packageDocumentationUri(final URI packageDocumentationUri) {
			this.packageDocumentationUri = packageDocumentationUri;
			return this;
		}

		/**
		 * Sets the Martini packages that this Martini package depends on for proper operation.
		 *
		 * @param packageDependencies A set of dependencies that this Martini package depends on for proper operation.
		 * @return builder object.
		 */
		public Builder packageDependencies(final Set<PackageDependency> packageDependencies) {
			this.packageDependencies = packageDependencies;
			return this;
		}

		/**
		 * List of class names of the services to invoke when the service starts.
		 *
		 * @param startUpServices list of class names that will be invoked at the start up.
		 * @return builder object.
		 */
		public Builder startUpServices(final List<String> startUpServices) {
			this.startUpServices = startUpServices;
			return this;
		}

		/**
		 * List of class names of the services to invoke when the service ends.
		 *
		 * @param shutdownServices list of class names that will be invoked at the end up.
		 * @return builder object.
		 */
		public Builder shutdownServices(final List<String> shutdownServices) {
			this.shutdownServices = shutdownServices;
			return this;
		}

		/**
		 * instantiate package configuration object.
		 *
		 * @return configuration of package.
		 */
		public DefaultPackageConfig build() {
			return new DefaultPackageConfig(this);
		}
	}

	/**
	 * A value of -1 means the hash has not been computed yet. A real hash of -1 is simply
	 * recomputed on each call. The cached value assumes the fields do not change after the first
	 * call.
	 */
	private int hashCode = -1;

	@Override
	public int hashCode() {
		if (hashCode == -1) {
			hashCode = Objects.hash(
					this.featureMetadatas,
					this.packageDescriptor,
					this.stateOnStartup,
					this.packageDocumentationUri,
					this.packageDependencies,
					this.startUpServices,
					this.shutdownServices
			);
		}

		return hashCode;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof PackageConfig)) {
			return false;
		}

		final PackageConfig other = (PackageConfig) obj;
		if (!Objects.equals(this.stateOnStartup, other.getStateOnStartup())) {
			return false;
		}

		if (!Objects.equals(this.featureMetadatas, other.getFeatureConfigs())) {
			return false;
		}

		if (!Objects.equals(this.packageDependencies, other.getPackageDependencies())) {
			return false;
		}

		if (!Objects.equals(this.packageDescriptor, other.getPackageDescriptor())) {
			return false;
		}

		if (!Objects.equals(this.packageDocumentationUri, other.getPackageDocumentationUri().orElse(null))) {
			return false;
		}

		if (!Objects.equals(this.shutdownServices, other.getShutdownServices())) {
			return false;
		}

		if (!Objects.equals(this.startUpServices, other.getStartUpServices())) {
			return false;
		}

		return true;
	}
}
