/*
 * Immutable value type for a license request, filled through its nested Builder. The builder
 * stores each field, checks the required ones in autoBuild and then calls the private constructor.
 * As a result, every instance has non-null cores, codes, product key and type, while
 * subscriptionId may be null. Accessors carry Jackson @JsonProperty annotations for JSON mapping,
 * and equals, hashCode and toString cover all six fields.
 */
package io.toro.marketplace.core.licensing;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

final class AutoValue_LicenseRequest extends LicenseRequest {

  private final Integer subscriptionId;
  private final int cores;
  private final String applicationCode;
  private final String organisationCode;
  private final String productKey;
  private final LicenseRequest.Type type;
  /**
   * Fixed serialization version; changing it makes previously serialized instances fail to
   * deserialize.
   */
  private static final long serialVersionUID = 6515926433759432002L;

  private AutoValue_LicenseRequest(
      @Nullable Integer subscriptionId,
      int cores,
      String applicationCode,
      String organisationCode,
      String productKey,
      LicenseRequest.Type type) {
    this.subscriptionId = subscriptionId;
    this.cores = cores;
    this.applicationCode = applicationCode;
    this.organisationCode = organisationCode;
    this.productKey = productKey;
    this.type = type;
  }

  @JsonProperty
  @Nullable
  @Override
  public Integer subscriptionId() {
    return subscriptionId;
  }

  @JsonProperty
  @Override
  public int cores() {
    return cores;
  }

  @JsonProperty
  @Override
  public String applicationCode() {
    return applicationCode;
  }

  @JsonProperty
  @Override
  public String organisationCode() {
    return organisationCode;
  }

  @JsonProperty
  @Override
  public String productKey() {
    return productKey;
  }

  /**
   * Serialized under the JSON name licenseType rather than type.
   */
  @JsonProperty("licenseType")
  @Override
  public LicenseRequest.Type type() {
    return type;
  }

  @Override
  public String toString() {
    return "LicenseRequest{"
        + "subscriptionId=" + subscriptionId + ", "
        + "cores=" + cores + ", "
        + "applicationCode=" + applicationCode + ", "
        + "organisationCode=" + organisationCode + ", "
        + "productKey=" + productKey + ", "
        + "type=" + type
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any LicenseRequest and compares through its accessors, so other implementations can
    // be equal; only subscriptionId needs a null check because the builder guarantees the other
    // fields.
    if (o instanceof LicenseRequest) {
      LicenseRequest that = (LicenseRequest) o;
      return ((this.subscriptionId == null) ? (that.subscriptionId() == null) : this.subscriptionId.equals(that.subscriptionId()))
          && (this.cores == that.cores())
          && (this.applicationCode.equals(that.applicationCode()))
          && (this.organisationCode.equals(that.organisationCode()))
          && (this.productKey.equals(that.productKey()))
          && (this.type.equals(that.type()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and XORs in each field in turn, letting int overflow wrap; a null
    // subscriptionId contributes 0. For example, after the first step h is 1000003, and XOR with a
    // null id leaves it at 1000003.
    int h = 1;
    h *= 1000003;
    h ^= (subscriptionId == null) ? 0 : this.subscriptionId.hashCode();
    h *= 1000003;
    h ^= this.cores;
    h *= 1000003;
    h ^= this.applicationCode.hashCode();
    h *= 1000003;
    h ^= this.organisationCode.hashCode();
    h *= 1000003;
    h ^= this.productKey.hashCode();
    h *= 1000003;
    h ^= this.type.hashCode();
    return h;
  }

  static final class Builder extends LicenseRequest.Builder {
    private Integer subscriptionId;
    /**
     * Boxed so an unset value stays null and can be reported as missing, even though the built
     * field is a plain int.
     */
    private Integer cores;
    private String applicationCode;
    private String organisationCode;
    private String productKey;
    private LicenseRequest.Type type;
    Builder() {
    }
    /**
     * Copies every field of an existing request, so a modified copy can be built from it.
     */
    Builder(LicenseRequest source) {
      this.subscriptionId = source.subscriptionId();
      this.cores = source.cores();
      this.applicationCode = source.applicationCode();
      this.organisationCode = source.organisationCode();
      this.productKey = source.productKey();
      this.type = source.type();
    }
    @Override
    public LicenseRequest.Builder subscriptionId(@Nullable Integer subscriptionId) {
      this.subscriptionId = subscriptionId;
      return this;
    }
    @Override
    public LicenseRequest.Builder cores(int cores) {
      this.cores = cores;
      return this;
    }
    @Override
    public LicenseRequest.Builder applicationCode(String applicationCode) {
      this.applicationCode = applicationCode;
      return this;
    }
    @Override
    public LicenseRequest.Builder organisationCode(String organisationCode) {
      this.organisationCode = organisationCode;
      return this;
    }
    @Override
    public LicenseRequest.Builder productKey(String productKey) {
      this.productKey = productKey;
      return this;
    }
    @Override
    public LicenseRequest.Builder type(LicenseRequest.Type type) {
      this.type = type;
      return this;
    }
    @Override
    public LicenseRequest autoBuild() {
      // Collects the names of unset required fields in declaration order; with only cores and type
      // set, the error reads "Missing required properties: applicationCode organisationCode
      // productKey".
      String missing = "";
      if (this.cores == null) {
        missing += " cores";
      }
      if (this.applicationCode == null) {
        missing += " applicationCode";
      }
      if (this.organisationCode == null) {
        missing += " organisationCode";
      }
      if (this.productKey == null) {
        missing += " productKey";
      }
      if (this.type == null) {
        missing += " type";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_LicenseRequest(
          this.subscriptionId,
          this.cores,
          this.applicationCode,
          this.organisationCode,
          this.productKey,
          this.type);
    }
  }

}
