/*
 * Page of tag strings read from JSON. Jackson builds it through the AutoValue builder, skips
 * unknown fields, and items default to an empty list when the JSON has none.
 */
package io.toro.marketplace.core.market;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import io.toro.marketplace.core.response.Paginated;

import java.util.Collections;
import java.util.List;

@AutoValue
@JsonDeserialize(builder = AutoValue_PaginatedTags.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class PaginatedTags extends Paginated<String> {

    @Override
    @JsonProperty("items")
    public abstract List<String> items();

    public static PaginatedTags.Builder builder() {
        // Starting with an empty list keeps items non-null even when the response omits it.
        return new AutoValue_PaginatedTags.Builder()
                .items(Collections.emptyList());
    }

    @AutoValue.Builder
    public abstract static class Builder extends Paginated.Builder<PaginatedTags.Builder, String> {
        @Override
        @JsonProperty("items")
        public abstract PaginatedTags.Builder items(List<String> items);

        public abstract PaginatedTags build();
    }
}
