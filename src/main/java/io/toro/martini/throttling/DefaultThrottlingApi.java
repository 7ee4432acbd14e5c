/*
 * Wraps the Retrofit proxy for HttpThrottlingApi as a client for throttling rules. Each async
 * method makes one proxy call and uses handle to turn the response future into a result. A
 * successful response yields its body, or a DefaultPage built from the paginated body. Any other
 * outcome throws the exception built by exceptionParser. Each blocking method calls its async twin
 * and waits with get, and on failure it returns Page.empty, Optional.empty or null, or simply
 * returns. The two final fields are set once in the constructor and shared by every call.
 */
package io.toro.martini.throttling;

import com.google.common.base.Preconditions;

import io.toro.common.data.DefaultPage;
import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.martini.ApiServiceException;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Retrofit-backed implementation. The async methods perform the HTTP calls. The blocking methods
 * wait on them, log any failure at debug level and return a fallback value instead of throwing.
 */
public class DefaultThrottlingApi implements ThrottlingApi {

    private static final Logger logger = LoggerFactory.getLogger(DefaultThrottlingApi.class);

    /**
     * Protected, so subclasses can call the proxy directly and skip the blocking methods' fallback
     * handling.
     */
    protected final HttpThrottlingApi api;

    /**
     * Receives the response and the throwable given to handle. Because it is thrown from inside a
     * lambda, the ApiServiceException it returns must be unchecked.
     */
    private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

