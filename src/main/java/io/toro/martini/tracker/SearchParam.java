/*
 * Immutable, serializable set of document search criteria plus paging, implemented by AutoValue.
 * builder() starts every list filter as an empty list and paging at page 1 with 20 per page, so
 * unset filters are empty rather than null. The get-prefixed accessors expose the same values
 * under singular names, and from copies the criteria with a new page and size to satisfy Pageable.
 */
package io.toro.martini.tracker;

import com.google.auto.value.AutoValue;

import io.toro.common.data.Pageable;

import java.io.Serializable;
import java.time.Month;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

@AutoValue
@SuppressWarnings("WeakerAccess")
public abstract class SearchParam implements Serializable, Pageable {
  private static final long serialVersionUID = 6143075801385806439L;

  /**
   * Only query, startDate and endDate may be null; AutoValue rejects null for every other
   * property.
   */
  @Nullable
  public abstract String query();

  public abstract List<String> internalIds();

  public abstract List<String> externalIds();

  public abstract List<String> documentTypeIds();

  public abstract List<String> stateNames();

  public abstract List<String> senderIds();

  public abstract List<String> receiverIds();

  public abstract List<Integer> years();

  /**
   * Held as enum values; DefaultTrackerApi sends them as short names like "Jan", while getMonth
   * gives constant names like "JANUARY".
   */
  public abstract List<Month> months();

  public abstract List<Integer> days();

  public abstract List<String> usernames();

  @Nullable
  public abstract Date startDate();

  @Nullable
  public abstract Date endDate();

  /**
   * Defaults to 1 via builder(), with pageSize defaulting to 20; neither value is range-checked
   * here.
   */
  public abstract int page();

  public abstract int pageSize();

  public static Builder builder() {
    return new AutoValue_SearchParam.Builder()
        .internalIds(Collections.emptyList())
        .externalIds(Collections.emptyList())
        .documentTypeIds(Collections.emptyList())
        .stateNames(Collections.emptyList())
        .senderIds(Collections.emptyList())
        .receiverIds(Collections.emptyList())
        .years(Collections.emptyList())
        .months(Collections.emptyList())
        .days(Collections.emptyList())
        .usernames(Collections.emptyList())
        .page(1)
        .pageSize(20);
  }

  public abstract Builder toBuilder();

  /**
   * The singular-named getters return the same values as the plural list accessors.
   */
  public List<String> getDocumentTypeId() {
    return documentTypeIds();
  }

  public List<String> getSenderId() {
    return senderIds();
  }

  public List<String> getStateName() {
    return stateNames();
  }

  public List<String> getUserName() {
    return usernames();
  }

  public List<Integer> getYear() {
    return years();
  }

  /**
   * Uses the enum constant names, e.g. Month.MARCH gives "MARCH", and returns a new list on every
   * call.
   */
  public List<String> getMonth() {
    return months().stream()
        .map(Enum::toString)
        .collect(Collectors.toList());
  }

  public List<Integer> getDay() {
    return days();
  }

  @Override
  public int getPageNumber() {
    return page();
  }

  @Override
  public int getPageSize() {
    return pageSize();
  }

  /**
   * Copies every criterion and replaces only paging, leaving this instance unchanged.
   */
  @Override
  public SearchParam from(int page, int size) {
    return toBuilder().page(page).pageSize(size).build();
  }

  @AutoValue.Builder
  public abstract static class Builder {

    public abstract Builder query(String query);

    public abstract Builder internalIds(List<String> internalIds);

    /**
     * Arrays.asList wraps the arguments as a fixed-size list; calling with no arguments sets an
     * empty list.
     */
    public Builder internalIds(String... ids) {
      return internalIds(Arrays.asList(ids));
    }

    public abstract Builder externalIds(List<String> externalIds);

    public Builder externalIds(String... externalIds) {
      return externalIds(Arrays.asList(externalIds));
    }

    public abstract Builder documentTypeIds(List<String> documentTypeIds);

    public Builder documentTypeIds(String... documentTypeIds) {
      return documentTypeIds(Arrays.asList(documentTypeIds));
    }

    public abstract Builder stateNames(List<String> stateNames);

    public Builder stateNames(String... stateNames) {
      return stateNames(Arrays.asList(stateNames));
    }

    public abstract Builder senderIds(List<String> senderIds);

    public Builder senderIds(String... senderIds) {
      return senderIds(Arrays.asList(senderIds));
    }

    public abstract Builder receiverIds(List<String> receiverIds);

    public Builder receiverIds(String... receiverIds) {
      return receiverIds(Arrays.asList(receiverIds));
    }

    public abstract Builder years(List<Integer> years);

    public Builder years(Integer... years) {
      return years(Arrays.asList(years));
    }

    public abstract Builder months(List<Month> months);

    public Builder months(Month... months) {
      return months(Arrays.asList(months));
    }

    public abstract Builder days(List<Integer> days);

    public Builder days(Integer... days) {
      return days(Arrays.asList(days));
    }

    public abstract Builder usernames(List<String> usernames);

    public Builder usernames(String... usernames) {
      return usernames(Arrays.asList(usernames));
    }

    public abstract Builder startDate(Date startDate);

    public abstract Builder endDate(Date endDate);

    /**
     * Lets code read the page already set on the builder before build is called.
     */
    public abstract int page();

    public abstract Builder page(int page);

    public abstract Builder pageSize(int pageSize);

    abstract SearchParam autoBuild();

    /**
     * Because builder() presets every non-nullable property, builder().build() succeeds with no
     * further calls; a builder from toBuilder() starts from an existing instance's values.
     */
    public SearchParam build() {
      return autoBuild();
    }
  }
}
