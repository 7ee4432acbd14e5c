/*
 * Immutable value pairing an organisation's code and name with its list of subscriptions. The
 * nested Builder gathers the three fields, build() rejects any left unset, and the private
 * constructor stores them, so none is null in a built value. Equality and hashing include the
 * list, so two values match only when their lists are equal element by element.
 */
package io.toro.marketplace.core.licensing;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

final class AutoValue_UserSubscriptions extends UserSubscriptions {

  private final String organisationCode;
  private final String organisationName;
  private final List<Subscription> subscriptions;
  private static final long serialVersionUID = 8840353484260884115L;

  private AutoValue_UserSubscriptions(
      String organisationCode,
      String organisationName,
      List<Subscription> subscriptions) {
    this.organisationCode = organisationCode;
    this.organisationName = organisationName;
    // The list is stored as passed, without copying, so later changes to the caller's list show
    // through subscriptions(), equals and hashCode.
    this.subscriptions = subscriptions;
  }

  @JsonProperty
  @Override
  public String organisationCode() {
    return organisationCode;
  }

  @JsonProperty
  @Override
  public String organisationName() {
    return organisationName;
  }

  @JsonProperty
  @Override
  public List<Subscription> subscriptions() {
    return subscriptions;
  }

  @Override
  public String toString() {
    return "UserSubscriptions{"
        + "organisationCode=" + organisationCode + ", "
        + "organisationName=" + organisationName + ", "
        + "subscriptions=" + subscriptions
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UserSubscriptions) {
      UserSubscriptions that = (UserSubscriptions) o;
      return this.organisationCode.equals(that.organisationCode())
          && (this.organisationName.equals(that.organisationName()))
          && (this.subscriptions.equals(that.subscriptions()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.organisationCode.hashCode();
    h *= 1000003;
    h ^= this.organisationName.hashCode();
    h *= 1000003;
    h ^= this.subscriptions.hashCode();
    return h;
  }

  static final class Builder extends UserSubscriptions.Builder {
    private String organisationCode;
    private String organisationName;
    private List<Subscription> subscriptions;
    Builder() {
    }
    /**
     * Takes the source's list reference, so the new value shares the same list object.
     */
    Builder(UserSubscriptions source) {
      this.organisationCode = source.organisationCode();
      this.organisationName = source.organisationName();
      this.subscriptions = source.subscriptions();
    }
    @Override
    public UserSubscriptions.Builder organisationCode(String organisationCode) {
      this.organisationCode = organisationCode;
      return this;
    }
    @Override
    public UserSubscriptions.Builder organisationName(String organisationName) {
      this.organisationName = organisationName;
      return this;
    }
    @Override
    public UserSubscriptions.Builder subscriptions(List<Subscription> subscriptions) {
      this.subscriptions = subscriptions;
      return this;
    }
    @Override
    public UserSubscriptions build() {
      // With nothing set, the message reads "Missing required properties: organisationCode
      // organisationName subscriptions".
      String missing = "";
      if (this.organisationCode == null) {
        missing += " organisationCode";
      }
      if (this.organisationName == null) {
        missing += " organisationName";
      }
      if (this.subscriptions == null) {
        missing += " subscriptions";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_UserSubscriptions(
          this.organisationCode,
          this.organisationName,
          this.subscriptions);
    }
  }

}
