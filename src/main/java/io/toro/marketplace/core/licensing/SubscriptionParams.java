/*
 * Immutable query for available subscriptions; DefaultLicensingApi passes its five values as
 * separate arguments to the HTTP client. The builder defaults both filters to NONE and cores to 1,
 * and appCode and productKey must be set.
 */
package io.toro.marketplace.core.licensing;

import com.google.auto.value.AutoValue;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * Parameters for querying user subscriptions.
 */
@AutoValue
public abstract class SubscriptionParams implements Serializable {

  private static final long serialVersionUID = -6908511472208863798L;

  public abstract String appCode();

  public abstract String productKey();

  public abstract int cores();

  /**
   * Nullable, so a caller can clear the NONE default with editionType(null); the same holds for
   * licenseType.
   */
  @Nullable
  public abstract Subscription.Edition editionType();

  @Nullable
  public abstract LicenseRequest.Type licenseType();

  /**
   * Unlike LicenseRequest, nothing bounds cores here, so zero or negative values pass through to
   * the request.
   */
  public static Builder builder() {
    return new AutoValue_SubscriptionParams.Builder()
        .editionType(Subscription.Edition.NONE)
        .licenseType(LicenseRequest.Type.NONE)
        .cores(1);
  }

  @AutoValue.Builder
  public abstract static class Builder {

    public abstract Builder appCode(String appCode);

    public abstract Builder productKey(String productKey);

    public abstract Builder cores(int cores);

    public abstract Builder editionType(Subscription.Edition editionType);

    public abstract Builder licenseType(LicenseRequest.Type licenseType);

    public abstract SubscriptionParams build();
  }
}
