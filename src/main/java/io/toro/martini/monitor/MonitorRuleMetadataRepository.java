package io.toro.martini.monitor;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.martini.rengine.NamedRuleMetadataRepository;
import io.toro.martini.rengine.RuleMetadata;
import io.toro.martini.rengine.RuleMetadataQuery;

/**
 * An extension of the {@link NamedRuleMetadataRepository}.
 *
 * @param <T> an extension of {@link RuleMetadata}
 */
public interface MonitorRuleMetadataRepository<T extends RuleMetadata> extends NamedRuleMetadataRepository<T> {

    /**
     * Finds paginated rules, optionally filtering for active rules.
     *
     * @param pageable
     * @param filterActiveRule {@code true} to filter for only active rules; {@code false} otherwise.
     * @return {@link Page} of results.
     */
    Page<T> findAll(Pageable pageable, boolean filterActiveRule);

    /**
     * Finds paginated rules, with an optional query.
     *
     * @param pageable
     * @param ruleMetadataQuery {@link RuleMetadataQuery}.
     * @return {@link Page} of results.
     */
    Page<T> findAll(Pageable pageable, RuleMetadataQuery ruleMetadataQuery);
}
