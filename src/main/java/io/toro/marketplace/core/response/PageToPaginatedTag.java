/*
 * Converts a Page of tag strings into a PaginatedTags response by copying its paging counts and
 * content through the PaginatedTags builder; null input is rejected first.
 */
package io.toro.marketplace.core.response;

import com.google.common.base.Preconditions;

import io.toro.common.data.Page;
import io.toro.marketplace.core.market.PaginatedTags;

import java.util.function.Function;

public class PageToPaginatedTag implements Function<Page<String>, PaginatedTags>{

    @Override
    public PaginatedTags apply(Page<String> input){
        Preconditions.checkArgument(input != null, "null input");

        // Page numbers from Page are 0-based but the tag response is 1-based, so page 0 becomes
        // page 1.
        final int page = input.getNumber() + 1;
        PaginatedTags.Builder builder = PaginatedTags.builder()
                .page(page)
                .totalPages(input.getTotalPages())
                .size(input.getSize())
                .totalElements(input.getTotalElements());
        // Items are the page's content list; for example, a Page numbered 2 holding three tags
        // builds a response for page 3 with those three tags.
        builder.items(input.getContent());
        return builder.build();
    }

}
