/*
 * Retrofit declaration of the service-group endpoints under one package: a paged search, reading
 * and saving an access-control entry, and validating service names. Each method returns the raw
 * Response inside a future, so a non-2xx reply still completes normally and the caller has to
 * check the status itself.
 */
package io.toro.martini.invocation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface HttpInvocableServiceApi {

    /**
     * Retrofit leaves null String query values out of the URL, so unset filters are not sent at
     * all, while the boolean and int values are always sent.
     */
    @GET("/esbapi/packages/{packageName}/service-groups")
    CompletableFuture<Response<PaginatedServiceGroup>> getServiceGroups(
            @Path("packageName") String packageName,
            @Query("name") String name,
            @Query("type") String type,
            @Query("serviceName") String serviceName,
            @Query("includeAdvanced") boolean includeAdvanced,
            @Query("forEndpointType") String forEndpointType,
            @Query("forMonitorRules") boolean forMonitorRules,
            @Query("forPackageLifecycle") boolean forPackageLifecycle,
            @Query("page") int page,
            @Query("size") int size);

    /**
     * type and groupName share one path segment joined by a colon; for example, type "a" with
     * group "b" gives .../service-groups/a:b/acl.
     */
    @GET("/esbapi/packages/{packageName}/service-groups/{type}:{groupName}/acl")
    CompletableFuture<Response<AccessControl>> getAccessControl(
            @Path("packageName") String packageName,
            @Path("type") String type,
            @Path("groupName") String groupName);

    /**
     * Same URL as getAccessControl but uses POST, with the entry sent as the request body and the
     * reply decoded as an AccessControl.
     */
    @POST("/esbapi/packages/{packageName}/service-groups/{type}:{groupName}/acl")
    CompletableFuture<Response<AccessControl>> saveAccessControl(
            @Path("packageName") String packageName,
            @Path("type") String type,
            @Path("groupName") String groupName,
            @Body AccessControl accessControl);

    /**
     * The service names go in the request body, and the reply is decoded as a map from String to
     * Boolean.
     */
    @POST("/esbapi/packages/{packageName}/service-groups/validate")
    CompletableFuture<Response<Map<String, Boolean>>> validate(
            @Path("packageName") String packageName,
            @Query("forEndpointType") String forEndpointType,
            @Query("forMonitorRules") boolean forMonitorRules,
            @Query("forPackageLifecycle") boolean forPackageLifecycle,
            @Body List<String> services
    );
}
