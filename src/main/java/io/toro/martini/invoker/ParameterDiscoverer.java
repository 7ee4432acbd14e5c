/*
 * Lists parameters for objects it supports; CompositeParameterDiscoverer calls supports first.
 */
package io.toro.martini.invoker;

import java.util.Collection;

public interface ParameterDiscoverer {
    Collection<Parameter> getParameters(Object o);

    boolean supports(Object o);
}
