/*
 * Retrofit description of the server's package REST endpoints under /esbapi/packages. The
 * interface is package-private, so it is usable only within this package. Each call returns a
 * future of the raw Retrofit Response, so callers must check the HTTP status themselves.
 * Lifecycle, delete, download and log calls keep the body as an unparsed ResponseBody.
 */
package io.toro.martini.ipackage;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface HttpPackageApi {

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null name sends only page
     * and size.
     */
    @GET("/esbapi/packages")
    CompletableFuture<Response<PaginatedPackage>> getPackages(
            @Query("page") int page,
            @Query("size") int size,
            @Query("name") String name);

    @GET("/esbapi/packages/{name}")
    CompletableFuture<Response<Package>> getPackageByName(@Path("name") String packageName);

    @POST("/esbapi/packages")
    CompletableFuture<Response<Package>> savePackage(@Body Package.CreateRequest request);

    @POST("/esbapi/packages/{name}/configuration")
    CompletableFuture<Response<Package>> configurePackage(
            @Path("name") String packageName,
            @Body Package.Configuration configuration);

    @DELETE("/esbapi/packages/{name}")
    CompletableFuture<Response<ResponseBody>> deletePackageByName(@Path("name") String packageName);

    @PUT("/esbapi/packages/{name}/start")
    CompletableFuture<Response<ResponseBody>> startPackageByName(@Path("name") String packageName);

    @PUT("/esbapi/packages/{name}/stop")
    CompletableFuture<Response<ResponseBody>> stopPackageByName(@Path("name") String packageName);

    @PUT("/esbapi/packages/{name}/load")
    CompletableFuture<Response<ResponseBody>> loadPackageByName(@Path("name") String packageName);

    @PUT("/esbapi/packages/{name}/unload")
    CompletableFuture<Response<ResponseBody>> unloadPackageByName(@Path("name") String packageName);

    /**
     * The part name closes the quoted name and appends a filename attribute, so the form field is
     * sent as file with filename package.zip.
     */
    @Multipart
    @POST("/esbapi/packages/upload")
    CompletableFuture<Response<List<Package>>> uploadPackage(@Part("file\"; filename=\"package.zip") RequestBody file,
                                                             @Part("stateOnCreate") RequestBody stateOnCreate,
                                                             @Part("replaceExisting") RequestBody replaceExisting);

    /**
     * Asks for a binary body, which is read as a stream through ResponseBody rather than
     * converted.
     */
    @Headers("Accept: application/octet-stream")
    @GET("/esbapi/packages/download")
    CompletableFuture<Response<ResponseBody>> downloadPackages(@Query("package-name") Collection<String> names,
                                                               @Query("includePackageProperties") boolean includePackageProperties);

    @Headers("Accept: text/plain")
    @GET("/esbapi/packages/{name}/logs")
    CompletableFuture<Response<ResponseBody>> writePackageLogs(@Path("name") String packageName);

}
