/*
 * Groups an organisation's code and name with its subscriptions. It is deserialized from JSON
 * through the generated AutoValue builder and is the element type of the lists that LicensingApi
 * returns.
 */
package io.toro.marketplace.core.licensing;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Unlike Subscription, no ignoreUnknown is set, so unknown JSON properties follow the mapper's
 * configuration.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_UserSubscriptions.Builder.class)
public abstract class UserSubscriptions implements Serializable {

  private static final long serialVersionUID = 8840353484260884115L;

  @JsonProperty
  public abstract String organisationCode();

  @JsonProperty
  public abstract String organisationName();

  @JsonProperty
  public abstract List<Subscription> subscriptions();

  /**
   * The empty-list default applies only to builders from this method; Jackson constructs the
   * generated builder directly, so JSON lacking subscriptions fails in build().
   */
  public static Builder builder() {
    return new AutoValue_UserSubscriptions.Builder()
        .subscriptions(Collections.emptyList());
  }

  @AutoValue.Builder
  abstract static class Builder {

    @JsonProperty
    public abstract Builder organisationCode(String organisationCode);

    @JsonProperty
    public abstract Builder organisationName(String organisationName);

    @JsonProperty
    public abstract Builder subscriptions(List<Subscription> subscriptions);

    public abstract UserSubscriptions build();

  }
}
