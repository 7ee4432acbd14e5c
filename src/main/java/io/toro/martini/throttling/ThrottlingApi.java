package io.toro.martini.throttling;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Client API for throttling rules. The default async methods run the blocking call on the common
 * ForkJoinPool via supplyAsync. Implementations that do real asynchronous I/O override them.
 */
public interface ThrottlingApi {

    /**
     * Gets all throttling rules.
     *
     * @return all throttling rules
     */
    default List<ThrottlingRuleMetadata> getRules() {
        // Requests page 0 with size Integer.MAX_VALUE to fetch every rule in one page. That size
        // is passed to the implementation as-is.
        return getRules(Pageable.create(0, Integer.MAX_VALUE)).getContent();
    }

    /**
     * Gets a {@link Page} of throttling rules.
     *
     * @param pageable paging information
     * @return a page of throttling rules
     */
    Page<ThrottlingRuleMetadata> getRules(Pageable pageable);

    /**
     * Asynchronously gets all throttling rules.
     *
     * @return a {@link CompletableFuture} of all throttling rules
     * @see #getRules()
     */
    default CompletableFuture<List<ThrottlingRuleMetadata>> getRulesAsync() {
        // The list is taken from a single page of size Integer.MAX_VALUE.
        return getRulesAsync(Pageable.create(0, Integer.MAX_VALUE)).thenApply(Page::getContent);
    }

    /**
     * Asynchronously retrieves a {@link Page} of throttling rules.
     *
     * @param pageable paging information
     * @return a {@link CompletableFuture} of a page of throttling rules
     * @see #getRules(Pageable)
     */
    default CompletableFuture<Page<ThrottlingRuleMetadata>> getRulesAsync(Pageable pageable) {
        // Each call occupies a common-pool thread for as long as the blocking getRules takes.
        return CompletableFuture.supplyAsync(() -> getRules(pageable));
    }

    /**
     * Gets a throttling rule by name.
     *
     * @param name The name of the throttling rule
     * @return the optional throttling rule
     */
    Optional<ThrottlingRuleMetadata> getRule(String name);

    /**
     * Asynchronously gets the specified throttling rule.
     *
     * @param name name of the throttling rule
     * @return a {@link CompletableFuture} of the throttling rule, or of {@code null} if there is none
     */
    default CompletableFuture<ThrottlingRuleMetadata> getRuleAsync(String name) {
        // An empty Optional becomes a future of null.
        return CompletableFuture.supplyAsync(() -> getRule(name).orElse(null));
    }

    /**
     * Saves a throttling rule.
     *
     * @param rule throttling rule to save
     * @return the saved throttling rule
     */
    ThrottlingRuleMetadata saveRule(ThrottlingRuleMetadata rule);

    /**
     * Asynchronously saves a {@link ThrottlingRuleMetadata}.
     *
     * @param rule The {@link ThrottlingRuleMetadata} to save
     * @return A {@link CompletableFuture} of the saved {@link ThrottlingRuleMetadata}
     * @see #saveRule(ThrottlingRuleMetadata)
     */
    default CompletableFuture<ThrottlingRuleMetadata> saveRuleAsync(ThrottlingRuleMetadata rule) {
        return CompletableFuture.supplyAsync(() -> saveRule(rule));
    }

    /**
     * Deletes a throttling rule by name.
     *
     * @param name Name of the throttling rule to delete
     */
    void deleteRule(String name);

    /**
     * Asynchronously delete a throttling rule by name.
     *
     * @param name The name of the throttling rule to delete
     * @return A {@link CompletableFuture} that completes when the throttling rule is deleted
     * @see #deleteRule(String)
     */
    default CompletableFuture<Void> deleteRuleAsync(String name) {
        // Returning null lets supplyAsync produce a CompletableFuture<Void>. Exceptions from
        // deleteRule complete the future exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            deleteRule(name);
            return null;
        });
    }

    /**
     * Deletes multiple throttling rules at once.
     *
     * @param names names of the throttling rules to be deleted
     */
    void deleteRules(String... names);

    /**
     * Asynchronously delete multiple throttling rules at once.
     *
     * @param names The list of names of the throttling rules to delete
     * @return A {@link CompletableFuture} that completes when the throttling rules are deleted
     * @see #deleteRules(String...)
     */
    default CompletableFuture<Void> deleteRulesAsync(String... names) {
        return CompletableFuture.supplyAsync(() -> {
            deleteRules(names);
            return null;
        });
    }

    /**
     * Enables the specified throttling rule.
     *
     * @param name The name of the throttling rule to enable
     */
    void enableRule(String name);

    /**
     * Asynchronously enables the specified throttling rule.
     *
     * @param name The name of the throttling rule to enable
     * @return A {@link CompletableFuture} that completes when the throttling rule is enabled
     * @see #enableRule(String)
     */
    default CompletableFuture<Void> enableRuleAsync(String name) {
        return CompletableFuture.supplyAsync(() -> {
            enableRule(name);
            return null;
        });
    }

    /**
     * Disables the specified throttling rule.
     *
     * @param name The name of the throttling rule to disable
     */
    void disableRule(String name);

    /**
     * Asynchronously disables the specified throttling rule.
     *
     * @param name The name of the throttling rule to disable
     * @return A {@link CompletableFuture} that completes when the throttling rule is disabled
     * @see #disableRule(String)
     */
    default CompletableFuture<Void> disableRuleAsync(String name) {
        return CompletableFuture.supplyAsync(() -> {
            disableRule(name);
            return null;
        });
    }

    /**
     * Queries for throttling rules which matches the given query.
     *
     * @param query query to run
     * @return a {@link List} of {@link ThrottlingRuleMetadata}
     */
    default List<ThrottlingRuleMetadata> queryRules(ThrottlingRuleMetadataQuery query) {
        // Fetches all matches as page 0 with size Integer.MAX_VALUE.
        return queryRules(query, Pageable.create(0, Integer.MAX_VALUE)).getContent();
    }

    /**
     * Queries for throttling rules which matches the given query and pageable.
     *
     * @param query query to run
     * @param pageable pagination configuration
     * @return a {@link Page} of {@link ThrottlingRuleMetadata}
     */
    Page<ThrottlingRuleMetadata> queryRules(ThrottlingRuleMetadataQuery query, Pageable pageable);

    /**
     * Asynchronously queries for throttling rules which matches the given query.
     *
     * @param query query to run
     * @return a {@link CompletableFuture} of a {@link List} of {@link ThrottlingRuleMetadata}
     * @see #queryRules(ThrottlingRuleMetadataQuery)
     */
    default CompletableFuture<List<ThrottlingRuleMetadata>> queryRulesAsync(ThrottlingRuleMetadataQuery query) {
        // Wraps the blocking queryRules(query) rather than queryRulesAsync(query, pageable).
        // Errors therefore follow the blocking method's handling, which may be an empty list
        // instead of a failed future.
        return CompletableFuture.supplyAsync(() -> queryRules(query));
    }

    /**
     * Asynchronously queries for throttling rules which matches the given query and pageable.
     *
     * @param query query to run
     * @param pageable pagination configuration
     * @return a {@link CompletableFuture} of a {@link Page} of {@link ThrottlingRuleMetadata}
     * @see #queryRules(ThrottlingRuleMetadataQuery, Pageable)
     */
    default CompletableFuture<Page<ThrottlingRuleMetadata>> queryRulesAsync(ThrottlingRuleMetadataQuery query, Pageable pageable) {
        // Runs the blocking paged query on the common pool.
        return CompletableFuture.supplyAsync(() -> queryRules(query, pageable));
    }
}
