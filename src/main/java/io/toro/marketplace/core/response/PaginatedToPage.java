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
            // The requested page size holds on the last page too, so its offset stays page * size.
            int size = input.size();
            // the RESTful API is 1-based whereas we use 0-based page number
            int page = input.page() - 1;
            Pageable pageable = Pageable.create(page, size);
            // Items are exposed as an unmodifiable view, so the page cannot change them.
            return new DefaultPage<>(Collections.unmodifiableList(input.items()), pageable, input.totalElements());
        }
    }

}
