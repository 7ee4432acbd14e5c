/*
 * Download function that turns a downloaded InputStream into a result of type T.
 */
package io.toro.marketplace.core.market;

import java.io.InputStream;

public interface InputStreamMarketItemDownloadFunction<T> extends MarketItemDownloadFunction<InputStream, T> {
}
