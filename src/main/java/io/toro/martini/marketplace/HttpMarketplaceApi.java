/*
 * Declares the marketplace REST endpoints, and Retrofit generates their implementation. Every
 * method returns a CompletableFuture of the raw Response, so callers check the status code
 * themselves. Paths start with "/", so Retrofit resolves them against the host of its base URL and
 * drops any base path.
 */
package io.toro.martini.marketplace;

import io.toro.marketplace.PaginatedNotification;
import io.toro.marketplace.core.market.MarketItem;
import io.toro.marketplace.core.market.PaginatedMarketItem;
import io.toro.marketplace.core.market.PaginatedTags;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

interface HttpMarketplaceApi {

    @GET("/esbapi/marketplace/items")
    CompletableFuture<Response<PaginatedMarketItem>> searchItems(
            @Query("q") String term,
            @Query("type") String type,
            @Query("publishType") String visibility,
            @Query("page") int page,
            @Query("size") int size
    );

    /**
     * Sends type and version as separate query parameters; null arguments are left out.
     */
    @PUT("/esbapi/marketplace/items/{id}/install")
    CompletableFuture<Response<ResponseBody>> install(
            @Path("id") String id,
            @Query("type") String type,
            @Query("version") String version
    );

    /**
     * Each map entry becomes its own query parameter, and Retrofit rejects a null key or value
     * with IllegalArgumentException.
     */
    @PUT("/esbapi/marketplace/items/{id}/install")
    CompletableFuture<Response<ResponseBody>> install(
            @Path("id") String id,
            @QueryMap Map<String, Object> params
    );

    /**
     * Null arguments, such as an unset viewed flag, are left out of the query string, so the
     * server gets no filter for them.
     */
    @GET("/esbapi/marketplace/notifications")
    CompletableFuture<Response<PaginatedNotification>> getNotifications(
            @Query("name") String name,
            @Query("applicationName") String applicationName,
            @Query("organizationName") String organizationName,
            @Query("viewed") Boolean viewed,
            @Query("page") int page,
            @Query("size") int size
    );

    /**
     * The id list is the request body, serialized by the converter configured on the Retrofit
     * instance.
     */
    @PUT("/esbapi/marketplace/notifications/read")
    CompletableFuture<Response<List<Long>>> readNotifications(@Body List<Long> id);

    /**
     * The item is serialized as the body, while packageName travels as a query parameter.
     */
    @POST("/esbapi/marketplace/items/publish-package")
    CompletableFuture<Response<MarketItem>> uploadIntegratePackage(@Body MarketItem marketItem, @Query("packageName") String packageName);

    @GET("/esbapi/marketplace/items/tags")
    CompletableFuture<Response<PaginatedTags>> searchItemTags(
            @Query("q") String term,
            @Query("page") int page,
            @Query("size") int size
    );

}
