/*
 * Defines the client operations for monitor rules, where each blocking method has an async default
 * that runs it through CompletableFuture.supplyAsync on the common fork-join pool. Implementations
 * supply only the blocking methods. The list-returning defaults call the paged versions with
 * Pageable.create(0, Integer.MAX_VALUE) and keep just that page's content.
 */
package io.toro.martini.monitor;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public interface MonitorApi {
    default List<MonitorRuleMetadata> getRules() {
        // Only the content of that one page is returned, so rules beyond it are not included.
        return getRules(Pageable.create(0, Integer.MAX_VALUE)).getContent();
    }
    Page<MonitorRuleMetadata> getRules(Pageable pageable);

    default CompletableFuture<List<MonitorRuleMetadata>> getRulesAsync() {
        return getRulesAsync(Pageable.create(0, Integer.MAX_VALUE)).thenApply(Page::getContent);
    }

    /**
     * The blocking getRules runs on a pool thread, and an exception from it completes the future
     * exceptionally rather than being thrown here.
     */
    default CompletableFuture<Page<MonitorRuleMetadata>> getRulesAsync(Pageable pageable) {
        return CompletableFuture.supplyAsync(() -> getRules(pageable));
    }

    Optional<MonitorRuleMetadata> getRule(String name);

    default CompletableFuture<MonitorRuleMetadata> getRuleAsync(String name) {
        // A missing rule completes the future with null instead of an empty Optional, so callers
        // must check for null.
        return CompletableFuture.supplyAsync(() -> getRule(name).orElse(null));
    }

    MonitorRuleMetadata saveRule(MonitorRuleMetadata rule);

    default CompletableFuture<MonitorRuleMetadata> saveRuleAsync(MonitorRuleMetadata rule) {
        return CompletableFuture.supplyAsync(() -> saveRule(rule));
    }
    
    void deleteRule(String name);

    default CompletableFuture<Void> deleteRuleAsync(String name) {
        // supplyAsync needs a result, so the lambda returns null to fit CompletableFuture<Void>.
        return CompletableFuture.supplyAsync(() -> {
            deleteRule(name);
            return null;
        });
    }

    void deleteRules(String... names);

    default CompletableFuture<Void> deleteRulesAsync(String... names) {
        return CompletableFuture.supplyAsync(() -> {
            deleteRules(names);
            return null;
        });
    }

    void enableRule(String name);

    default CompletableFuture<Void> enableRuleAsync(String name) {
        return CompletableFuture.supplyAsync(() -> {
            enableRule(name);
            return null;
        });
    }

    void disableRule(String name);

    default CompletableFuture<Void> disableRuleAsync(String name) {
        return CompletableFuture.supplyAsync(() -> {
            disableRule(name);
            return null;
        });
    }

    default List<MonitorRuleMetadata> queryRules(MonitorRuleMetadataQuery query) {
        return queryRules(query, Pageable.create(0, Integer.MAX_VALUE)).getContent();
    }

    Page<MonitorRuleMetadata> queryRules(MonitorRuleMetadataQuery query, Pageable pageable);

    /**
     * Wraps the default list version, so this too is limited to the single large first page.
     */
    default CompletableFuture<List<MonitorRuleMetadata>> queryRulesAsync(MonitorRuleMetadataQuery query) {
        return CompletableFuture.supplyAsync(() -> queryRules(query));
    }

    default CompletableFuture<Page<MonitorRuleMetadata>> queryRulesAsync(MonitorRuleMetadataQuery query,
                                                                         Pageable pageable) {
        return CompletableFuture.supplyAsync(() -> queryRules(query, pageable));
    }
}
