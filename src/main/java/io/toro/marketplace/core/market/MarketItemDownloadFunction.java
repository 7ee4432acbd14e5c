/*
 * Converts downloaded content of type T into R with apply; accept, a no-op by default, receives
 * the result and the download properties.
 */
package io.toro.marketplace.core.market;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public interface MarketItemDownloadFunction<T, R> extends Function<T, R>, BiConsumer<R, Map<String, Object>> {
    @Override
    R apply(T t);

    @Override
    default void accept(R r, Map<String, Object> properties) {
        // does nothing
    }
}