    /**
     * Both arguments are checked before the Retrofit proxy is created.
     */
    public DefaultThrottlingApi(Retrofit retrofit, BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {
        // Checked first because create would otherwise fail with an NPE that carries no message.
        Preconditions.checkNotNull(retrofit, "null retrofit");
        this.api = retrofit.create(HttpThrottlingApi.class);
        this.exceptionParser = Preconditions.checkNotNull(exceptionParser, "null exceptionParser");
    }

    @Override
    public Page<ThrottlingRuleMetadata> getRules(Pageable pageable) {
        try {
            // Blocks the calling thread with no timeout until the HTTP call completes.
            return getRulesAsync(pageable).get();
        } catch (InterruptedException e) {
            // The interrupt is swallowed here, so the flag is restored to let callers higher up
            // still see it.
            Thread.currentThread().interrupt();
            logger.debug("Request to fetch throttling rules was canceled", e);
        } catch (ExecutionException e) {
            logger.debug("Failed to fetch throttling rules from server", e);
        }

        // Reached on interruption or server failure, so an empty page can mean "no rules" or
        // "request failed".
        return Page.empty();
    }

    @Override
    public CompletableFuture<Page<ThrottlingRuleMetadata>> getRulesAsync(Pageable pageable) {
        // The page number and size travel as query parameters. A null pageable fails here, before
        // any request is sent.
        return api.getRules(pageable.getPageNumber(), pageable.getPageSize())
                .handle((response, ex) -> {
                    // Within handle, exactly one of response and ex is non-null. An HTTP error
                    // reply arrives as a response that is not successful, so both it and a failed
                    // call end at the throw below.
                    if (response != null && response.isSuccessful()) {
                        PaginatedThrottlingRuleMetadata rule = response.body();

                        // The page is rebuilt from the server's items, paging data and total
                        // count.
                        return new DefaultPage<>(rule.items(), rule.toPageable(), rule.totalResults());
                    }

                    // Throwing here completes the returned future exceptionally. The blocking
                    // wrapper then catches the result as an ExecutionException whose cause is the
                    // parsed exception.
                    throw exceptionParser.apply(response, ex);
                });
    }

    @Override
    public Optional<ThrottlingRuleMetadata> getRule(String name) {
        try {
            // ofNullable is used because a successful response may carry no body.
            return Optional.ofNullable(getRuleAsync(name).get());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.debug("Request to fetch throttling rule with name '{}' was canceled", name, e);
        } catch (ExecutionException e) {
            logger.debug("Failed to fetch throttling rule with name '{}' from server", name, e);
        }

        // Returned both when the call failed and when the server sent no body, so callers cannot
        // tell a missing rule from a failed request.
        return Optional.empty();
    }

    @Override
    public CompletableFuture<ThrottlingRuleMetadata> getRuleAsync(String name) {
        return api.getRule(name)
                .handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        // The body is the saved or fetched rule as the server returns it.
                        return response.body();
                    }

                    throw exceptionParser.apply(response, ex);
                });
    }

    @Override
    public ThrottlingRuleMetadata saveRule(ThrottlingRuleMetadata rule) {
        try {
            // The returned rule is the server's copy, which may differ from the argument.
            return saveRuleAsync(rule).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.debug("Request to save throttling rule '{}' was canceled", rule, e);
        } catch (ExecutionException e) {
            logger.debug("Failed to save throttling rule '{}' from server", rule, e);
        }

        // A null return means the save was interrupted or failed.
        return null;
    }

    @Override
    public CompletableFuture<ThrottlingRuleMetadata> saveRuleAsync(ThrottlingRuleMetadata rule) {
        return api.saveRule(rule)
                .handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        return response.body();
                    }

                    throw exceptionParser.apply(response, ex);
                });
    }

    @Override
    public void deleteRule(String name) {
        try {
            // The Void result is discarded. The call blocks only so that failures are logged
            // before returning, and callers get no signal that the delete failed.
            deleteRuleAsync(name).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.debug("Request to delete throttling rule with name '{}' was cancelled", name, e);
        } catch (ExecutionException e) {
            logger.debug("Failed to delete throttling rule with name '{}' from server", name, e);
        }
    }

    @Override
    public CompletableFuture<Void> deleteRuleAsync(String name) {
        return api.deleteRule(name)
                .handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        // Void operations ignore the response body. Only the success status
                        // matters.
                        return null;
                    }

                    throw exceptionParser.apply(response, ex);
                });
    }

    @Override
    public void deleteRules(String... names) {
        try {
            // With an empty names array, the request is still sent with no names parameter.
            deleteRulesAsync(names).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.debug("Request to delete throttling rules was cancelled", e);
        } catch (ExecutionException e) {
            logger.debug("Failed to delete throttling rules from server", e);
        }
    }

    @Override
    public CompletableFuture<Void> deleteRulesAsync(String... names) {
        // Retrofit sends each name as a repeated "names" query parameter.
        return api.deleteRules(names)
                .handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        return null;
                    }

                    throw exceptionParser.apply(response, ex);
                });
    }

    @Override
    public void enableRule(String name) {
        try {
            // Blocks like deleteRule, and a failed enable is visible only in the debug log.
            enableRuleAsync(name).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.debug("Request to enable throttling rule with name '{}' was cancelled", name, e);
        } catch (ExecutionException e) {
            logger.debug("Failed to enable throttling rule with name '{}' from server", name, e);
        }
    }

    @Override
    public CompletableFuture<Void> enableRuleAsync(String name) {
        return api.enableRule(name)
                .handle((response, ex) -> {
                    // Only the success status matters, so null completes the Void future.
                    if (response != null && response.isSuccessful()) {
                        return null;
                    }

                    throw exceptionParser.apply(response, ex);
                });
    }

    @Override
    public void disableRule(String name) {
        try {
            // Same pattern as enableRule, so an interrupted or failed disable returns normally.
            disableRuleAsync(name).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.debug("Request to disable throttling rule with name '{}' was cancelled", name, e);
        } catch (ExecutionException e) {
            logger.debug("Failed to disable throttling rule with name '{}' from server", name, e);
        }
    }

    @Override
    public CompletableFuture<Void> disableRuleAsync(String name) {
        return api.disableRule(name)
                .handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        return null;
                    }

                    throw exceptionParser.apply(response, ex);
                });
    }

    @Override
    public Page<ThrottlingRuleMetadata> queryRules(ThrottlingRuleMetadataQuery query, Pageable pageable) {
        try {
            // Waits on the combined filter and paging request, with the same empty-page fallback
            // as getRules.
            return queryRulesAsync(query, pageable).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.debug("Request to fetch throttling rules was canceled", e);
        } catch (ExecutionException e) {
            // The cause's message is logged to surface the parsed server error.
            logger.debug("Failed to fetch throttling rules from server because {}", e.getCause().getMessage(), e);
        }
        // An empty page is returned both for a query that matches nothing and for a failed
        // request.
        return Page.empty();
    }

    @Override
    public CompletableFuture<Page<ThrottlingRuleMetadata>> queryRulesAsync(ThrottlingRuleMetadataQuery query, Pageable pageable) {
        // The filter goes in the request body and the paging goes in the query string.
        return api.queryRules(pageable.getPageNumber(), pageable.getPageSize(), query)
                .handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        PaginatedThrottlingRuleMetadata rule = response.body();

                        // Like getRulesAsync, the page is rebuilt from the server's items, its
                        // paging data and the total count, not from the Pageable passed in.
                        return new DefaultPage<>(rule.items(), rule.toPageable(), rule.totalResults());
                    }

                    throw exceptionParser.apply(response, ex);
                });
    }
}
