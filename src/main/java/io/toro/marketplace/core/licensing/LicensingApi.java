/*
 * Contract for listing a user's subscriptions and generating licenses, each offered in a blocking
 * form and a future-returning form.
 */
package io.toro.marketplace.core.licensing;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface LicensingApi {

  List<UserSubscriptions> getAvailableSubscriptions(SubscriptionParams params);

  /**
   * By default the blocking call runs on the common fork-join pool; implementations with their own
   * async calls override this.
   */
  default CompletableFuture<List<UserSubscriptions>> getAvailableSubscriptionsAsync(
      SubscriptionParams params) {
    return CompletableFuture.supplyAsync(() -> getAvailableSubscriptions(params));
  }

  boolean generateLicense(LicenseRequest licenseRequest);

  default CompletableFuture<Boolean> generateLicenseAsync(LicenseRequest request) {
    return CompletableFuture.supplyAsync(() -> generateLicense(request));
  }
}
