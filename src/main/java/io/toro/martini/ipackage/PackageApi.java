/*
 * Client-side contract for managing packages: list, create, configure, upload, download, delete,
 * start, stop, load, unload and fetch logs. Implementations supply the blocking methods. The
 * default methods either funnel convenience overloads into one abstract method or wrap a blocking
 * call in CompletableFuture.supplyAsync, which runs it on the common ForkJoinPool. Overriding a
 * blocking method therefore also changes its async wrapper, but overriding an async default leaves
 * the blocking method alone.
 */
package io.toro.martini.ipackage;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.io.File;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public interface PackageApi {
    Optional<Package> getPackage(String name);

    default CompletableFuture<Package> getPackageAsync(final String name) {
        // Optional.get throws NoSuchElementException when no package has that name, so the future
        // completes exceptionally rather than with null.
        return CompletableFuture.supplyAsync(() -> this.getPackage(name).get());
    }

    default List<Package> getPackages() {
        // Asks for a single page, page 0 with size Integer.MAX_VALUE, and returns only its
        // content.
        return getPackages(Pageable.create(0, Integer.MAX_VALUE)).getContent();
    }

    default Page<Package> getPackages(final Pageable pageable) {
        // Delegates with a search parameter built from null.
        return getPackages(PackageSearchParam.create(null), pageable);
    }

    /**
     * This is the abstract core of every listing method. Both default getPackages overloads reach
     * it directly, and all getPackagesAsync overloads reach it through supplyAsync.
     */
    Page<Package> getPackages(final PackageSearchParam searchParam, final Pageable pageable);

    default CompletableFuture<List<Package>> getPackagesAsync() {
        // Uses the same single maximal page as getPackages() and takes the content from the future
        // once it completes.
        return getPackagesAsync(Pageable.create(0, Integer.MAX_VALUE)).thenApply(Page::getContent);

    }

    default CompletableFuture<Page<Package>> getPackagesAsync(final Pageable pageable) {
        return getPackagesAsync(PackageSearchParam.create(null), pageable);
    }

    default CompletableFuture<Page<Package>> getPackagesAsync(final PackageSearchParam searchParam,
                                                              final Pageable pageable) {
        // Exceptions from getPackages surface as a failed future and are wrapped in
        // CompletionException when joined.
        return CompletableFuture.supplyAsync(() -> this.getPackages(searchParam, pageable));
    }

    Package createPackage(String name, String marketplaceId);

    Package createPackage(Package.CreateRequest request);

    default CompletableFuture<Package> createPackageAsync(final String name, final String marketplaceId) {
        return CompletableFuture.supplyAsync(() -> this.createPackage(name, marketplaceId));
    }

    default CompletableFuture<Package> createPackageAsync(final Package.CreateRequest request) {
        return CompletableFuture.supplyAsync(() -> this.createPackage(request));
    }

    Package configurePackage(String name, Package.Configuration configuration);

    default CompletableFuture<Package> configurePackageAsync(
            final String name,
            final Package.Configuration configuration) {
        return CompletableFuture.supplyAsync(() -> this.configurePackage(name, configuration));
    }

    /**
     * The four blocking upload overloads differ only in which of the start state and overwrite
     * flag they pass. Implementations decide the values used for any omitted argument.
     */
    List<Package> uploadPackage(File file);

    List<Package> uploadPackage(File file, PackageState startOnCreate);

    List<Package> uploadPackage(File file, boolean overwrite);

    List<Package> uploadPackage(File file, PackageState startOnCreate, boolean overwrite);

    default CompletableFuture<List<Package>> uploadPackageAsync(final File file) {
        return CompletableFuture.supplyAsync(() -> this.uploadPackage(file));
    }

    default CompletableFuture<List<Package>> uploadPackageAsync(final File file, final PackageState startOnCreate) {
        return CompletableFuture.supplyAsync(() -> this.uploadPackage(file, startOnCreate));
    }

    default CompletableFuture<List<Package>> uploadPackageAsync(final File file, final boolean overwrite) {
        return CompletableFuture.supplyAsync(() -> this.uploadPackage(file, overwrite));
    }

    default CompletableFuture<List<Package>> uploadPackageAsync(final File file,
                                                                final PackageState startOnCreate,
                                                                final boolean overwrite) {
        return CompletableFuture.supplyAsync(() -> this.uploadPackage(file, startOnCreate, overwrite));
    }

    default void downloadPackage(final String name, final OutputStream outputStream) {
        // Package properties are left out unless asked for, both here and in every download
        // overload without the flag.
        downloadPackage(name, false, outputStream);
    }

    default void downloadPackage(final String name, final boolean includePackageProperties, final OutputStream outputStream) {
        // Single downloads go through the multi-package method with a one-element set, so
        // implementations only have to handle the collection form.
        downloadPackages(Collections.singleton(name), includePackageProperties, outputStream);
    }

    default CompletableFuture<Void> downloadPackageAsync(final String name, final OutputStream outputStream) {
        return downloadPackageAsync(name, false, outputStream);
    }

    default CompletableFuture<Void> downloadPackageAsync(final String name,
                                                         final boolean includePackageProperties,
                                                         final OutputStream outputStream) {
        // A Supplier needs a value, so the void call is followed by returning null, which gives a
        // CompletableFuture<Void>.
        return CompletableFuture.supplyAsync(() -> {
            this.downloadPackage(name, includePackageProperties, outputStream);
            return null;
        });
    }

    default void downloadPackages(final Collection<String> names, final OutputStream outputStream) {
        downloadPackages(names, false, outputStream);
    }

    /**
     * This is the only abstract download method; every download overload above ends here.
     */
    void downloadPackages(final Collection<String> names,
                          final boolean includePackageProperties,
                          final OutputStream outputStream);

    default CompletableFuture<Void> downloadPackagesAsync(
            final Collection<String> names,
            final OutputStream outputStream) {
        return downloadPackagesAsync(names, false, outputStream);
    }

    default CompletableFuture<Void> downloadPackagesAsync(
            final Collection<String> names,
            final boolean includePackageProperties,
            final OutputStream outputStream) {
        return CompletableFuture.supplyAsync(() -> {
            this.downloadPackages(names, includePackageProperties, outputStream);
            return null;
        });
    }

    boolean deletePackage(Package pkg);

    boolean deletePackage(String name);

    /**
     * Only the name overloads of delete, start, stop, load and unload get async wrappers; the
     * Package overloads are blocking only.
     */
    default CompletableFuture<Boolean> deletePackageAsync(final String name) {
        return CompletableFuture.supplyAsync(() -> this.deletePackage(name));
    }

    void startPackage(Package pkg);

    void startPackage(String name);

    default CompletableFuture<Void> startPackageAsync(final String name) {
        return CompletableFuture.supplyAsync(() -> {
            this.startPackage(name);
            return null;
        });
    }

    void stopPackage(Package pkg);

    void stopPackage(String name);

    default CompletableFuture<Void> stopPackageAsync(final String name) {
        return CompletableFuture.supplyAsync(() -> {
            this.stopPackage(name);
            return null;
        });
    }

    void loadPackage(Package pkg);

    void loadPackage(String name);

    default CompletableFuture<Void> loadPackageAsync(final String name) {
        return CompletableFuture.supplyAsync(() -> {
            this.loadPackage(name);
            return null;
        });
    }

    void unloadPackage(Package pkg);

    void unloadPackage(String name);

    default CompletableFuture<Void> unloadPackageAsync(final String name) {
        return CompletableFuture.supplyAsync(() -> {
            this.unloadPackage(name);
            return null;
        });
    }

    void writePackageLogs(String name, OutputStream sink);

    /**
     * The sink is written from the pool thread that runs writePackageLogs, not from the caller's
     * thread.
     */
    default CompletableFuture<Void> writePackageLogsAsync(final String name, final OutputStream sink) {
        return CompletableFuture.supplyAsync(() -> {
            this.writePackageLogs(name, sink);
            return null;
        });
    }
}
