package io.toro.martini.rengine;

import java.util.Map;

/**
 * Criteria for finding rule metadata, keyed by property name.
 */
public interface RuleMetadataQuery {

    Map<String, Object> getQueryMap();

}
