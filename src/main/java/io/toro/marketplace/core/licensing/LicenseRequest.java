/*
 * Immutable, serializable request body for license generation, built through an AutoValue builder
 * that defaults to one core and a FREE license and rejects fewer than one core. Jackson writes
 * each accessor as a JSON property, and type is emitted under the name licenseType.
 */
package io.toro.marketplace.core.licensing;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.common.base.Preconditions;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * Request for generating a license.
 */
@AutoValue
public abstract class LicenseRequest implements Serializable {

  private static final long serialVersionUID = 6515926433759432002L;

  /**
   * The only optional property; applicationCode, organisationCode and productKey must be set or
   * autoBuild fails.
   */
  @JsonProperty
  @Nullable
  public abstract Integer subscriptionId();

  @JsonProperty
  public abstract int cores();

  @JsonProperty
  public abstract String applicationCode();

  @JsonProperty
  public abstract String organisationCode();

  @JsonProperty
  public abstract String productKey();

  @JsonProperty("licenseType")
  public abstract Type type();

  public static Builder builder() {
    return new AutoValue_LicenseRequest.Builder()
        .cores(1)
        .type(Type.FREE);
  }

  @AutoValue.Builder
  public abstract static class Builder {

    @JsonProperty
    public abstract Builder subscriptionId(Integer subscriptionId);

    @JsonProperty
    public abstract Builder cores(int cores);

    @JsonProperty
    public abstract Builder applicationCode(String applicationCode);

    @JsonProperty
    public abstract Builder organisationCode(String organisationCode);

    @JsonProperty
    public abstract Builder productKey(String productKey);

    @JsonProperty
    public abstract Builder type(Type type);

    abstract LicenseRequest autoBuild();

    /**
     * Validation runs after autoBuild so it checks the final value; for example, cores(0) throws
     * IllegalArgumentException with "Core must be at least 1, but got 0".
     */
    public LicenseRequest build() {
      LicenseRequest req = autoBuild();
      Preconditions.checkArgument(
          req.cores() >= 1,
          "Core must be at least 1, but got %s",
          req.cores()
      );
      return req;
    }
  }

  public enum Type {
    NONE,
    FREE,
    PURCHASED
  }
}
