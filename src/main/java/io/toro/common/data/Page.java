package io.toro.common.data;

import java.util.Collections;
import java.util.List;

/**
 * One page of content, with the request it answers and the total over all pages.
 */
public interface Page<T> {

    List<T> getContent();

    int getNumber();

    int getSize();

    int getTotalPages();

    long getTotalElements();

    static <T> Page<T> empty() {
        return new DefaultPage<>(Collections.emptyList(), Pageable.create(0, 0), 0);
    }
}
