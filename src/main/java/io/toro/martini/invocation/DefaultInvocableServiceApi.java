/*
 * Adapts a Retrofit-generated HTTP client to the invocable service API, pairing each blocking
 * method with an async one that does the work. Each async method issues one HTTP call, then in
 * handle() returns data from a 2xx body or throws whatever the injected parser builds from the
 * response and throwable, which fails the future. Blocking methods wait on that future with get().
 * Service group search turns failures into an empty page, while access control and validation
 * rethrow an ApiServiceException. Both fields are final and set once in the constructor.
 */
package io.toro.martini.invocation;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

import io.toro.common.data.DefaultPage;
import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.martini.ApiServiceException;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;
import retrofit2.Retrofit;

public class DefaultInvocableServiceApi
        implements InvocableServiceApi {

    /**
     * Failures are logged only at debug level before they are swallowed or rethrown.
     */
    private static final Logger logger =
            LoggerFactory.getLogger(InvocableServiceApi.class);


    /**
     * Proxy built once in the constructor, and every request in this class goes through it.
     */
    private final HttpInvocableServiceApi api;
    /**
     * Called inside each handle() stage. It gets a null response on a transport failure and a null
     * throwable on a non-2xx reply.
     */
    private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;


    /**
     * The proxy is created before exceptionParser is checked, so a null parser still fails
     * construction, but only after retrofit.create has run.
     */
    public DefaultInvocableServiceApi(
            Retrofit retrofit,
            BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {
        Preconditions.checkNotNull(retrofit, "retrofit can't be null");
        this.api = retrofit.create(HttpInvocableServiceApi.class);
        this.exceptionParser = Preconditions.checkNotNull(exceptionParser, "null exceptionParser");
    }

    @Override
    public Page<ServiceGroup> getServiceGroups(
            String packageName,
            ServiceGroupSearchParam param,
            Pageable pageable) {
        // Failures are logged and turned into an empty page, so a failed call looks the same as a
        // search with no results.
        try {
            // get() has no timeout, so the calling thread blocks until the HTTP call completes or
            // fails.
            return this.getServiceGroupsAsync(packageName, param, pageable).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared, so callers can still see the
            // interruption even though an empty page is returned.
            Thread.currentThread().interrupt();
            logger.debug("Fetch service group request was interrupted", e);
            return Page.empty();
        } catch (ExecutionException e) {
            // With two placeholders and a trailing throwable, SLF4J prints the cause with its
            // stack trace instead of formatting it into the message.
            logger.debug("Failed to fetch service groups for {} using param: {}",
                    packageName, param, e.getCause());
            return Page.empty();
        }
    }

    @Override
    public CompletableFuture<Page<ServiceGroup>> getServiceGroupsAsync(
            String packageName,
            ServiceGroupSearchParam param,
            Pageable pageable) {

        // param and pageable are read on the calling thread. A null in either throws here and does
        // not fail the returned future.
        return this.api.getServiceGroups(packageName, param.name(),
                param.typeAsString(), param.serviceName(),
                param.includeAdvanced(), param.forEndpointTypeAsString(),
                param.forMonitorRules(), param.forPackageLifecycle(),
                pageable.getPageNumber(), pageable.getPageSize()
        )
                .<Page<ServiceGroup>>handle((response, ex) -> {
                    // A null response means no reply arrived, and isSuccessful() accepts only
                    // codes 200 to 299.
                    if (response != null && response.isSuccessful()) {
                        // The paginated body's items, page info and total are repacked as a
                        // DefaultPage.
                        PaginatedServiceGroup page = response.body();

                        // For example, a body holding 10 items with totalResults 42 becomes a page
                        // of those 10 items that reports 42 in total.
                        return new DefaultPage<>(page.items(),
                                page.toPageable(), page.totalResults());
                    } else {
                        throw this.exceptionParser.apply(response, ex);
                    }
                });

    }

    @Override
    public AccessControl getAccessControl(ServiceGroup serviceGroup)
            throws ApiServiceException {

        try {
            return this.getAccessControlAsync(serviceGroup).get();
        } catch (InterruptedException ex) {
            // Unlike the search above, an interruption here is wrapped and thrown, not turned into
            // an empty result.
            Thread.currentThread().interrupt();
            throw new ApiServiceException(
                    "Request to fetch access control for service group'" +
                            serviceGroup.name() + "' was interrupted.", ex);
        } catch (ExecutionException ex) {
            // Guava's throwIfInstanceOf rejects a null throwable, hence the check. get() unwraps
            // the CompletionException, so the parser's ApiServiceException arrives as the cause
            // and is rethrown as is, not wrapped again.
            if (ex.getCause() != null) {
                Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);

            }
            // Reached when the cause is null or not an ApiServiceException, and the whole
            // ExecutionException is kept as the cause.
            throw new ApiServiceException("Unable to fetch access control for service group " +
                    serviceGroup.name(), ex);
        }
    }

    /**
     * A null serviceGroup or a null type throws on the calling thread before any request is made,
     * instead of failing the returned future.
     */
    @Override
    public CompletableFuture<AccessControl> getAccessControlAsync(ServiceGroup serviceGroup) {
        // The group type string fills the {type} path segment that comes before the colon.
        return this.api.getAccessControl(serviceGroup.packageName(),
                serviceGroup.type().getType(), serviceGroup.name())
                .<AccessControl>handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        return response.body();
                    } else {
                        throw this.exceptionParser.apply(response, ex);
                    }
                });
    }

    @Override
    public AccessControl saveAccessControl(ServiceGroup serviceGroup, AccessControl accessControl)
            throws ApiServiceException {
        try {
            // The caller gets back the AccessControl from the reply body, not the object passed
            // in.
            return this.saveAccessControlAsync(serviceGroup, accessControl).get();
        } catch (InterruptedException ex) {
            // Restores the interrupt flag before wrapping, as in getAccessControl.
            Thread.currentThread().interrupt();
            throw new ApiServiceException(
                    "Request to save access control for service group'" +
                            serviceGroup.name() + "' was interrupted.", ex);
        } catch (ExecutionException ex) {
            // This follows the same unwrapping rule as getAccessControl: the parser's exception is
            // rethrown unchanged, and anything else is wrapped.
            if (ex.getCause() != null) {
                Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);

            }
            throw new ApiServiceException("Unable to fetch save control for service group " +
                    serviceGroup.name(), ex);
        }
    }

    @Override
    public CompletableFuture<AccessControl> saveAccessControlAsync(ServiceGroup serviceGroup,
            AccessControl accessControl) {
        // The accessControl object is passed along with the three group identifiers that select
        // the target.
        return this.api.saveAccessControl(serviceGroup.packageName(),
                serviceGroup.type().getType(), serviceGroup.name(), accessControl)
                .<AccessControl>handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        return response.body();
                    } else {
                        throw this.exceptionParser.apply(response, ex);
                    }
                });
    }

    @Override
    public Map<String, Boolean> validate(String packageName,
            ServiceValidateParam serviceValidateParam)
            throws ApiServiceException {
        // Failures throw ApiServiceException, as getAccessControl does.
        try {
            // Unlike getServiceGroups, no failure is hidden here. Every error path ends in an
            // ApiServiceException.
            return this.validateAsync(packageName, serviceValidateParam).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.debug("Validating services was interrupted", e);
            throw new ApiServiceException("Request to validate services of '" + packageName + "' was interrupted.", e);
        } catch (ExecutionException e) {
            // The cause is logged before the rethrow check, so a parser-built exception is also
            // traced at debug level.
            logger.debug("Failed to validate services for {}", packageName, e.getCause());
            if (e.getCause() != null) {
                // An ApiServiceException from the parser escapes here unchanged, and the wrapping
                // line below runs only for other causes.
                Throwables.throwIfInstanceOf(e.getCause(), ApiServiceException.class);
            }
            throw new ApiServiceException("Unable to validate services of " + packageName, e);
        }
    }

    @Override
    public CompletableFuture<Map<String, Boolean>> validateAsync(String packageName,
            ServiceValidateParam serviceValidateParam) {
        // A null serviceValidateParam throws here on the calling thread. Its filters and service
        // list are passed to the request as separate arguments.
        return this.api.validate(packageName, serviceValidateParam.forEndpointTypeAsString(),
                serviceValidateParam.forMonitorRules(), serviceValidateParam.forPackageLifecycle(),
                serviceValidateParam.services())
                .<Map<String, Boolean>>handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        // The map is returned exactly as the 2xx body gives it, with no checks on
                        // its keys or values.
                        return response.body();

                    } else {
                        throw this.exceptionParser.apply(response, ex);

                    }
                });
    }


}
