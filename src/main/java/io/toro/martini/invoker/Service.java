/*
 * Contract for an executable service: it is named and described, runs with a name-to-value map,
 * and describes its parameters and return type.
 */
package io.toro.martini.invoker;

import java.util.Collection;
import java.util.Map;

public interface Service {
    String name();

    default String description() {
        return "";
    }

    Object execute(Map<String, Object> parameterMap);

    Collection<Parameter> parameters();

    Parameter returnType();

    boolean supports(Map<String, Class> types);

    boolean isAdvanced();
}
