/*
 * Answers every billing lookup with an empty immutable list and a debug log naming the
 * organization code.
 */
package io.toro.marketplace.core.invoice;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The offline invoice API
 */
public class OfflineInvoiceApi implements InvoiceApi {

  /**
   * Built from getClass(), so subclasses log under their own class name.
   */
  protected final Logger logger = LoggerFactory.getLogger(getClass());

  @Override
  public List<BillingItem> getBillingItems(String organizationCode) {
    logger.debug("(offline) No billing items found for '{}'", organizationCode);
    return ImmutableList.of();
  }
}
