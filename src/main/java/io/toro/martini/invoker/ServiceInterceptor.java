/*
 * Hooks around a service call. Every method has a default: preExecute returns true and the others
 * do nothing, so implementations override only what they need.
 */
package io.toro.martini.invoker;

import java.util.Map;

public interface ServiceInterceptor {
    default boolean preExecute(Map<String, Object> parameterMap) {
        return true;
    }

    default void postExecuteSuccess(Map<String, Object> parameterMap, Object result) {

    }

    default void postExecuteFailed(Map<String, Object> parameterMap, Throwable throwable) {

    }

    default void afterCompletion(Map<String, Object> parameterMap) {

    }
}
