/*
 * Holds the license stack's collaborators as one process-wide instance. Builder collects optional
 * pieces, and build fills defaults, then wires the product key provider, license provider,
 * validator and callback handler onto one shared repository and resolver. It stores the result in
 * the static instance that getInstance returns. Only getProduct and getInstance are public; the
 * other getters are package-private. A second build ends in IllegalStateException, since the
 * constructor refuses to run once instance is set.
 */
package com.prisafen.licensing;

import com.prisafen.licensing.encryption.PasswordProvider;
import com.prisafen.licensing.encryption.PublicKeyDataProvider;
import com.prisafen.licensing.provider.Product;
import com.prisafen.licensing.provider.ProductKeyProvider;
import com.prisafen.licensing.provider.ToroPublicKeyPasswordProvider;
import com.prisafen.licensing.provider.ToroPublicKeyProvider;
import com.prisafen.licensing.repo.LicenseRepository;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.prefs.Preferences;

/**
 * Configuration holder for the license stack.
 *
 * <p>Created once through {@link LicenseManagerProperties.Builder#build()}, which
 * fills in defaults for anything left unset; afterwards the properties are
 * available through {@link #getInstance()}.</p>
 */
public final class LicenseManagerProperties {

    /**
     * Set only by Builder.build; it stays null until then.
     */
    private static LicenseManagerProperties instance;

    private final Product product;

    private final PublicKeyDataProvider publicKeyDataProvider;

    private final PasswordProvider publicKeyPasswordProvider;

    private final LicenseProvider licenseProvider;

    private final PasswordProvider licensePasswordProvider;

    private final LicenseValidator licenseValidator;

    private final ProductKeyProvider productKeyProvider;

    private final LicenseCallbackHandler callbackHandler;

    /**
     * Milliseconds; build guarantees at least one minute.
     */
    private final long licenseCacheDuration;

    private final LicenseRepository licenseRepository;

    private final SignedLicenseDataResolver licenseResolver;

    private final boolean enableLicenseScheduler;

    /**
     * Every reference field ends up non-null, because build defaults or constructs each one before
     * calling here.
     */
    private LicenseManagerProperties(Builder builder) {
        // Enforces the single instance; on a second build, the defaults and collaborators are
        // already constructed before this throws.
        if (instance != null) {
            throw new IllegalStateException("License Manager Properties already instantiated. Use getInstance to get existing properties");
        }
        this.publicKeyDataProvider = builder.publicKeyDataProvider;
        this.publicKeyPasswordProvider = builder.publicKeyPasswordProvider;
        this.licenseProvider = builder.licenseProvider;
        this.licensePasswordProvider = builder.licensePasswordProvider;
        this.licenseValidator = builder.licenseValidator;
        this.productKeyProvider = builder.productKeyProvider;
        this.licenseCacheDuration = builder.licenseCacheDuration;
        this.licenseRepository = builder.licenseRepository;
        this.callbackHandler = builder.callbackHandler;
        this.product = builder.product;
        this.enableLicenseScheduler = builder.enableLicenseScheduler;
        this.licenseResolver = builder.licenseResolver;
    }

    /**
     * Returns null until Builder.build has run once.
     */
    public static LicenseManagerProperties getInstance() {
        return instance;
    }

    public Product getProduct() {
        return product;
    }

    SignedLicenseDataResolver getLicenseResolver() {
        return licenseResolver;
    }

    PublicKeyDataProvider getPublicKeyDataProvider() {
        return publicKeyDataProvider;
    }

    LicenseRepository getLicenseRepository() {
        return licenseRepository;
    }

    PasswordProvider getPublicKeyPasswordProvider() {
        return publicKeyPasswordProvider;
    }

    LicenseCallbackHandler getCallbackHandler() {
        return callbackHandler;
    }

    LicenseProvider getLicenseProvider() {
        return licenseProvider;
    }

    boolean isEnableLicenseScheduler() {
        return enableLicenseScheduler;
    }

    PasswordProvider getLicensePasswordProvider() {
        return licensePasswordProvider;
    }

    LicenseValidator getLicenseValidator() {
        return licenseValidator;
    }

    long getLicenseCacheDuration() {
        return licenseCacheDuration;
    }

    ProductKeyProvider getProductKeyProvider() {
        return productKeyProvider;
    }

