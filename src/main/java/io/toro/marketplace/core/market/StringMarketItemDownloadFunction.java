/*
 * Download function that turns downloaded String content into a result of type T.
 */
package io.toro.marketplace.core.market;

public interface StringMarketItemDownloadFunction<T> extends MarketItemDownloadFunction<String, T> {
}
