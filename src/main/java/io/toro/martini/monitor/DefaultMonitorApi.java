/*
 * Exposes monitor rule operations (list, get, save, delete, enable, disable and query) on top of
 * an HTTP client that Retrofit generates from HttpMonitorApi. Each async method sends one request
 * and uses handle to turn a failed call or a non-2xx response into the ApiServiceException built
 * by the injected parser; otherwise it maps the response body to the result. Each blocking method
 * calls its async twin and waits on get. The client proxy and the parser are set once in the
 * constructor, shared by every call, and never change afterwards.
 */
package io.toro.martini.monitor;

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
 * Each blocking method waits on its async twin and swallows failures. It logs at debug level and
 * returns an empty page, an empty Optional, null, or nothing, so callers cannot tell a failure
 * from an empty result. The async methods surface the error.
 */
public class DefaultMonitorApi implements MonitorApi {
    /**
     * Every failure in the blocking methods is logged only at debug level, so it stays invisible
     * under the usual info or warn settings.
     */
    private static final Logger logger = LoggerFactory.getLogger(DefaultMonitorApi.class);

    /**
     * Retrofit builds this proxy from the interface's annotations. Being protected, subclasses can
     * also call the endpoints directly.
     */
    protected final HttpMonitorApi api;

    /**
     * It receives the response, which is null when the call itself failed, and the throwable,
     * which is null when the server answered with an error status.
     */
    private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

