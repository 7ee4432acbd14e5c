/*
 * Declares the Retrofit HTTP calls for managing monitor rules on a remote server: paged listing,
 * lookup, save, delete, enable, disable and paged query. Each call returns a CompletableFuture of
 * the full Retrofit Response, so status codes and error bodies reach the caller instead of being
 * turned into exceptions.
 */
package io.toro.martini.monitor;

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

interface HttpMonitorApi {
    @GET("/esbapi/monitor/rules")
    CompletableFuture<Response<PaginatedMonitorRuleMetadata>> getRules(@Query("page") int page,
                                                                       @Query("size") int size);

    @GET("/esbapi/monitor/rules/{name}")
    CompletableFuture<Response<MonitorRuleMetadata>> getRule(@Path("name") String name);

    @POST("/esbapi/monitor/rules")
    CompletableFuture<Response<MonitorRuleMetadata>> saveRule(@Body MonitorRuleMetadata rule);

    @DELETE("/esbapi/monitor/rules/{name}")
    CompletableFuture<Response<ResponseBody>> deleteRule(@Path("name") String name);

    /**
     * Retrofit sends one names query parameter per given name, so deleting a and b requests
     * ?names=a&names=b.
     */
    @DELETE("/esbapi/monitor/rules")
    CompletableFuture<Response<ResponseBody>> deleteRules(@Query("names") String... names);

    @PUT("/esbapi/monitor/rules/{name}/enable")
    CompletableFuture<Response<ResponseBody>> enableRule(@Path("name") String name);

    @PUT("/esbapi/monitor/rules/{name}/disable")
    CompletableFuture<Response<ResponseBody>> disableRule(@Path("name") String name);

    /**
     * The filter travels in the POST body while page and size stay in the query string.
     */
    @POST("/esbapi/monitor/rules/query")
    CompletableFuture<Response<PaginatedMonitorRuleMetadata>> queryRules(@Query("page") int page,
                                                                         @Query("size") int size,
                                                                         @Body MonitorRuleMetadataQuery query);
}
