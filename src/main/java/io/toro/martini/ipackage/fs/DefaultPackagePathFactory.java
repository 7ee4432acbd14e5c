package io.toro.martini.ipackage.fs;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Objects;

/**
 * Default implementation of the
 * <code>{@linkplain PackagePathFactory}</code>. It is the
 * <code>{@linkplain PackagePathFactory}</code> that is used by the
 * <code>DefaultPackageFileSystem</code>
 *
 */
public class DefaultPackagePathFactory extends AbstractPackagePathFactory {

    private final Path packageHome;
    private AttributeProvider attributeProvider;
    private PackageFileSystemPublisher eventPublisher;

    /**
     * Constructor
     *
     * @param packageHome
     *            The "Martini" base directory. In this directory the
     *            {@code Packages} are stored
     */
    public DefaultPackagePathFactory(Path packageHome) {
        super(Objects.requireNonNull(packageHome, "packageHome is null").getFileSystem());
        this.packageHome = packageHome;
        // The default provider yields no attributes, so attributeProvider is never null.
        this.attributeProvider = (packageName, target, relativized) -> Collections.<PackagePathAttribute>emptySet();
    }

    // ******************* Package Friendly Methods ********************/

    DefaultPackagePathFactory eventPublisher(PackageFileSystemPublisher eventPublisher) {
        // Null is accepted; paths built afterwards then publish no file events.
        this.eventPublisher = eventPublisher;
        return this;
    }

    DefaultPackagePathFactory attributeProvider(AttributeProvider attributeProvider) {
        // Null is ignored and the current provider kept, so the provider stays non-null.
        if (attributeProvider != null) {
            this.attributeProvider = attributeProvider;
        }
        return this;
    }

    // ******************* Getters ********************/

    /**
     * The "Martini" base directory. In this directory the {@code Packages} are
     * stored
     *
     * @return the Martini base directory
     */
    public Path getPackageHome() {
        return packageHome;
    }

    // ******************* PackagePathFactory Methods ********************/

    @Override
    protected Path getBaseFolder(String packageName) {
        // Each package lives in a folder named after it directly under packageHome; e.g. home
        // /data and "core" give /data/core.
        return packageHome.resolve(packageName);
    }

    /**
     * It creates the <code>{@linkplain PackagePath}</code> using the builder
     * from {@link #createBuilder(String, PackageFileSystem, Path)}. Subclasses
     * may override this method to provide their own implementation of the
     * <code>AbstractPackagePath</code>
     */
    @Override
    protected PackagePath resolvePath(String packageName, PackageFileSystem packageFileSystem, Path realPath,
                                      Path normalizedRelativePath) {
        AbstractPackagePath.Builder builder = createBuilder(packageName, packageFileSystem, realPath);
        // An empty normalized path gives "", which the built path stores as no relative path.
        builder.relativePath(normalizedRelativePath.toString());
        builder.eventPublisher(eventPublisher);
        // Attributes are computed once, at resolution time, from the real and normalized paths.
        builder.attributes(attributeProvider.getAttribute(packageName, realPath, normalizedRelativePath));
        return builder.build();
    }

    /**
     * Subclasses may override this method to provide their own implementation
     * of the <code>AbstractPackagePath.Builder</code>
     */
    protected AbstractPackagePath.Builder createBuilder(String packageName, PackageFileSystem packageFileSystem,
                                                        Path realPath) {
        return new DefaultPackagePath.Builder(packageName, packageFileSystem, realPath);
    }

}
