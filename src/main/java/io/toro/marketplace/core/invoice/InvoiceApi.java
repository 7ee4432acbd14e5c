package io.toro.marketplace.core.invoice;

import java.util.List;

/**
 * An API for retrieving billing information
 */
public interface InvoiceApi {

  /**
   * The implementations shown return an empty list on failure rather than throwing.
   */
  List<BillingItem> getBillingItems(String organizationCode);
}
