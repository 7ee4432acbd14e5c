/*
 * Immutable set of subscription parameters, built through the nested Builder. Only appCode,
 * productKey and cores are required. editionType and licenseType may stay null, so equals,
 * hashCode and the builder treat them as optional. The class carries no JSON annotations, unlike
 * the other value types in this package.
 */
package io.toro.marketplace.core.licensing;

import javax.annotation.Nullable;

final class AutoValue_SubscriptionParams extends SubscriptionParams {

  private final String appCode;
  private final String productKey;
  private final int cores;
  private final Subscription.Edition editionType;
  private final LicenseRequest.Type licenseType;
  private static final long serialVersionUID = -6908511472208863798L;

  private AutoValue_SubscriptionParams(
      String appCode,
      String productKey,
      int cores,
      @Nullable Subscription.Edition editionType,
      @Nullable LicenseRequest.Type licenseType) {
    this.appCode = appCode;
    this.productKey = productKey;
    this.cores = cores;
    this.editionType = editionType;
    this.licenseType = licenseType;
  }

  @Override
  public String appCode() {
    return appCode;
  }

  @Override
  public String productKey() {
    return productKey;
  }

  @Override
  public int cores() {
    return cores;
  }

  @Nullable
  @Override
  public Subscription.Edition editionType() {
    return editionType;
  }

  @Nullable
  @Override
  public LicenseRequest.Type licenseType() {
    return licenseType;
  }

  @Override
  public String toString() {
    return "SubscriptionParams{"
        + "appCode=" + appCode + ", "
        + "productKey=" + productKey + ", "
        + "cores=" + cores + ", "
        + "editionType=" + editionType + ", "
        + "licenseType=" + licenseType
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SubscriptionParams) {
      SubscriptionParams that = (SubscriptionParams) o;
      // Null-aware comparison is needed only for the two optional fields, because build()
      // guarantees the required ones are non-null.
      return this.appCode.equals(that.appCode())
          && this.productKey.equals(that.productKey())
          && this.cores == that.cores()
          && ((this.editionType == null) ? (that.editionType() == null) : this.editionType.equals(that.editionType()))
          && ((this.licenseType == null) ? (that.licenseType() == null) : this.licenseType.equals(that.licenseType()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Null optional fields contribute 0, so a value without edition and license type is hashed
    // only from appCode, productKey and cores.
    int h = 1;
    h *= 1000003;
    h ^= this.appCode.hashCode();
    h *= 1000003;
    h ^= this.productKey.hashCode();
    h *= 1000003;
    h ^= this.cores;
    h *= 1000003;
    h ^= (editionType == null) ? 0 : this.editionType.hashCode();
    h *= 1000003;
    h ^= (licenseType == null) ? 0 : this.licenseType.hashCode();
    return h;
  }

  static final class Builder extends SubscriptionParams.Builder {
    private String appCode;
    private String productKey;
    /**
     * Boxed so build() can detect an unset core count; a value of zero counts as set.
     */
    private Integer cores;
    private Subscription.Edition editionType;
    private LicenseRequest.Type licenseType;
    Builder() {
    }
    /**
     * Copies all fields from an existing value, including nulls in the optional ones.
     */
    Builder(SubscriptionParams source) {
      this.appCode = source.appCode();
      this.productKey = source.productKey();
      this.cores = source.cores();
      this.editionType = source.editionType();
      this.licenseType = source.licenseType();
    }
    @Override
    public SubscriptionParams.Builder appCode(String appCode) {
      this.appCode = appCode;
      return this;
    }
    @Override
    public SubscriptionParams.Builder productKey(String productKey) {
      this.productKey = productKey;
      return this;
    }
    @Override
    public SubscriptionParams.Builder cores(int cores) {
      this.cores = cores;
      return this;
    }
    @Override
    public SubscriptionParams.Builder editionType(@Nullable Subscription.Edition editionType) {
      this.editionType = editionType;
      return this;
    }
    @Override
    public SubscriptionParams.Builder licenseType(@Nullable LicenseRequest.Type licenseType) {
      this.licenseType = licenseType;
      return this;
    }
    @Override
    public SubscriptionParams build() {
      // Only the three required fields are checked; for example, a builder with just appCode set
      // fails with "Missing required properties: productKey cores".
      String missing = "";
      if (this.appCode == null) {
        missing += " appCode";
      }
      if (this.productKey == null) {
        missing += " productKey";
      }
      if (this.cores == null) {
        missing += " cores";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The boxed cores is unboxed here and cannot be null because of the check above.
      return new AutoValue_SubscriptionParams(
          this.appCode,
          this.productKey,
          this.cores,
          this.editionType,
          this.licenseType);
    }
  }

}
