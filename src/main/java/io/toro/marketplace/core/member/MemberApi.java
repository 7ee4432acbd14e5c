/*
 * Contract for fetching the current member; the async form defaults to running the blocking me on
 * the default async executor.
 */
package io.toro.marketplace.core.member;

import java.util.concurrent.CompletableFuture;

public interface MemberApi {

    Member me();

    default CompletableFuture<Member> meAsync() {
        return CompletableFuture.supplyAsync(this::me);
    }

}
