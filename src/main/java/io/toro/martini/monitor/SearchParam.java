/*
 * Holds immutable search criteria and paging values, built through an AutoValue-generated builder,
 * and implements Pageable so the same object carries both the filters and the page to fetch.
 * builder() pre-fills each list criterion with an empty list and paging with page 1 of size 20;
 * query, success, responseTime, dates and costs stay null unless set. from() yields a copy with
 * new paging through toBuilder, leaving this instance unchanged.
 */
package io.toro.martini.monitor;

import com.google.auto.value.AutoValue;

import io.toro.common.data.Pageable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

@AutoValue
public abstract class SearchParam implements Serializable, Pageable {

    private static final long serialVersionUID = -8399465759435003765L;

    @Nullable
    public abstract String query();

    /**
     * List criteria are non-nullable, so an AutoValue setter given null throws
     * NullPointerException; an empty list is the unset state.
     */
    public abstract List<String> id();

    public abstract List<String> trackerId();

    public abstract List<String> packageName();

    public abstract List<String> endpointType();

    public abstract List<String> user();

    public abstract List<String> userGroups();

    public abstract List<String> endpointName();

    public abstract List<String> serviceName();

    public abstract List<String> url();

    public abstract List<String> remoteAddress();

    public abstract List<String> country();

    public abstract List<String> location();

    /**
     * Nullable Boolean, so an unset value stays null rather than defaulting to false.
     */
    @Nullable
    public abstract Boolean success();

    @Nullable
    public abstract Range<Long> responseTime();

    @Nullable
    public abstract Date startDate();

    @Nullable
    public abstract Date endDate();

    @Nullable
    public abstract Double minCost();

    @Nullable
    public abstract Double maxCost();

    public abstract int page();

    public abstract int pageSize();

    /**
     * AutoValue build fails on any unset non-nullable property, so these defaults are what make a
     * bare builder().build() succeed.
     */
    public static Builder builder() {
        return new AutoValue_SearchParam.Builder()
            .id(Collections.emptyList())
            .trackerId(Collections.emptyList())
            .packageName(Collections.emptyList())
            .endpointType(Collections.emptyList())
            .user(Collections.emptyList())
            .userGroups(Collections.emptyList())
            .endpointName(Collections.emptyList())
            .serviceName(Collections.emptyList())
            .url(Collections.emptyList())
            .remoteAddress(Collections.emptyList())
            .country(Collections.emptyList())
            .location(Collections.emptyList())
            .page(1)
            .pageSize(20);
    }

    /**
     * Generated; returns a builder holding all of this instance's values, which from() relies on
     * to keep every filter.
     */
    public abstract Builder toBuilder();


    /**
     * Get-prefixed aliases that delegate to the AutoValue properties; only packageName,
     * endpointType, user, url and success have one.
     */
    public List<String> getPackageName(){
        return packageName();
    }


    public List<String> getEndpointType(){
        return endpointType();
    }

    public List<String> getUser(){
        return user();
    }

    public List<String> getUrl(){
        return url();
    }

    public Boolean getSuccess(){
        return success();
    }


    /**
     * Returns page unchanged, so Pageable callers see the same numbering that builder() starts at
     * 1.
     */
    @Override
    public int getPageNumber(){
        return page();
    }

    @Override
    public int getPageSize(){
        return pageSize();
    }

    /**
     * Example: a search on page 1 of size 20 with packageName set; from(3, 50) returns a new
     * instance with the same packageName on page 3, size 50.
     */
    @Override
    public SearchParam from(int page, int size){
        return toBuilder().page(page).pageSize(size).build();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        public abstract Builder query(String query);

        public abstract Builder id(List<String> id);

        /**
         * Arrays.asList gives a fixed-size list backed by the given array; no arguments yields an
         * empty list, matching the default. Every varargs overload below follows this pattern.
         */
        public Builder id(String... id) {
            return id(Arrays.asList(id));
        }

        public abstract Builder trackerId(List<String> trackerId);

        public Builder trackerId(String... trackerId) {
            return trackerId(Arrays.asList(trackerId));
        }

        public abstract Builder packageName(List<String> packageName);

        public Builder packageName(String... packageName) {
            return packageName(Arrays.asList(packageName));
        }

        public abstract Builder endpointType(List<String> endpointType);

        public Builder endpointType(String... endpointType) {
            return endpointType(Arrays.asList(endpointType));
        }

        public abstract Builder user(List<String> user);

        public Builder user(String... user) {
            return user(Arrays.asList(user));
        }

        public abstract Builder userGroups(List<String> userGroups);

        public Builder userGroups(String... userGroups) {
            return userGroups(Arrays.asList(userGroups));
        }

        public abstract Builder endpointName(List<String> endpointName);

        public Builder endpointName(String... endpointName) {
            return endpointName(Arrays.asList(endpointName));
        }

        public abstract Builder serviceName(List<String> serviceName);

        public Builder serviceName(String... serviceName) {
            return serviceName(Arrays.asList(serviceName));
        }

        public abstract Builder url(List<String> url);

        public Builder url(String... url) {
            return url(Arrays.asList(url));
        }

        public abstract Builder remoteAddress(List<String> remoteAddress);

        public Builder remoteAddress(String... remoteAddress) {
            return remoteAddress(Arrays.asList(remoteAddress));
        }

        public abstract Builder country(List<String> country);

        public Builder country(String... country) {
            return country(Arrays.asList(country));
        }

        public abstract Builder location(List<String> location);

        public Builder location(String... location) {
            return location(Arrays.asList(location));
        }

        /**
         * Scalar criteria from here to maxCost have no defaults, so leaving one unset keeps it
         * null.
         */
        public abstract Builder success(Boolean success);

        public abstract Builder responseTime(Range<Long> responseTime);

        public abstract Builder startDate(Date timestamp);

        public abstract Builder endDate(Date timestamp);

        public abstract Builder minCost(Double minCost);

        public abstract Builder maxCost(Double maxCost);

        /**
         * No range check here or in build(): any int, including zero or negative, is kept for page
         * and pageSize.
         */
        public abstract Builder page(int page);

        public abstract Builder pageSize(int pageSize);

        /**
         * Generated builder method; throws IllegalStateException if a non-nullable property was
         * never set.
         */
        public abstract SearchParam autoBuild();

        /**
         * Returns autoBuild's result as is, with no extra validation or normalization.
         */
        public SearchParam build(){
            return autoBuild();
        }

    }

}
