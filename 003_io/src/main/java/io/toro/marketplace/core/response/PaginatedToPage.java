package io.toro.marketplace.core.response;

import com.google.common.base.Preconditions;

import io.toro.common.data.DefaultPage;
import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.util.Collections;
import java.util.function.Function;

public class PaginatedToPage<T> implements Function<Paginated<T>, Page<T>>{

    @Override
    public Page<T> apply(Paginated<T> input){
        Preconditions.checkArgument(input != null, "null input");

        // A page past the last one yields an empty page instead of failing.
        if(input.page() > input.totalPages()){
            return Page.empty();
        }
        else{
            int size = input.size();
            if(input.page() == input.totalPages()){
                // Size on the last page is recomputed as the ceiling of totalElements over
                // totalPages: 25 elements over 3 pages gives (25 + 2) / 3 = 9. toIntExact throws
                // if the result exceeds int.
                size = Math.toIntExact((input.totalElements() + (input.totalPages()-1)) / input.totalPages());
            }
            // the RESTful API is 1-based whereas we use 0-based page number
            int page = input.page() - 1;
            Pageable pageable = Pageable.create(page, size);
            // Items are exposed as an unmodifiable view, so the page cannot change them.
            return new DefaultPage<>(Collections.unmodifiableList(input.items()), pageable, input.totalElements());
        }
    }

}
