/*
 * Factory contract that builds a RateLimitAlgorithm from a throttling rule's metadata.
 */
package io.toro.martini.throttling;

interface RateLimitProvider {

    RateLimitAlgorithm create(ThrottlingRuleMetadata throttlingRuleMetadata);
}
