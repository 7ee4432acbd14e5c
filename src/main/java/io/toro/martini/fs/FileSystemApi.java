/*
 * Contract for listing a directory, either blocking or asynchronously. Implementations must supply
 * the blocking methods. The async defaults run them on the common ForkJoinPool, so an
 * implementation whose blocking methods wait on its own async methods must override those as well.
 */
package io.toro.martini.fs;

import java.util.concurrent.CompletableFuture;

public interface FileSystemApi {

    PathListing list();

    PathListing list(String dir);

    PathListing list(String dir, boolean dirOnly);

    PathListing list(String dir, boolean dirOnly, boolean includeHidden);

    default CompletableFuture<PathListing> listAsync() {
        return CompletableFuture.supplyAsync(this::list);
    }

    default CompletableFuture<PathListing> listAsync(String dir) {
        return CompletableFuture.supplyAsync(() -> this.list(dir));
    }

    default CompletableFuture<PathListing> listAsync(String dir, boolean dirOnly) {
        return CompletableFuture.supplyAsync(() -> this.list(dir, dirOnly));
    }

    default CompletableFuture<PathListing> listAsync(String dir, boolean dirOnly, boolean includeHidden) {
        return CompletableFuture.supplyAsync(() -> this.list(dir, dirOnly, includeHidden));
    }
}
