/*
 * Stores throttling rules and can reset a rule's limit by rule id.
 */
package io.toro.martini.throttling;

import io.toro.martini.rengine.RuleRepository;

public interface ThrottlingRuleRepository extends RuleRepository<ThrottlingRule> {
  void resetLimit(String ruleId);
}
