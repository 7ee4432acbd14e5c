/*
 * Retrofit interface for the HTTP endpoints under /esbapi/throttling/rules, covering listing,
 * fetching, saving, deleting, enabling, disabling and querying throttling rules. Each call returns
 * a CompletableFuture of a Retrofit Response, so callers get the status and body and must check
 * for non-success codes themselves.
 */
package io.toro.martini.throttling;

import java.util.concurrent.CompletableFuture;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface HttpThrottlingApi {

    @GET("/esbapi/throttling/rules")
    CompletableFuture<Response<PaginatedThrottlingRuleMetadata>>
    getRules(@Query("page") int page, @Query("size") int size);

    @GET("/esbapi/throttling/rules/{name}")
    CompletableFuture<Response<ThrottlingRuleMetadata>> getRule(@Path("name") String name);

    @POST("/esbapi/throttling/rules")
    CompletableFuture<Response<ThrottlingRuleMetadata>> saveRule(@Body ThrottlingRuleMetadata rule);

    @DELETE("/esbapi/throttling/rules/{name}")
    CompletableFuture<Response<ResponseBody>> deleteRule(@Path("name") String name);

    /**
     * Retrofit sends the varargs as a repeated "names" query parameter, one per name.
     */
    @DELETE("/esbapi/throttling/rules")
    CompletableFuture<Response<ResponseBody>> deleteRules(@Query("names") String... names);

    @PUT("/esbapi/throttling/rules/{name}/enable")
    CompletableFuture<Response<ResponseBody>> enableRule(@Path("name") String name);

    @PUT("/esbapi/throttling/rules/{name}/disable")
    CompletableFuture<Response<ResponseBody>> disableRule(@Path("name") String name);

    /**
     * Paging goes in the query string, while the filter is sent as the POST body.
     */
    @POST("/esbapi/throttling/rules/query")
    CompletableFuture<Response<PaginatedThrottlingRuleMetadata>>
    queryRules(@Query("page") int page, @Query("size") int size, @Body ThrottlingRuleMetadataQuery query);
}
