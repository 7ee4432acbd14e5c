/*
 * Retrofit declaration of the listing endpoint; both methods call the same path, and the second
 * adds cwd, dirOnly and includeHidden as query parameters.
 */
package io.toro.martini.fs;

import java.util.concurrent.CompletableFuture;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

interface HttpFileSystemApi {

    @GET("/esbapi/file-system/ls")
    CompletableFuture<Response<PathListing>> ls();

    @GET("/esbapi/file-system/ls")
    CompletableFuture<Response<PathListing>> ls(
            @Query("cwd") String cwd,
            @Query("dirOnly") boolean dirOnly,
            @Query("includeHidden") boolean includeHidden);
}
