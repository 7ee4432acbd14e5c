/*
 * Mix-in that makes Jackson build ThrottlingRuleMetadataQuery through its Builder, on top of
 * ThrottlingRuleMetadataBuilderQueryMixIn.
 */
package io.toro.martini.jackson;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.toro.martini.throttling.ThrottlingRuleMetadataQuery;

@JsonDeserialize(builder = ThrottlingRuleMetadataQuery.Builder.class)
abstract class ThrottlingRuleMetadataQueryMixIn extends ThrottlingRuleMetadataBuilderQueryMixIn {
}
