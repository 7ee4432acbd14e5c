package io.toro.marketplace.core.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of a marketplace listing as the REST API returns it; page is 1-based.
 */
public abstract class Paginated<T> {

    @JsonProperty("page")
    public abstract int page();

    @JsonProperty("totalPages")
    public abstract int totalPages();

    @JsonProperty("size")
    public abstract int size();

    @JsonProperty("totalElements")
    public abstract long totalElements();

    @JsonProperty("items")
    public abstract List<T> items();

    /**
     * B is the concrete builder, so chained setters keep its type.
     */
    public abstract static class Builder<B extends Builder<B, T>, T> {

        @JsonProperty("page")
        public abstract B page(int page);

        @JsonProperty("totalPages")
        public abstract B totalPages(int totalPages);

        @JsonProperty("size")
        public abstract B size(int size);

        @JsonProperty("totalElements")
        public abstract B totalElements(long totalElements);

        @JsonProperty("items")
        public abstract B items(List<T> items);
    }
}
