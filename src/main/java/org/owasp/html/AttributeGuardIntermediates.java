/*
 * Holds two attribute policies, a CSS schema and a set of attribute names, all fixed at
 * construction, with no behavior of its own.
 */
package org.owasp.html;

import java.util.Set;

/**
 * Allows us to carry intermediates across Joinable policies.
 */
final class AttributeGuardIntermediates {

  AttributeGuardIntermediates(
        AttributePolicy urlAttributePolicy, AttributePolicy styleUrlPolicy,
        CssSchema cssSchema, Set<String> animatableAttributeNames) {
      this.urlAttributePolicy = urlAttributePolicy;
      this.styleUrlPolicy = styleUrlPolicy;
      this.cssSchema = cssSchema;
      this.animatableAttributeNames = animatableAttributeNames;
    }

    /**
     * The set is kept as the reference the caller passed in, not a copy.
     */
    final AttributePolicy urlAttributePolicy;
    final AttributePolicy styleUrlPolicy;
    final CssSchema cssSchema;
    final Set<String> animatableAttributeNames;
}
