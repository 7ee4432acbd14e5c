/*
 * Store of rule metadata: paged listing, optionally narrowed by a query, plus lookup and delete by
 * name and saving.
 */
package io.toro.martini.rengine;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.util.Optional;

public interface RuleService<T extends RuleMetadata> {

    Page<T> findAllRuleMetadata(Pageable pageable);

    Page<T> findAllRuleMetadata(Pageable pageable, RuleMetadataQuery ruleMetadataQuery);

    Optional<T> findRuleMetadataByName(String ruleName);

    /**
     *
     * @param name
     * @return true if delete operation is successful
     */
    boolean deleteByName(String name);

    T save(T ruleMetadata);

}