    /**
     * Both arguments are checked with checkNotNull, so a null fails at construction with a
     * NullPointerException that carries the given message.
     */
    public DefaultMonitorApi(Retrofit retrofit, BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {
        Preconditions.checkNotNull(retrofit, "null retrofit");
        // retrofit is checked first, because create would otherwise fail with no message.
        this.api = retrofit.create(HttpMonitorApi.class);
        this.exceptionParser = Preconditions.checkNotNull(exceptionParser, "null exceptionParser");
    }

    @Override
    public Page<MonitorRuleMetadata> getRules(Pageable pageable) {
        try {
            return getRulesAsync(pageable).get();
        } catch (InterruptedException e) {
            // get clears the thread's interrupt flag when it throws InterruptedException, so the
            // flag is set again here for code further up the stack. Every blocking method below
            // does the same.
            Thread.currentThread().interrupt();
            logger.debug("Request to fetch monitor rules was canceled", e);
        } catch (ExecutionException e) {
            logger.debug("Failed to fetch monitor rules from server", e);
        }

        // This line is reached only after one of the catches, so a failed request looks the same
        // as a server holding no rules.
        return Page.empty();
    }

    @Override
    public CompletableFuture<Page<MonitorRuleMetadata>> getRulesAsync(Pageable pageable) {
        // pageable must not be null. Its page number and page size are sent as separate arguments,
        // so a request for page 2 with 20 items sends 2 and 20.
        return api.getRules(pageable.getPageNumber(), pageable.getPageSize()).handle((response, ex) -> {
            // handle runs on both outcomes. A null response means the call failed with ex. A
            // non-successful response arrives with ex null. Both are turned into an
            // ApiServiceException, which completes the returned future exceptionally.
            if (response == null || !response.isSuccessful()) {
                // Because the BiFunction given to handle cannot throw checked exceptions,
                // ApiServiceException has to be unchecked.
                throw exceptionParser.apply(response, ex);
            }

            // If a successful response has no body, rule.items() throws a NullPointerException,
            // and the future fails with that exception instead.
            PaginatedMonitorRuleMetadata rule = response.body();
            // The page is rebuilt from the server's items, its paging info and its total count.
            return new DefaultPage<>(rule.items(), rule.toPageable(), rule.totalResults());
        });
    }

    @Override
    public Optional<MonitorRuleMetadata> getRule(String name) {
        try {
            // A successful response with no body also gives Optional.empty, the same as a failure.
            return Optional.ofNullable(getRuleAsync(name).get());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.debug("Request to fetch monitor rule with name '{}' was canceled", name, e);
        } catch (ExecutionException e) {
            logger.debug("Failed to fetch monitor rule with name '{}' from server", name, e);
        }

        return Optional.empty();
    }

    @Override
    public CompletableFuture<MonitorRuleMetadata> getRuleAsync(String name) {
        return api.getRule(name).handle((response, ex) -> {
            if (response == null || !response.isSuccessful()) {
                throw exceptionParser.apply(response, ex);
            }

            // A successful response with an empty body completes the future with null rather than
            // failing it.
            return response.body();
        });
    }

    @Override
    public MonitorRuleMetadata saveRule(MonitorRuleMetadata rule) {
        try {
            // The rule is sent as it stands. The result is the rule from the response body, not
            // the argument.
            return saveRuleAsync(rule).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // The rule appears in the log through its toString.
            logger.debug("Request to save monitor rule '{}' was canceled", rule, e);
        } catch (ExecutionException e) {
            logger.debug("Failed to save monitor rule '{}' from server", rule, e);
        }
        // null means the save failed or was interrupted.
        return null;
    }

    @Override
    public CompletableFuture<MonitorRuleMetadata> saveRuleAsync(MonitorRuleMetadata rule) {
        return api.saveRule(rule).handle((response, ex) -> {
            if (response == null || !response.isSuccessful()) {
                throw exceptionParser.apply(response, ex);
            }
            return response.body();
        });
    }

    @Override
    public void deleteRule(String name) {
        try {
            // Failures are only logged, so the caller gets no sign that the delete did not happen.
            deleteRuleAsync(name).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.debug("Request to delete monitor rule with name '{}' was cancelled", name, e);
        } catch (ExecutionException e) {
            logger.debug("Failed to delete monitor rule with name '{}' from server", name, e);
        }
    }

    @Override
    public CompletableFuture<Void> deleteRuleAsync(String name) {
        // Only the status matters here. Any body on a successful delete is ignored.
        return api.deleteRule(name).handle((response, ex) -> {
            if (response == null || !response.isSuccessful()) {
                throw exceptionParser.apply(response, ex);
            }
            // Void futures complete with null on success.
            return null;
        });
    }

    @Override
    public void deleteRules(String... names) {
        try {
            // All names are removed through one request. The whole batch succeeds or fails as one,
            // with no per-name result.
            deleteRulesAsync(names).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.debug("Request to delete monitor rules was cancelled", e);
        } catch (ExecutionException e) {
            logger.debug("Failed to delete monitor rules from server", e);
        }
    }

    @Override
    public CompletableFuture<Void> deleteRulesAsync(String... names) {
        // The varargs array goes to the client unchanged. An empty call such as deleteRules()
        // still sends a request.
        return api.deleteRules(names).handle((response, ex) -> {
            if (response == null || !response.isSuccessful()) {
                throw exceptionParser.apply(response, ex);
            }
            return null;
        });
    }

    @Override
    public void enableRule(String name) {
        try {
            // Enabling is a separate endpoint that takes the rule name. The rule is not fetched or
            // saved by this class.
            enableRuleAsync(name).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.debug("Request to enable monitor rule with name '{}' was cancelled", name, e);
        } catch (ExecutionException e) {
            logger.debug("Failed to enable monitor rule with name '{}' from server", name, e);
        }
    }

    @Override
    public CompletableFuture<Void> enableRuleAsync(String name) {
        return api.enableRule(name).handle((response, ex) -> {
            if (response == null || !response.isSuccessful()) {
                throw exceptionParser.apply(response, ex);
            }

            return null;
        });
    }

    @Override
    public void disableRule(String name) {
        try {
            // disableRule mirrors enableRule and goes through its own endpoint.
            disableRuleAsync(name).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.debug("Request to disable monitor rule with name '{}' was cancelled", name, e);
        } catch (ExecutionException e) {
            logger.debug("Failed to disable monitor rule with name '{}' from server", name, e);
        }
    }

    @Override
    public CompletableFuture<Void> disableRuleAsync(String name) {
        return api.disableRule(name).handle((response, ex) -> {
            if (response == null || !response.isSuccessful()) {
                throw exceptionParser.apply(response, ex);
            }

            return null;
        });
    }

    // Queries
    @Override
    public Page<MonitorRuleMetadata> queryRules(MonitorRuleMetadataQuery query, Pageable pageable) {
        try {
            // When the query and paging succeed, the result is the same kind of page that getRules
            // builds.
            return queryRulesAsync(query, pageable).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.debug("Request to fetch monitor rules was canceled", e);
        } catch (ExecutionException e) {
            // The cause is the exception thrown inside handle, usually the one built by
            // exceptionParser, so its message describes the server failure.
            logger.debug("Failed to fetch monitor rules from server because {}", e.getCause().getMessage(), e);
        }

        // As with getRules, a failed query cannot be told apart from a query that matched nothing.
        return Page.empty();
    }

    @Override
    public CompletableFuture<Page<MonitorRuleMetadata>> queryRulesAsync(MonitorRuleMetadataQuery query,
            Pageable pageable) {
        // The query is sent in the same request as the page number and size. How it is encoded
        // depends on the annotations in HttpMonitorApi.
        return api.queryRules(pageable.getPageNumber(), pageable.getPageSize(), query).handle((response, ex) -> {
            if (response == null || !response.isSuccessful()) {
                throw exceptionParser.apply(response, ex);
            }

            PaginatedMonitorRuleMetadata rule = response.body();
            // The page is mapped the same way as in getRulesAsync, keeping the server's items, its
            // paging info and its total count.
            return new DefaultPage<>(rule.items(), rule.toPageable(), rule.totalResults());
        });
    }
}
