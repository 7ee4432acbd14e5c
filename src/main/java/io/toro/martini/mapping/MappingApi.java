/*
 * Validity check for mapping strings; the default async form runs validMapping on the common pool.
 */
package io.toro.martini.mapping;

import java.util.concurrent.CompletableFuture;

public interface MappingApi {

    boolean validMapping(String mapping);

    default CompletableFuture<Boolean> validMappingAsync(String mapping) {
        return CompletableFuture.supplyAsync(() -> validMapping(mapping));
    }

}
