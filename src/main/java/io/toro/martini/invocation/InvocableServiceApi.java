/*
 * Contract for searching a package's service groups, reading and saving their access control, and
 * validating services. Only four methods are abstract: the full getServiceGroups,
 * getAccessControl, saveAccessControl and validate. Each shorter getServiceGroups overload fills
 * in a search param created from two nulls and/or DEFAULT_PAGEABLE, then delegates to the full
 * version. Each Async variant ends up running a blocking method on the common ForkJoinPool unless
 * an implementation overrides it.
 */
package io.toro.martini.invocation;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.martini.ApiServiceException;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

public interface InvocableServiceApi {

    /**
     * Implicitly public static final as an interface field; used by every overload that takes no
     * Pageable.
     */
    Pageable DEFAULT_PAGEABLE = Pageable.create(0, 20);

    /**
     * Delegates with a search param created from two nulls and DEFAULT_PAGEABLE.
     */
    default Page<ServiceGroup> getServiceGroups(String packageName) {
        return this.getServiceGroups(packageName,
                ServiceGroupSearchParam.create(null, null),
                DEFAULT_PAGEABLE);
    }

    default Page<ServiceGroup> getServiceGroups(String packageName, Pageable pageable) {
        return this.getServiceGroups(packageName,
                ServiceGroupSearchParam.create(null, null),
                pageable);
    }

    Page<ServiceGroup> getServiceGroups(String packageName,
            ServiceGroupSearchParam param, Pageable pageable);

    // Async versions

    default CompletableFuture<Page<ServiceGroup>> getServiceGroupsAsync(String packageName) {
        // Follows the same delegation chain as the blocking overloads, so it ends in the
        // three-argument async default below.
        return this.getServiceGroupsAsync(packageName,
                ServiceGroupSearchParam.create(null, null),
                DEFAULT_PAGEABLE);
    }

    default CompletableFuture<Page<ServiceGroup>> getServiceGroupsAsync(String packageName,
            Pageable pageable) {
        return this.getServiceGroupsAsync(packageName,
                ServiceGroupSearchParam.create(null, null),
                pageable);
    }

    default CompletableFuture<Page<ServiceGroup>> getServiceGroupsAsync(String packageName,
            ServiceGroupSearchParam param, Pageable pageable) {
        // An exception thrown by the blocking call completes the future exceptionally, wrapped in
        // CompletionException, instead of reaching the caller directly.
        return CompletableFuture.supplyAsync(
                () -> this.getServiceGroups(packageName, param, pageable));
    }

    AccessControl getAccessControl(ServiceGroup serviceGroup)
            throws ApiServiceException;

    default CompletableFuture<AccessControl> getAccessControlAsync(ServiceGroup serviceGroup) {
        // Like the other async defaults, this only moves the blocking call onto the common pool
        // and adds no request logic of its own.
        return CompletableFuture.supplyAsync(() -> getAccessControl(serviceGroup));
    }

    AccessControl saveAccessControl(ServiceGroup serviceGroup, AccessControl accessControl)
            throws ApiServiceException;

    default CompletableFuture<AccessControl> saveAccessControlAsync(ServiceGroup serviceGroup,
            AccessControl accessControl) {
        return CompletableFuture.supplyAsync(() -> this.saveAccessControl(serviceGroup, accessControl));
    }

    Map<String, Boolean> validate(String packageName, ServiceValidateParam serviceValidateParam);

    default CompletableFuture<Map<String, Boolean>> validateAsync(String packageName,
            ServiceValidateParam serviceValidateParam) {
        return CompletableFuture.supplyAsync(() -> this.validate(packageName, serviceValidateParam));
    }

}
