/*
 * Declares the license endpoints as Retrofit calls that return futures of Response, so HTTP error
 * statuses arrive as completed responses rather than as failed futures.
 */
package io.toro.martini.license;

import java.util.concurrent.CompletableFuture;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface HttpLicenseApi {

  @GET("/esbapi/internal/product/license")
  CompletableFuture<Response<License>> getLicense();

  @POST("/esbapi/internal/product/license/sync")
  CompletableFuture<Response<ResponseBody>> syncLicense();

  @GET("/esbapi/internal/product/key")
  CompletableFuture<Response<ResponseBody>> getProductKey();

  @POST("/esbapi/internal/product/license/install")
  CompletableFuture<Response<Void>> installLicense(@Body RequestBody body);

  /**
   * Same path as getLicense; only the text/plain Accept header differs, and the raw body is
   * returned unparsed.
   */
  @Headers("Accept: text/plain")
  @GET("/esbapi/internal/product/license")
  CompletableFuture<Response<ResponseBody>> downloadLicense();
}
