/*
 * Retrofit declaration of the validity endpoint; the mapping string goes out as the keyword query
 * parameter.
 */
package io.toro.martini.mapping;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

interface HttpMappingApi {

    @GET("/esbapi/mappings/valid")
    CompletableFuture<Response<Map<String, Boolean>>> validMapping(@Query("keyword") String mapping);

}
