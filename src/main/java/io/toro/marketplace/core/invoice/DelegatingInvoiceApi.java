/*
 * Passes billing-item lookups unchanged to a wrapped InvoiceApi; the protected delegate lets
 * subclasses intercept the call and still forward it.
 */
package io.toro.marketplace.core.invoice;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.List;

/**
 * An API delegating to another one
 */
public class DelegatingInvoiceApi implements InvoiceApi {

  protected final InvoiceApi delegate;

  public DelegatingInvoiceApi(InvoiceApi delegate) {
    this.delegate = checkNotNull(delegate, "null delegate");
  }

  @Override
  public List<BillingItem> getBillingItems(String organizationCode) {
    return delegate.getBillingItems(organizationCode);
  }
}
