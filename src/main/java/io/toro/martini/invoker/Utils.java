/*
 * Package-private helper that delegates primitive-or-wrapper checks to Spring's ClassUtils.
 */
package io.toro.martini.invoker;

import org.springframework.util.ClassUtils;

final class Utils {

    private Utils() {
    }

    static boolean isPrimitiveOrWrapper(Class<?> type) {
        return ClassUtils.isPrimitiveOrWrapper(type);
    }
}
