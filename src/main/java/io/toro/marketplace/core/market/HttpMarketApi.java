/*
 * Retrofit declaration of the marketplace HTTP endpoints; a Retrofit instance turns each method
 * into a request and needs a call adapter that yields CompletableFuture. The v1 store calls carry
 * the product key and auth token as path segments, while the v2 marketplace calls take their
 * filters as query parameters. Each result is wrapped in Response, so an HTTP error status still
 * completes the future normally and callers must check the status themselves. Only transport or
 * conversion failures complete the future exceptionally.
 */
package io.toro.marketplace.core.market;

import java.util.concurrent.CompletableFuture;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface HttpMarketApi {
    /**
     * Because of the leading slash, each path resolves against the host root and drops any path
     * segments in the configured base URL. The Java parameter is named productName but fills the
     * {productKey} segment.
     */
    @GET("/api/v1/store/list/{productKey}/{authToken}")
    CompletableFuture<Response<MarketItemListResponse>> getItems(@Path("productKey") String productName,
                                                                 @Path("authToken") String authToken);

    /**
     * Same listing as above, with one more path segment for the status filter.
     */
    @GET("/api/v1/store/list/{productKey}/{authToken}/{status}")
    CompletableFuture<Response<MarketItemListResponse>> getItems(@Path("productKey") String productName,
                                                                 @Path("authToken") String authToken,
                                                                 @Path("status") String status);

    /**
     * v1 download that returns the raw ResponseBody for the caller to read. Every path value,
     * hashToken included, must be non-null, because Retrofit rejects a null path parameter.
     */
    @GET("/api/v1/store/get/{productKey}/{authToken}/{id}/{version}/{hashToken}")
    CompletableFuture<Response<ResponseBody>> downloadItem(@Path("productKey") String productKey,
                                                           @Path("authToken") String authToken,
                                                           @Path("id") String marketItemId,
                                                           @Path("version") String version,
                                                           @Path("hashToken") String hashToken);

    /**
     * Sends a multipart body with two parts. The parts carry no names here because each
     * MultipartBody.Part already holds its own form-data name.
     */
    @Multipart
    @POST("/api/v1/store/addFile/{productKey}/{authToken}/{id}/{version}")
    CompletableFuture<Response<ResponseBody>> uploadFileItem(@Path("productKey") String productKey,
                                                             @Path("authToken") String authToken,
                                                             @Path("id") String id,
                                                             @Path("version") String version,
                                                             @Part MultipartBody.Part file,
                                                             @Part MultipartBody.Part json);

    /**
     * Form-encoded upload for text content: the content and the json string go as the fields
     * content and json.
     */
    @FormUrlEncoded
    @POST("/api/v1/store/add/{productKey}/{authToken}/{id}/{version}")
    CompletableFuture<Response<ResponseBody>> uploadTextItem(@Path("productKey") String productKey,
                                                             @Path("authToken") String authToken,
                                                             @Path("id") String id,
                                                             @Path("version") String version,
                                                             @Field("content") String content,
                                                             @Field("json") String json);

    /**
     * Response<Void> discards any body, so only the status shows whether the rollback succeeded.
     */
    @POST("/api/v1/store/rollback/{productKey}/{authToken}/{id}/{version}")
    CompletableFuture<Response<Void>> rollbackItem(@Path("productKey") String productKey,
                                                   @Path("authToken") String authToken,
                                                   @Path("id") String resourceIdentifier,
                                                   @Path("version") String version);

    /**
     * page and limit are primitives and are always sent, while Retrofit leaves a null search, type
     * or publishType out of the query string.
     */
    @GET("/api/v2/marketplace/items/{productName}/list")
    CompletableFuture<Response<PaginatedMarketItem>> searchItems(@Path("productName") String productName,
                                                                 @retrofit2.http.Query("search") String query,
                                                                 @retrofit2.http.Query("type") String itemType,
                                                                 @retrofit2.http.Query("publishType") String visibility,
                                                                 @retrofit2.http.Query("page") int page,
                                                                 @retrofit2.http.Query("limit") int limit);

    /**
     * A null version leaves the version parameter out entirely.
     */
    @GET("/api/v2/marketplace/items/{marketplaceId}")
    CompletableFuture<Response<MarketItem>> getItem(@Path("marketplaceId") String marketplaceId,
                                                    @retrofit2.http.Query("version") String version);

    @PUT("/api/v2/marketplace/items/subscribe/{id}")
    CompletableFuture<Response<Void>> subscribeToItem(@Path("id") String id);

    @GET("/api/v2/marketplace/items/{marketplaceId}/download")
    CompletableFuture<Response<ResponseBody>> downloadItem(@Path("marketplaceId") String marketplaceId,
                                                           @retrofit2.http.Query("version") String version);

    @GET("/api/v2/marketplace/items/tags")
    CompletableFuture<Response<PaginatedTags>> searchItemTags(@retrofit2.http.Query("search") String q,
                                                              @retrofit2.http.Query("page") int page,
                                                              @retrofit2.http.Query("limit") int limit);
}
