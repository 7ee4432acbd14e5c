/*
 * Retrofit interface describing the broker's REST endpoints; each method returns a future of the
 * raw Response, so callers check the status themselves. One GET searches destinations by page,
 * size, name and type, and POSTs send a string, bytes or an object to a destination addressed by
 * its type and name in the URL path.
 */
package io.toro.martini.broker;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface HttpBrokerApi {

  /**
   * Retrofit omits a query parameter whose value is null, so a null name or type leaves that
   * filter out.
   */
  @GET("/esbapi/broker/destinations")
  CompletableFuture<Response<PaginatedDestination>> getDestinations(@Query("page") int page, @Query("size") int size,
      @Query("name") String name, @Query("type") String type);

  @POST("/esbapi/broker/destinations/{type}/{name}/sendString")
  CompletableFuture<Response<Map<String, String>>> sendString(@Path("type") String type, @Path("name") String name,
      @Body RequestBody body);

  /**
   * Shares its path with the RequestBody overload below; a raw byte[] body relies on the Retrofit
   * instance having a converter for byte arrays.
   */
  @POST("/esbapi/broker/destinations/{type}/{name}/sendBytes")
  CompletableFuture<Response<Map<String, String>>> sendBytes(@Path("type") String type, @Path("name") String name,
      @Body byte[] body);

  @POST("/esbapi/broker/destinations/{type}/{name}/sendBytes")
  CompletableFuture<Response<Map<String, String>>> sendBytes(@Path("type") String type, @Path("name") String name,
                                                             @Body RequestBody body);

  /**
   * The Content-Type header comes from the RequestBody passed in.
   */
  @POST("/esbapi/broker/destinations/{type}/{name}/sendObject")
  CompletableFuture<Response<Map<String, String>>> sendObject(@Path("type") String type, @Path("name") String name,
                                                              @Body RequestBody body);
}
