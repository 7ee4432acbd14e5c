/*
 * Declares the tracker server's REST endpoints for Retrofit, which generates the implementation
 * DefaultTrackerApi calls. Each method returns a CompletableFuture of Retrofit's Response wrapper,
 * which carries the HTTP status alongside the body. This is why the caller tests isSuccessful on
 * every reply before reading the body.
 */
package io.toro.martini.tracker;

import io.toro.martini.tracker.Document.Type;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface HttpTrackerApi {

  /**
   * Retrofit leaves a null name out of the query string; page and size are always sent.
   */
  @GET("/esbapi/tracker/document-types")
  CompletableFuture<Response<PaginatedDocumentType>> getDocumentTypes(
      @Query("name") String name,
      @Query("page") int page,
      @Query("size") int size);

  /**
   * Saves a document type.
   *
   * @param type Type to save
   * @return the document type instance that was just saved
   */
  @POST("/esbapi/tracker/document-types")
  CompletableFuture<Response<Type>> saveDocumentType(@Body Type type);

  @GET("/esbapi/tracker/document-types/{id}")
  CompletableFuture<Response<Type>> getDocumentType(@Path("id") String id);

  /**
   * Typed as a raw ResponseBody because only the reply's status is used.
   */
  @DELETE("/esbapi/tracker/document-types/{id}")
  CompletableFuture<Response<ResponseBody>> deleteDocumentType(@Path("id") String id);

  /**
   * Each list is sent as repeated query keys, e.g. stateName=A&stateName=B, and an empty list or a
   * null value adds nothing; month is expected as already-formatted strings, not Month values.
   */
  @GET("/esbapi/tracker/documents")
  CompletableFuture<Response<DocumentSearchResult>> getDocuments(@Query("searchQuery") String query,
                                                                 @Query("internalId") List<String> internalId,
                                                                 @Query("externalId") List<String> externalId,
                                                                 @Query("documentTypeId") List<String> documentTypeId,
                                                                 @Query("stateName") List<String> stateName,
                                                                 @Query("senderId") List<String> senderId,
                                                                 @Query("receiverId") List<String> receiverId,
                                                                 @Query("year") List<Integer> year,
                                                                 @Query("day") List<Integer> day,
                                                                 @Query("month") List<String> month,
                                                                 @Query("userName") List<String> userName,
                                                                 @Query("startDate") Date startDate,
                                                                 @Query("endDate") Date endDate,
                                                                 @Query("page") int page,
                                                                 @Query("size") int size);

  @GET("/esbapi/tracker/documents/{internalId}")
  CompletableFuture<Response<Document>> getDocument(@Path("internalId") String internalId);

  /**
   * Requests raw bytes so the content arrives as a streamable ResponseBody instead of being
   * converted; stateId selects which state's content is returned.
   */
  @Headers("Accept: application/octet-stream")
  @GET("/esbapi/tracker/documents/{internalId}/content")
  CompletableFuture<Response<ResponseBody>> getDocumentStateContent(@Path("internalId") String internalId,
                                                                    @Query("stateId") Integer stateId);

  /**
   * Sent as a POST without a body; the state to resubmit is named by the stateId query parameter.
   */
  @POST("/esbapi/tracker/documents/{internalId}/resubmit")
  CompletableFuture<Response<Document>> resubmitDocument(@Path("internalId") String internalId,
                                                         @Query("stateId") Integer stateId);

  /**
   * The reply is a map of flags from which DefaultTrackerApi reads the "initialized" entry.
   */
  @GET("/esbapi/tracker/geoip/initialized")
  CompletableFuture<Response<Map<String, Boolean>>> hasGeoIp();

  @POST("/esbapi/tracker/geoip/initialize")
  CompletableFuture<Response<ResponseBody>> initializeGeoIp();
}
