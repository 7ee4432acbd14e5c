package io.toro.martini.rengine;

/**
 * Rules without metadata, such as Rule.ALWAYS_TRUE, return null in its place.
 */
public interface RuleMetadata {

    /**
     * @return unique identifier of this rule
     */
    String getName();

}