    /**
     * licenseProvider, licenseValidator, productKeyProvider and callbackHandler have no setters
     * and are always created by build.
     */
    public static class Builder {
        private PublicKeyDataProvider publicKeyDataProvider;
        private PasswordProvider publicKeyPasswordProvider;
        private ToroLicenseProvider licenseProvider;
        private PasswordProvider licensePasswordProvider;
        private ToroLicenseValidator licenseValidator;
        private ProductKeyProvider productKeyProvider;
        private LicenseRepository licenseRepository;
        /**
         * -1 marks an unset duration; this and any value below one minute are replaced in build.
         */
        private long licenseCacheDuration = -1;
        private ToroLicenseCallbackHandler callbackHandler;
        private Product product;
        private boolean enableLicenseScheduler;
        private String callbackUrl;
        private SignedLicenseDataResolver licenseResolver;
        private Product callbackAgent;
        /**
         * Passed to the callback handler builder as is, like callbackUrl and callbackAgent; build
         * gives none of them a default.
         */
        private Supplier<Map<String, String>> callbackRequestHeaderSupplier;

        public Builder publicKeyDataProvider(PublicKeyDataProvider publicKeyDataProvider) {
            this.publicKeyDataProvider = publicKeyDataProvider;
            return this;
        }

        public Builder enableLicenseScheduler() {
            this.enableLicenseScheduler = true;
            return this;
        }

        public Builder licenseRepository(LicenseRepository licenseRepository) {
            this.licenseRepository = licenseRepository;
            return this;
        }

        public Builder callbackRequestHeaderSupplier(Supplier<Map<String, String>> callbackRequestHeaderSupplier) {
            this.callbackRequestHeaderSupplier = callbackRequestHeaderSupplier;
            return this;
        }

        public Builder callbackUrl(String callbackUrl) {
            this.callbackUrl = callbackUrl;
            return this;
        }

        public Builder callbackAgent(Product callbackAgent) {
            this.callbackAgent = callbackAgent;
            return this;
        }

        /**
         * Converts to milliseconds at once: (30, SECONDS) stores 30000. A null unit throws
         * NullPointerException, and a huge amount saturates at Long.MAX_VALUE, as TimeUnit does.
         */
        public Builder licenseCacheDuration(long amount, final TimeUnit unit) {
            this.licenseCacheDuration = unit.toMillis(amount);
            return this;
        }

        public Builder product(Product product) {
            this.product = product;
            return this;
        }

        public Builder licensePasswordProvider(PasswordProvider licensePasswordProvider) {
            this.licensePasswordProvider = licensePasswordProvider;
            return this;
        }

        public Builder publicKeyPasswordProvider(PasswordProvider publicKeyPasswordProvider) {
            this.publicKeyPasswordProvider = publicKeyPasswordProvider;
            return this;
        }

        public Builder signedLicenseDataResolver(SignedLicenseDataResolver licenseResolver) {
            this.licenseResolver = licenseResolver;
            return this;
        }

        public LicenseManagerProperties build() {
            if (publicKeyDataProvider == null) {
                publicKeyDataProvider = new ToroPublicKeyProvider();
            }

            if (publicKeyPasswordProvider == null) {
                publicKeyPasswordProvider = new ToroPublicKeyPasswordProvider();
            }

            if (licensePasswordProvider == null) {
                licensePasswordProvider = new ToroPublicKeyPasswordProvider();
            }

            if (product == null) {
                // Must be set before the repository default below, which names its preferences
                // node after the product.
                this.product = new Product("toro", "1.0.0");
            }

            // Example: 30 seconds is 30000 ms, below 60000, so it becomes 300000 ms (five
            // minutes); 2 minutes (120000 ms) is kept.
            if (licenseCacheDuration == -1 || licenseCacheDuration < TimeUnit.MINUTES.toMillis(1)) {
                licenseCacheDuration = TimeUnit.MINUTES.toMillis(5);
            }

            if (licenseRepository == null) {
                // Default storage is the current user's preferences node named after the product,
                // "toro" for the default product.
                licenseRepository = new PreferenceLicenseRepository(Preferences.userRoot().node(product.getName()));
            }

            // Always rebuilt from the final repository, whether that was supplied or defaulted
            // just above.
            productKeyProvider = new ProductKeyProvider(licenseRepository);

            if (licenseResolver == null) {
                licenseResolver = new ObjectDeserializerSignedLicenseResolver();
            }
            licenseProvider = new ToroLicenseProvider(licenseRepository, licenseResolver);

            // The validator and the callback handler below share this repository, product key
            // provider, product and resolver, so they work on the same license state.
            licenseValidator = new ToroLicenseValidator(licenseRepository, productKeyProvider, product);

            final ToroLicenseCallbackHandler.Builder callbackBuilder = new ToroLicenseCallbackHandler.Builder(
                    licenseRepository, licenseValidator, productKeyProvider, product, licenseResolver)
                            .callbackRequestHeaderSupplier(callbackRequestHeaderSupplier)
                            .callbackServerUrl(callbackUrl).agent(callbackAgent);

            callbackHandler = callbackBuilder.build();

            // Assigned last, after every collaborator exists; the constructor's guard still sees
            // any previous instance.
            LicenseManagerProperties.instance = new LicenseManagerProperties(this);
            return LicenseManagerProperties.instance;
        }

    }

}
