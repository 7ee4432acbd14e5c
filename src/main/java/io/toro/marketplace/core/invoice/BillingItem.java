package io.toro.marketplace.core.invoice;

/**
 * One billed line of an organization's invoice.
 */
public final class BillingItem {
}
