/*
 * Download function that turns a downloaded File into a result of type T.
 */
package io.toro.marketplace.core.market;

import java.io.File;

public interface FileMarketItemDownloadFunction<T> extends MarketItemDownloadFunction<File, T> {
}
